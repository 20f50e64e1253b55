/*
 * Personal profile: current and hukou locations as world country, province and city ints, an int
 * expected_salary, and address, statement, social network, chat tool and salutation strings.
 */
package lorrelin.proto.com.model;

public class PersonalProfile extends BaseModel {

	private static final long serialVersionUID = 7852767048017834597L;

	public String address2;

    public int world_country;

    public int world_province;

    public int world_city;
    public int world_hukou_country;
    public int world_hukou_province;
    public int world_hukou_city;

    public int expected_salary;

    public String current_address;

    public String personal_statement;

    public String social_net_works;

    public String chat_tools;
    
    public String salutation;

}
