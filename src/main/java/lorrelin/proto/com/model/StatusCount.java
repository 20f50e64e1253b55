/*
 * Counts records under one status, with its raw name and display name.
 */
package lorrelin.proto.com.model;

public class StatusCount extends BaseModel {

	private static final long serialVersionUID = -2076468926360457629L;
	public String name;
	public String display_name;
	public int count;
}
