/*
 * Describes one work experience entry keyed by pk, with candidate, industry and job_world location
 * fields as ints and its dates as Strings.
 */
package lorrelin.proto.com.model;

public class WorkExperience extends BaseModel {
	private static final long serialVersionUID = 4567862743840078719L;

	public int pk;
	public int candidate;
	public String summary;
	public int salary;
	public int industry;
	public String start_date;
	public String end_date;
	public int job_world_country;
	public int job_world_province;
	public int job_world_city;
	public String job_title;
	public String company_name;

}
