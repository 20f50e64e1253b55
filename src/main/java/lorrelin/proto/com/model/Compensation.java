/*
 * Option with id, name, cn_name, text and searchtext; no serialVersionUID.
 */
package lorrelin.proto.com.model;

public class Compensation extends BaseModel {

	public int id;
	
	public String name;
	
	public String cn_name;
	
	public String text;
	
	public String searchtext;
}
