/*
 * Holds one cookie's name, value, domain and path, each field named with an NSHTTPCookie prefix.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;

public class SsoCookieVO extends BaseModel {
	public String NSHTTPCookieName;
	public String NSHTTPCookieValue;
	public String NSHTTPCookieDomain;
	public String NSHTTPCookiePath;
}
