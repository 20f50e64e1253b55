/*
 * Group with id, company and job ids, a count string and an is_have flag; equality and hash follow
 * id only.
 */
package lorrelin.proto.com.model;

public class Group extends BaseModel {

	private static final long serialVersionUID = 718655147721168524L;

	public String name;
	
	public int id;
	
	public int company_id;
	
	public int job_id;
	
	public String count;
	
	public boolean is_have;
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof Group) {
			Group tmpGroup = (Group)o;
			return this.id == tmpGroup.id;
		} 
		
		// Non-Group input falls back to identity, which is false.
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return id;
	}
}
