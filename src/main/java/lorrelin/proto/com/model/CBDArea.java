/*
 * Area record with a parent id; lacking a serialVersionUID, Java derives one from the class shape.
 */
package lorrelin.proto.com.model;

public class CBDArea extends BaseModel {
	public int id;
	
	public String name;
	
	public String cn_name;
	
	public int parent;
	
	public String type_code;
}
