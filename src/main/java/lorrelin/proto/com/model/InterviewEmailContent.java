/*
 * Email body texts per recipient and language; the SerializedName keys match each other, but the
 * field names mix snake_case and camelCase.
 */
package lorrelin.proto.com.model;

import com.google.gson.annotations.SerializedName;

public class InterviewEmailContent extends BaseModel{

	@SerializedName("candidate_en")
	public String candidate_en;
	
	@SerializedName("candidate_zh")
	public String candidateZh;
	
	@SerializedName("hm_en")
	public String hmEn;
	
	@SerializedName("hm_zh")
	public String hm_zh;
}
