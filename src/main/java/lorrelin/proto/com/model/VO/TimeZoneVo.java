/*
 * Wraps a timezone_list of TimeZone key and value pairs.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;
import lorrelin.proto.com.model.TimeZone;

import java.util.ArrayList;

public class TimeZoneVo extends BaseModel {
	public ArrayList<TimeZone> timezone_list;
}
