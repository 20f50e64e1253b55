/*
 * Event object holding one of five numeric kinds (GROUP through NOTICES), an optional payload
 * object and a show flag that starts as true.
 */
package lorrelin.proto.com.model.eventType;

public class RefreshCandidatesResumeLook {

    public static final int GROUP = 1;
    public static final int INVITER = 2;
    public static final int CONTACT = 3;
    public static final int STATUS = 4;
    public static final int NOTICES = 5;

    public int type;
    /**
     * Stays true unless the boolean constructor sets it.
     */
    public boolean isShow = true;
    public Object object;

    public RefreshCandidatesResumeLook(int type) {
        this.type = type;
    }

    public RefreshCandidatesResumeLook(int type, Object obj) {
        this.type = type;
        this.object = obj;
    }

    public RefreshCandidatesResumeLook(int type, boolean isShow) {
        this.type = type;
        this.isShow =isShow;
    }
}
