/*
 * Holds an int expired and a String key, serializable through BaseModel.
 */
package lorrelin.proto.com.model;

/**	
 * Description: 职位或者企业的状态信息
 */

public class MetaStatus extends BaseModel {
	
	private static final long serialVersionUID = 5545845032062306760L;

	public int expired;
	
	public String key;
}
