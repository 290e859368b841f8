/*
 * A checked exception carrying only a message meant for the user; it records no cause.
 */
package com.evlerix.im.sdk.base;

/**
 * 接口调用失败：网络异常或服务器返回错误，消息可直接提示给用户
 */
public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    public ApiException(String message) {
        super(message);
    }
}
