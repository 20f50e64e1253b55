/*
 * Wraps one résumé share link string and does not extend BaseModel.
 */
package lorrelin.proto.com.model;

public class ResumeShareLink {

	public String share_link;
}
