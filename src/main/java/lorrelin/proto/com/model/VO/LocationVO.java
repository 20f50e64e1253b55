/*
 * Lists Location entries with a count and a long querytime, the same layout as CityVO.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;
import lorrelin.proto.com.model.Location;

import java.util.ArrayList;

public class LocationVO extends BaseModel {
	private static final long serialVersionUID = -765740800236993333L;
	public ArrayList<Location> locations;
	public int count;
	public long querytime;
}
