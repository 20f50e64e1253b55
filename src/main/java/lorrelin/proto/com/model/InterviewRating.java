/*
 * Rating record; total_rate and submit_time are strings, not parsed here.
 */
package lorrelin.proto.com.model;

public class InterviewRating extends BaseModel {
	
	public int id;

	public int status;
	
	public String total_rate;
	
	public String hm_name;
	
	public String submit_time;
	
	public String comment;
}
