/*
 * Hiring manager with id, full, first and last names and company id; SerializedName maps each
 * snake_case key to camelCase.
 */
package lorrelin.proto.com.model;

import com.google.gson.annotations.SerializedName;

public class InterviewHireManager extends BaseModel  {

	public int id;
	
	@SerializedName("full_name")
	public String fullName;
	
	@SerializedName("last_name")
	public String lastName;
	
	@SerializedName("first_name")
	public String firstName;
	
	@SerializedName("company_id")
	public int companyId;
}
