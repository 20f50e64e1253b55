/*
 * Names an HR account by id, email and name; ShareCandidateHrAccountVO lists them.
 */
package lorrelin.proto.com.model;

public class ShareCandidateHrAccount extends BaseModel{

	public int id;
	public String email_address;
	public String first_name;
	public String last_name;
}
