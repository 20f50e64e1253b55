/*
 * Describes an unread notification by title, status, type and detail_page.
 */
package lorrelin.proto.com.model.VO;

public class UnReadNotificationVO {

	public String title;
	public int status;
	public int type;
	public String detail_page;
}
