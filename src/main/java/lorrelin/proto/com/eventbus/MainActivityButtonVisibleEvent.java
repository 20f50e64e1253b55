package lorrelin.proto.com.eventbus;

/**
 * 控制主页按钮显示
 */
public class MainActivityButtonVisibleEvent {
}
