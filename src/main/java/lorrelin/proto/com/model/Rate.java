/*
 * Plain class outside BaseModel, so it is not Serializable.
 */
package lorrelin.proto.com.model;

public class Rate {

	public int id;
	
	public String rate;
	
	public String hm_name;
	
	public String submit_time;
}
