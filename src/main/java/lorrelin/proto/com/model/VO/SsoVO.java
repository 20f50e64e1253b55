/*
 * Wraps a single sso_address string and nothing else.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;

public class SsoVO extends BaseModel{
	public String sso_address;
}
