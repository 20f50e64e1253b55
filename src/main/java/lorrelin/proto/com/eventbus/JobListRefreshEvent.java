/*
 * Carries no data; posting an instance is itself the refresh signal.
 */
package lorrelin.proto.com.eventbus;

/**
 *  用于通知职位列表刷新的事件
 */
public class JobListRefreshEvent {
    public JobListRefreshEvent(){

    }
}
