/*
 * Summarises one candidate, as listed in TalentVO's results: identity, location, salary and
 * education, status, application timing, referral and submission flags, groups and duplicate
 * fitness entries.
 */
package lorrelin.proto.com.model;

public class Talent extends BaseModel {
	private static final long serialVersionUID = -2320371126633375687L;

	public boolean is_new;
	public float score;
	public int id;
	public String legal_name;
	/**
	 * work_year is a String here but a float in TalentForResume, so values do not copy across
	 * directly.
	 */
	public String work_year;
	public String photo;
	public City city;
	public int expected_salary;
	public String education_level;
	public String gender;
	public String status;
	public String status_display_name;
	public Location location;
	public int major_id;
	public int age;
	public String apply_time;
	public String follow_time;
	public int apply_days;
	public String privacy;

	public String last_work_experience_title;
	public boolean is_referred_by;
	public boolean is_share_submit;
	public boolean is_submit_resume;
	public java.util.List<Group> groups;
	public java.util.List<DuplicateFitness> duplicate_fitness;

}
