/*
 * Holds the jobfamilies list of JobFamily entries with a count and a long querytime value.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;
import lorrelin.proto.com.model.JobFamily;

import java.util.ArrayList;

public class JobFamilyVO extends BaseModel {
	private static final long serialVersionUID = -765740800236993333L;
	public long querytime;
	public int count;
	public ArrayList<JobFamily> jobfamilies;
}
