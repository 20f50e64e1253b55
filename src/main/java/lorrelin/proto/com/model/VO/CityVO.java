/*
 * Holds a list of City entries together with a count and a long querytime value.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;
import lorrelin.proto.com.model.City;

import java.util.ArrayList;

public class CityVO extends BaseModel {
	private static final long serialVersionUID = -765740800236993333L;
	public ArrayList<City> locations;
	public int count;
	public long querytime;
}
