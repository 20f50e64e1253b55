/*
 * Pairs a count with a results list of JobPackage entries, the same shape as JobVO.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;
import lorrelin.proto.com.model.JobPackage;

import java.util.ArrayList;

public class JobPackageVO extends BaseModel {
	private static final long serialVersionUID = 8102792226971685516L;
	public int count;
	public ArrayList<JobPackage> results;
}
