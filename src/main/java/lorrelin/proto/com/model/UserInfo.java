/*
 * Describes a user account: id, name, password and type, plus its companies, roles, permission
 * strings and has_search flag.
 */
package lorrelin.proto.com.model;

import java.util.ArrayList;
import java.util.List;

public class UserInfo extends BaseModel {

	private static final long serialVersionUID = -4945975665242488597L;
	public int id;
	public String userName;
	public String password;
	public String type;
	public ArrayList<Company> companies;
	public List<Role> roles;
	public List<String> permissions;

	public boolean has_search;
}
