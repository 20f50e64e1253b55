/*
 * Account record of a person within a company: name, title, contact, photo, status, a nested
 * Company and a Role list.
 */
package lorrelin.proto.com.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CompanyAccount extends BaseModel {

	private static final long serialVersionUID = -1073376131615147563L;

	public int id;
    
    public String title;

    public String mobile;
    
    public String email_address;
    
    public String photo;
    
    public String first_name;

    public String last_name;
    
    public Company company;
    
    public int status;
    
    /**
     * The JSON key public is a keyword, so it lands in _public, here a boolean.
     */
    @SerializedName("public")
    public boolean _public;
    
    public List<Role> roles;
}
