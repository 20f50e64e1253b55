/*
 * Recruiter contact details with one nested Company and one Location, unlike the company list in
 * RecruiterInfo.
 */
package lorrelin.proto.com.model;

public class Recruiter extends BaseModel {

    private static final long serialVersionUID = -8461202204873758851L;

    public int id;

    public String name;

    public String mobile;

    public String email_address;

    public String photo;

    public Company company;
    
    public Location location;
}
