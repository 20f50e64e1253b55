/*
 * Lists JobIndustry entries under industries, with a count and a long querytime, laid out like
 * IndustryVO.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;
import lorrelin.proto.com.model.JobIndustry;

import java.util.ArrayList;

public class JobIndustryVO extends BaseModel {
	private static final long serialVersionUID = -1780659917538034256L;
	public long querytime;
	public int count;
	public ArrayList<JobIndustry> industries;
}
