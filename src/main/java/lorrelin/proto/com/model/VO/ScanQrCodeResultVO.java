/*
 * Holds jobId and talentId as Strings, while the sample shows numeric values.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;

public class ScanQrCodeResultVO extends BaseModel {


	/**
	 * {
	 "jobId": 20749,
	 "talentId": 123
	 }
	 */

	public String jobId;
	public String talentId;
}
