/*
 * Wraps a location_list of JobLocation entries with no count field.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;
import lorrelin.proto.com.model.JobLocation;

import java.util.ArrayList;

public class JobLocationVo extends BaseModel {
	public ArrayList<JobLocation> location_list;
}
