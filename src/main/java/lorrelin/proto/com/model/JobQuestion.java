/*
 * Serializable directly, not via BaseModel; holds question text, options, answer strings, a
 * video_url and is_invite.
 */
package lorrelin.proto.com.model;

import java.io.Serializable;
import java.util.List;

public class JobQuestion implements Serializable {

	public int id;
	
	public String type;
	
	public String question;
	
	public List<JobQuestionOption> options;
	
	public List<String> answers;

	public String video_url;
	
	public boolean is_invite;
}
