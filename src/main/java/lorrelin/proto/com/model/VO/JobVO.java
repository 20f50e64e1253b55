/*
 * Pairs a count with a results list of Job entries; count is its own field and need not equal the
 * list size.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;
import lorrelin.proto.com.model.Job;

import java.util.ArrayList;

public class JobVO extends BaseModel {
	private static final long serialVersionUID = 2316746260988530830L;
	public int count;
	public ArrayList<Job> results;
}
