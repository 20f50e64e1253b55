/*
 * Four public String fields, serializable through BaseModel, with a fixed serialVersionUID.
 */
package lorrelin.proto.com.model;

public class Additional extends BaseModel {

	private static final long serialVersionUID = 1426692526770782973L;

	public String  student_member;
	
	public String awards;
	
	public String hobbies;
	
	public String professional_memeberships;
}
