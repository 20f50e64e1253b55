/*
 * Holds two ints, number and status, and extends no base type.
 */
package lorrelin.proto.com.model.VO;

public class NOtificationStatusVO {


	/**
	 * {
	 "number": 31,
	 "status": 1
	 }
	 */

	public int number;

	public int status;
}
