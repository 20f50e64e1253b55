/*
 * City record with parent id, type, and name, cn_name and pinyin_name strings.
 */
package lorrelin.proto.com.model;

public class City extends BaseModel {

	private static final long serialVersionUID = -7474713840110282251L;

    public int id;
	
	public String name;
	
	public String type;
	
	public int parent;
	
	public String cn_name;
	
	public String pinyin_name;
}
