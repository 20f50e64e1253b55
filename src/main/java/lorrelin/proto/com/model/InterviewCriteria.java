/*
 * Criterion with a String id, a title and an int order.
 */
package lorrelin.proto.com.model;

public class InterviewCriteria extends BaseModel {

	public String id;

	public String title;

	public int order;

}
