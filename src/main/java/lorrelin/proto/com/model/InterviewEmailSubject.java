/*
 * Email subject strings per recipient and language, with Chinese-only variants under the zh_only
 * keys.
 */
package lorrelin.proto.com.model;

import com.google.gson.annotations.SerializedName;

public class InterviewEmailSubject extends BaseModel {

	@SerializedName("candidate_en")
	public String candidate_en;
	
	@SerializedName("candidate_zh")
	public String candidateZh;
	
	@SerializedName("candidate_zh_only")
	public String candidateZhTitle;
	
	/**
	 * The two English title fields start empty and carry no SerializedName.
	 */
	public String candidateEnTitle = "";
	
	@SerializedName("hm_en")
	public String hmEn;
	
	public String hmEnTitle = "";
	
	@SerializedName("hm_zh_only")
	public String hmZhTitle;
	
	@SerializedName("hm_zh")
	public String hm_zh;
}
