package lorrelin.proto.com;

/**
 * Kinds of HR notification, matched against the int type the server sends in Notification.type.
 */
public enum NotificationType {
    TYPE_NORMAL(1),
    TYPE_SHARE_CANDIDATE(2);

    private final int code;

    NotificationType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
