/*
 * Pairs a numeric role id with its title, as listed in UserInfo.roles.
 */
package lorrelin.proto.com.model;

public class Role extends BaseModel {
	private static final long serialVersionUID = 8748100925434029802L;
	public int id;
	public String title;
}
