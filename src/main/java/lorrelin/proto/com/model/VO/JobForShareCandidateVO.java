package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;
import lorrelin.proto.com.model.JobForShareCandidate;

import java.util.List;

/**
 * A single jobs array; each entry pairs a job_title with a numeric job_id, as the sample shows.
 */
public class JobForShareCandidateVO extends BaseModel {


	/**
	 * {
	 "jobs": [
	 {
	 "job_title": "Java Developer",
	 "job_id": 16123
	 },
	 {
	 "job_title": "JAVAjava",
	 "job_id": 15103
	 },
	 {
	 "job_title": "Android Development Engineer",
	 "job_id": 15622
	 }
	 ]
	 }
	 */

	public List<JobForShareCandidate> jobs;
}
