/*
 * Notification with a ShareCandidateNotification payload.
 */
package lorrelin.proto.com.model;

public class Notification extends BaseModel {

	public int id;
	
	public int status;
	
	public String content;
	
	public String time;
	
	public String title;
	
	public int type;
	
	public int count;
	
	public ShareCandidateNotification json_content;
	
	/**
	 * Only status 0 counts as read; 1 or any other value is unread.
	 */
	public boolean isRead() {
		return status == 0;
	}
}
