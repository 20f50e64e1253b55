/*
 * distance is a boxed Double and may be null; latitude and longitude are primitives that default
 * to 0.0.
 */
package lorrelin.proto.com.model;

public class JobLocation extends BaseModel {

	public int id;
	
	public String address;
	
	public double latitude;
	
	public double longitude;
	
	public Double distance;
	
	public String city_name;
	
	public String region_name;
	
	public String cbd_name;
}
