/*
 * Carries one int, root_company_id, as in the sample shown.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;

public class RootCompanyIdVO extends BaseModel {

	/**
	 * {
	 "root_company_id": 2
	 }
	 */

	public int root_company_id;
}
