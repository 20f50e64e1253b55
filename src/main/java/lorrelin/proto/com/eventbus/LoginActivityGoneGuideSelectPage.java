package lorrelin.proto.com.eventbus;

/**
 * 用于在登陆窗口隐藏引导页
 */
public class LoginActivityGoneGuideSelectPage {
}
