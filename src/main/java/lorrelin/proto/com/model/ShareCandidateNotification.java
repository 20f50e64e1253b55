/*
 * Holds the data for a candidate-sharing notice: sender and receiver names, candidate, job, and
 * header and footer images per language.
 */
package lorrelin.proto.com.model;

public class ShareCandidateNotification extends BaseModel{

	public String hr_name;
	public String to_hr_name;
	public String candidate_name;
	public int candidate_id;
	public int job_id;
	public String job_title;
	public String header_image_zh_cn;
	public String header_image_en;
	public String footer_image_zh_cn;
	public String footer_image_en;

}
