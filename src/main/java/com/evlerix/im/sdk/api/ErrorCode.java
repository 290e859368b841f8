/*
 * Maps the err_code of a server JSON reply to a constant and supplies the text to show.
 * fromResponse scans values() in declaration order, returns the first match and writes err_msg
 * into that constant's shared message field. getMessage and showMessage then read that field, so
 * the last reply parsed decides the text for every holder of the constant.
 */
package com.evlerix.im.sdk.api;

import android.text.TextUtils;

import com.evlerix.im.base.App;
import com.evlerix.im.sdk.util.GalleryUtil;

import org.json.JSONObject;

/**
 * Api错误码
 */
public enum ErrorCode {
    /**
     * 网络错误
     */
    NETWORK_ERROR(-1, "", "网络错误，请检查网络"),
    /**
     * 解析错误
     */
    PARSE_JSON_ERROR(-2, "数据解析错误", "数据解析错误"),
    /**
     * 其他错误
     */
    OTHER_ERROR(-1000, "", "未知错误，请重试"),
    /**
     * 参数错误
     */
    PARAM_ERROR(10001, "", "参数错误"),
    /**
     * 登录错误
     */
    LOGIN_ERROR(11001, "", "登录失败，请重试"),
    /**
     * token过期
     */
    TOKEN_EXPIRED(11002, "token 失效", "token 失效"),
    /**
     * 重复邀请
     */
    DUPLICATE_INVITE(11004, "", "他已经收到短信，不用再邀请我哟！"),
    /**
     * 重复关注公众号
     */
    HAS_ATTENTION(11005, "", "您已关注该公众号"),
    /**
     * 无法创建，需要认证
     */
    CAN_NOT_CREATE_NEED_VERIFY(12002, "", "无法创建需要认证"),
    /***
     * 验证码错误 
     */
    VCODE_ERROR(12001, "", "验证码输入有误"),
    /***
     * 手机号已经注册
     */
    HAS_REGISTER(12004, "", "该手机号已注册"),
    /***
     * 手机号未注册
     */
    HAS_NOT_REGISTER(12005, "", "该手机号未注册"),
    /**
     * 显示服务器的错误描述
     */
    DISPLAY_ERROR_MSG(20001, "", ""),

    /**
     * 成功
     */
    SUCCESS(0, "", "");

    int code;
    /**
     * Overwritten on each matching reply; defaultMessage is the fixed fallback.
     */
    String message;
    String defaultMessage;

    ErrorCode(int code, String message, String defaultMessage) {
        this.code = code;
        this.message = message;
        this.defaultMessage = defaultMessage;
    }

    public String getMessage() {
        // SUCCESS and DISPLAY_ERROR_MSG have both texts empty, so this can return "".
        return TextUtils.isEmpty(message) ? defaultMessage : message;
    }

    public static ErrorCode fromResponse(JSONObject jsonObject) {
        // With no err_code the value is -1, which first matches NETWORK_ERROR, not OTHER_ERROR.
        int code = jsonObject.optInt("err_code", -1);
        for (ErrorCode errorCode : ErrorCode.values()) {
            if (errorCode.code == code) {
                if (errorCode == TOKEN_EXPIRED) {
                    // TOKEN_EXPIRED keeps its fixed text; err_msg is ignored for it.
                    GalleryUtil.handleTokenExpired(App.getContext());
                } else {
                    // A missing err_msg stores the default; a present but empty one stores "", and
                    // getMessage then falls back.
                    errorCode.message = jsonObject.optString("err_msg", errorCode.defaultMessage);
                }
                return errorCode;
            }
        }
        // Any unlisted code, such as 99999, lands here.
        OTHER_ERROR.message = jsonObject.optString("err_msg", OTHER_ERROR.defaultMessage);
        return OTHER_ERROR;
    }

    /**
     * Shows nothing when both texts are empty.
     */
    public void showMessage() {
        if (!TextUtils.isEmpty(message)) {
            GalleryUtil.showToast(message);
        } else if (!TextUtils.isEmpty(defaultMessage)) {
            GalleryUtil.showToast(defaultMessage);
        }
    }
}
