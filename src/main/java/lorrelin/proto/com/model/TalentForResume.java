/*
 * Holds a candidate summary close to Talent, but with city as plain text, work_year as a float,
 * and added contact, applied job, company and work experience text fields.
 */
package lorrelin.proto.com.model;

public class TalentForResume extends BaseModel {
	private static final long serialVersionUID = 3026983001744532107L;

	public boolean is_new;
	public float score;
	public int id;
	public String legal_name;
	/**
	 * Being a float, work_year can hold part years such as 2.5.
	 */
	public float work_year;
	public String photo;
	public String city;
	public int expected_salary;
	public String education_level;
	public String degree_level;
	public String gender;
	public String status;
	public Location location;
	public int major_id;
	public int age;
	public String follow_time;
	public String privacy;

	public String last_work_experience_title;
	public java.util.List<Group> groups;
	public String apply_time;
	public String video_url;
	public String mobile;
	public String emailAddress;
	public String job_title;
	public String appliedPosition;
	public String companyName;
	public String work_experience_cn;
	public String work_experience_en;
}
