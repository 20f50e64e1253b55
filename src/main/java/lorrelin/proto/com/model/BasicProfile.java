/*
 * Serializable record of contact, gender, birthday and legal-name strings, plus applied and
 * followed date strings each paired with an int days field.
 */
package lorrelin.proto.com.model;

public class BasicProfile extends BaseModel {

	private static final long serialVersionUID = 8909543831709695484L;

	public int id;

    public String email_address;

    public String mobile;

    public String gender;

    public String birthday;

    public String legal_name;
    
    public String applied_date;
    
    public int applied_days;
    
    public String followed_date;
    
    public int followed_days;
    
}
