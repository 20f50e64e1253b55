/*
 * Pairs a notification id with the detail_page string for it.
 */
package lorrelin.proto.com.model.VO;

public class NotificationDetailVO {

	public int id;
	public String detail_page;
}
