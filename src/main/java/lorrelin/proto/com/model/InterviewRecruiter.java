/*
 * Recruiter id, name and email; only full_name has an explicit SerializedName mapping.
 */
package lorrelin.proto.com.model;

import com.google.gson.annotations.SerializedName;

public class InterviewRecruiter extends BaseModel {

	public int id;
	
	@SerializedName("full_name")
	public String fullName;
	
	public String emailAddress;
}
