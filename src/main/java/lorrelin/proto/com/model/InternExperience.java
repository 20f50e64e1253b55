/*
 * Internship entry for a candidate id: date strings, company, world city, province and country
 * ints, job title, industry id, int salary and summary.
 */
package lorrelin.proto.com.model;

public class InternExperience extends BaseModel {

	private static final long serialVersionUID = 4567862743840078719L;

	public int pk;

    public int candidate;
    
    public String start_date;
    
    public String end_date;
    
    public String company_name;
    public int job_world_city;
    public int job_world_country;
    public int job_world_province;
    public String job_title;
    public int industry;
    public int salary;
    public String summary;
    
}
