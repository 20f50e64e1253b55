/*
 * Question text, a type string and a list of answer strings.
 */
package lorrelin.proto.com.model;

import java.util.List;

public class Question extends BaseModel {

	private static final long serialVersionUID = -588525230273995086L;
	
	public String question;
	
	public String type;
	
	public List<String> answers;

}
