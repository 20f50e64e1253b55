/*
 * Lists Industry entries with a count and a long querytime, laid out like JobIndustryVO.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;
import lorrelin.proto.com.model.Industry;

import java.util.ArrayList;

public class IndustryVO extends BaseModel {
	private static final long serialVersionUID = -1780659917538034256L;
	public long querytime;
	public int count;
	public ArrayList<Industry> industries;
}
