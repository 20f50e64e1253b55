/*
 * Pairs a count with a results list of Notification entries; it extends no base type.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.Notification;

import java.util.List;

public class NotificationVO {
    private static final long serialVersionUID = -765740800236993333L;

    public List<Notification> results;
    public int count;
}
