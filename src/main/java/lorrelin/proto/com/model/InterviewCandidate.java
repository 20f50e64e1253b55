/*
 * Candidate contact record; SerializedName maps second_phone and email_address onto camelCase
 * fields.
 */
package lorrelin.proto.com.model;

import com.google.gson.annotations.SerializedName;

public class InterviewCandidate extends BaseModel {

	public int id;
	
	public String name;
	
	public String mobile;
	
	@SerializedName("second_phone")
	public String secondPhone;
	
	@SerializedName("email_address")
	public String emailAddress;
}
