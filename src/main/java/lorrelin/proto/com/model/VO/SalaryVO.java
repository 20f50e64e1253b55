/*
 * Lists JobSalary entries under salaries, with a count and a long querytime value.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;
import lorrelin.proto.com.model.JobSalary;

import java.util.ArrayList;

public class SalaryVO extends BaseModel {
	private static final long serialVersionUID = -1780659917538034256L;
	public long querytime;
	public int count;
	public ArrayList<JobSalary> salaries;
}
