package lorrelin.proto.com.utils;

/**
 * 异部请求post
 */
public interface HttpPostCallBack {

    /**
     * 数据请求成功时调用
     *
     * @param response
     *            请求返回结果
     */
    public void success(String response);

    /**
     * 数据请求失败是调用
     *
     * @param code
     * @param message
     */
    public void fail(int code, String message);

}
