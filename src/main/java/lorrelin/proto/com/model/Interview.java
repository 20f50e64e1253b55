/*
 * Interview summary from JSON; SerializedName maps snake_case keys to camelCase fields, times are
 * longs, and people arrive as nested objects.
 */
package lorrelin.proto.com.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Interview extends BaseModel {
	
	public int status;
	
	@SerializedName("operate_time")
	public long operateTime;
	
	@SerializedName("company_name")
	public String companyName;
	
	@SerializedName("job_title")
	public String jobTitle;
	
	@SerializedName("interview_time")
	public long interviewTime;
	
	public String uuid;
	
	@SerializedName("job_id")
	public int jobId;
	
	@SerializedName("can_edit")
	public boolean canEdit;

	/**
	 * The JSON key candidate is singular yet holds a list.
	 */
	@SerializedName("candidate")
	public List<InterviewCandidate> candidates;
	
	@SerializedName("hire_manager")
	public List<InterviewHireManager> hireManagers;
	
	@SerializedName("creator")
	public InterviewRecruiter recruiter;
	
	/**
	 * Starts true; no JSON key is mapped to it explicitly.
	 */
	public boolean showUserName = true;
}
