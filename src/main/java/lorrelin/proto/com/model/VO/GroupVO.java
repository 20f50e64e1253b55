/*
 * Pairs a count with a list of Group results, the same shape as CompanyVO.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;
import lorrelin.proto.com.model.Group;

import java.util.ArrayList;

public class GroupVO extends BaseModel {
	private static final long serialVersionUID = -9052826366753351173L;
	public int count;
	public ArrayList<Group> results;
}
