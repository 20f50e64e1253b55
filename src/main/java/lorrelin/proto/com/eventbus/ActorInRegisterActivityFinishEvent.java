package lorrelin.proto.com.eventbus;

/**
 * 角色选择页面退出事件
 */
public class ActorInRegisterActivityFinishEvent {
}
