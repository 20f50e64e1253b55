package lorrelin.proto.com.eventbus;

/**
 * HR 主页退出事件
 */
public class HRMainActivityFinishEvent {
}
