/*
 * Pairs a count with a list of Job entries under jobs.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;
import lorrelin.proto.com.model.Job;

import java.util.ArrayList;

public class JobNameVO extends BaseModel {
	public int count;
	public ArrayList<Job> jobs;
}
