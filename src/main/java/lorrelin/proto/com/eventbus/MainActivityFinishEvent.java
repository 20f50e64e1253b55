package lorrelin.proto.com.eventbus;

/**
 * 主页退出事件
 */
public class MainActivityFinishEvent {
}
