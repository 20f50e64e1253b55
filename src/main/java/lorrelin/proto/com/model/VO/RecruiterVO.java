/*
 * Pairs a count with a results list of Recruiter entries, like CompanyVO.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;
import lorrelin.proto.com.model.Recruiter;

import java.util.ArrayList;

public class RecruiterVO extends BaseModel {
	private static final long serialVersionUID = 7526173664579672100L;
	public int count;
	public ArrayList<Recruiter> results;
}
