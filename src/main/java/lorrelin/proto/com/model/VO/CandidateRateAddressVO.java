/*
 * Wraps a single rate_address string used for candidate rating.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;

public class CandidateRateAddressVO extends BaseModel{

	public String rate_address;
}
