package lorrelin.proto.com.eventbus;

/**
 * 登录页面关闭事件,用于将登陆页面从activity栈中移除
 */
public class LoginActivityFinishEvent {
}
