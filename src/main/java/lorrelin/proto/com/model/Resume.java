/*
 * Holds one candidate's résumé as plain public fields: identity details, nested profile objects,
 * lists of work, education, internship and language entries, fit scores, interview ratings and
 * boolean flags. It has no methods, so callers read and write the fields directly, and any list or
 * object field left unset stays null.
 */
package lorrelin.proto.com.model;

import lorrelin.proto.com.model.VO.InterviewQuestionVo;

public class Resume extends BaseModel {
	private static final long serialVersionUID = 919748806641286703L;

	public int id;
	public String legal_name;
	public String gender;
	public String application_code;//求职码
	public String photo;
	public int age;
	public String video_url;
	/**
	 * The raw status and its shown text are separate fields, so setting one does not update the
	 * other.
	 */
	public String status;
	public String status_display_name;
	public BasicProfile basic_profile;

	public PersonalProfile personal_profile;
	public String report_url;
	public java.util.List<WorkExperience> work_experience;
	public java.util.List<Education> education;
	public java.util.List<InternExperience> intern_experience;
	public java.util.List<Language> language;
	public Additional additional;
	/**
	 * The four fit scores are floats, while total_avg_interview_rate below is kept as a String.
	 */
	public float job_fit;
	public float organization_fit;
	public float mental_ability;
	public float total_fit;
	public java.util.List<Group> groups;
	public java.util.List<JobQuestion> job_prescreen_questions;
	public boolean status_invite;
	public boolean status_note;
	public boolean status_group;
	public boolean status_history;
	public boolean status_contact;
	public boolean status_status;

	public java.util.List<Job> applied_jobs;
	public java.util.List<InterviewRating> interview_rate_list;
	public String total_avg_interview_rate;
	public java.util.List<JobQuestion> job_questions;
	public java.util.List<CustomMetadata> customMetadata;
	public java.util.List<String> all_apply_job_dates;
	public String work_experience_cn;
	public String work_experience_en;
	public java.util.List<InterviewQuestionVo> interview_questions;

	//推荐者
	public CandidateReferral referral_info;
	public String src_url;
	public String privacy;
	public String world_city;
	public boolean has_share_candidate_premium;
	public boolean has_rate_candidate_premium;
	public boolean has_copy_candidate_premium;
}
