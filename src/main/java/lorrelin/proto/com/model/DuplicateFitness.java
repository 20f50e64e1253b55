/*
 * Contact details and apply time keyed by candidate_id, all strings except that id.
 */
package lorrelin.proto.com.model;

public class DuplicateFitness extends BaseModel {

	public int candidate_id;
	
	public String email;
	
	public String mobile;
	
	public String second_phone;
	
	public String other_name;
	
	public String apply_time;
}
