/*
 * Immutable event carrying a list position and a status string, both fixed at construction.
 */
package lorrelin.proto.com.eventbus;

/**
 * 通知候选人列表中指定位置的状态
 */
public class CandidatesListActivityNotifyDateOfStatusEvent {

    public final int index;
    public final String status;

    public CandidatesListActivityNotifyDateOfStatusEvent(int index, String status) {
        this.index = index;
        this.status = status;
    }
}
