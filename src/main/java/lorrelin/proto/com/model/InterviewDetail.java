/*
 * Editable interview setup from JSON: time zone key and values, date, time and address strings,
 * hour, minute and duration ints, criteria, hiring managers, HR comment, and email subject and
 * content.
 */
package lorrelin.proto.com.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InterviewDetail extends BaseModel {

	@SerializedName("timezone_key")
	public String timezoneKey;

	/**
	 * The time zone value arrives as a String array rather than one string.
	 */
	@SerializedName("timezone_value")
	public String[] timezoneValue;

	@SerializedName("interview_time")
	public String interviewTime;

	@SerializedName("interview_date")
	public String interviewDate;

	@SerializedName("interview_address")
	public String interviewAddress;

	public int hour;

	public int minute;

	public int duration;

	@SerializedName("interview_criteria_list")
	public List<InterviewCriteria> interviewCriteriaList;

	@SerializedName("hire_manager")
	public List<HireManager> hireManager;

	@SerializedName("hr_comments")
	public String hrComment;

	@SerializedName("interview_email_subjects")
	public InterviewEmailSubject interviewEmailSubject;

	@SerializedName("interview_email_title")
	public String interviewEmailTitle;

	@SerializedName("interview_email_content")
	public InterviewEmailContent interviewEmailContent;
	
	@SerializedName("has_other_candidate")
	public boolean hasOtherCandidate;
	
	/**
	 * Hiring manager ids as an int array, separate from the hireManager object list.
	 */
	@SerializedName("original_hm_ids")
	public int[] originalHmIds;
}
