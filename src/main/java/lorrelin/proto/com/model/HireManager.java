/*
 * Name, email and company name strings plus a company_id int.
 */
package lorrelin.proto.com.model;

public class HireManager extends BaseModel {

	public int company_id;
	
	public String first_name;
	
	public String last_name;
	
	public String email_address;
	
	public String company;
}
