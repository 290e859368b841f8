/*
 * Wraps the account endpoints: password login, code-based registration, phone checks, server
 * logout, local logout, XMPP reconnection and token refresh. Login and registration both send a
 * form through ApiRequester and pass the JSON reply to parseLoginResponse. On success,
 * parseLoginResponse stores the user, token and profile in UserPrefs and points ConnectionManager
 * at the XMPP server named in the reply. A connection therefore has a server to reach only after
 * one of them succeeds. There are two local logouts: clearSession drops the credentials and the
 * connection, and logoutAndClear also wipes class data and stored messages.
 */
package com.evlerix.im.api;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import org.jivesoftware.smack.XMPPConnection;

import com.evlerix.im.base.App;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.manager.ConnectionManager;
import com.evlerix.im.manager.MessageStore;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.sdk.base.ApiException;
import com.evlerix.im.util.ApiRequester;
import com.evlerix.im.util.UserPrefs;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与用户账号相关的服务
 */
public class AccountApi {
    private static final String LOGIN_URL = "https://203.0.113.10/vip/account/passport/login.json?api_version=v1";
    private static final String LOGOUT_URL = "https://203.0.113.10/vip/account/passport/logout.json?api_version=v1";
    
    private static final String REGISTER_URL = "https://203.0.113.10/vip/account/user/register.json?api_version=v1";
    private static final String CHECK_PHONE_URL = "https://203.0.113.10/vip/account/user/checkPhone.json?api_version=v1";

    /**
     * 用户登陆
     * 
     * @param phone
     *            手机号
     * @param password
     *            密码
     * @return 错误码
     */
    public static ErrorCode login(String phone, String password) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("password", password);
        // Network and requester failures propagate as exceptions; only the reply parsing is
        // reduced to an ErrorCode.
        String result = ApiRequester.request(LOGIN_URL, params);
        return parseLoginResponse(result, phone);
    }

    public static ErrorCode parseLoginResponse(String result, String phone) {
        try {
            JSONObject json = new JSONObject(result);
            // A non-success code from the server is returned as is, before any field is read, so
            // nothing is stored on failure.
            ErrorCode errorCode = ErrorCode.fromResponse(json);
            if (errorCode != ErrorCode.SUCCESS) {
                return errorCode;
            }

            // data, user_info and xmpp_info must be present. getJSONObject throws when one is
            // missing, and the result becomes PARSE_JSON_ERROR. The fields inside them fall back
            // to null or to defaults instead.
            JSONObject data = json.getJSONObject("data");
            String accessToken = data.optString("access_token", null);

            JSONObject userInfo = data.getJSONObject("user_info");
            String userId = userInfo.optString("user_id", null);
            String nickName = userInfo.optString("nick_name", null);
            String avatarUrl = userInfo.optString("avatar_url", null);
            int isFirstLogin = userInfo.optInt("is_first_login", 1); // 默认是首次登录

            JSONObject xmppInfo = data.getJSONObject("xmpp_info");
            String xmppIp = xmppInfo.optString("ip", null);
            String xmppDomain = xmppInfo.optString("domain", null);
            // When the reply omits the port it falls back to 5222, the standard XMPP client port.
            int xmppPort = xmppInfo.optInt("port", 5222);

            // A reply marked as success but without a user_id becomes OTHER_ERROR and leaves the
            // prefs and the server setting untouched.
            if (!TextUtils.isEmpty(userId)) {
                UserPrefs.saveLoginInfo(userId, phone, accessToken, isFirstLogin);
                UserPrefs.saveNickAndAvatar(nickName, avatarUrl);
                ConnectionManager.setServer(xmppIp, xmppPort, xmppDomain);
            } else {
                errorCode = ErrorCode.OTHER_ERROR;
            }
            return errorCode;
        } catch (JSONException e) {
            return ErrorCode.PARSE_JSON_ERROR;
        }

    }

    /**
     * 重新连接到Im服务器：
     * 1、先获得会话
     * 2、然后校验会话是否建立
     * 3、否则开始连接
     * @return 连接结果
     */
    public static synchronized boolean reconnect() {
        boolean isSuccess = false;
        // The method is synchronized, so two callers never reconnect at once. Without a connection
        // object nothing is attempted and false is returned.
        XMPPConnection s = ConnectionManager.getInstance().getConnection();
        if (s != null) {
            try {
                synchronized (s) {
                    // The connection is torn down and reopened only when it is not both connected
                    // and authenticated. An already healthy session still counts as success and
                    // still broadcasts.
                    if (!s.isConnected() || !s.isAuthenticated()) {
                        s.disconnect();
                        s.connect();
                    }
                }
                sendReconnectBroadcast(true);
                isSuccess = true;
            } catch (Exception e) {
                // A failure during connect skips the broadcast and leaves the stored online flag
                // as it was.
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    private static void sendReconnectBroadcast(boolean isSuccess) {
        Intent intent = new Intent();
        // The online flag is written before the local broadcast goes out, so receivers that read
        // UserPrefs see the new state.
        UserPrefs.putBooleanPref("is_online", isSuccess);
        intent.setAction("com.yanchuan.im.internal.reconnect.state");
        intent.putExtra("reconnect_state", isSuccess);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }

    /**
     * 用户注销(通知服务器，服务器删除会话ID)
     * 
     * @return 成功则返回 true, 否则返回 false
     */
    public static boolean logout() throws Exception {
        String result = ApiRequester.request(LOGOUT_URL, new HashMap<String, String>());
        JSONObject json = new JSONObject(result);
        // Throws if err_code is absent, and any nonzero code means failure. Local login data is
        // not touched here.
        return json.getInt("err_code") == 0;
    }

    /**
     * 用户注销(仅在本地完成注销)
     */
    public static void logoutAndClear() {
        // Unlike clearSession, this also empties the class-data and message caches after dropping
        // the login and the connection.
        UserPrefs.clearLoginData();
        ConnectionManager.disconnect();
        ClassDataManager.clearAll();
        MessageStore.clearAll();
    }

    /**
     * 仅清除会话数据
     */
    public static void clearSession() {
        UserPrefs.clearLoginData();
        ConnectionManager.disconnect();
    }

    /**
     * 更新用户会话
     * @return the running refresh, to wait for
     */
    public static Thread startTokenRefresh() {
        // Returns the already started thread so a caller can join it. The task itself does nothing
        // when no user is logged in.
        Thread task = new TokenRefreshTask();
        task.start();
        return task;
    }
    
    /**
	 * 注册
	 * 
	 * @param nickname
	 *            昵称
	 * @param phone
	 *            手机号
	 * @param checkcode
	 *            验证码
	 * @return 是否注册成功
	 */
	public static boolean register(String nickname,String phone,String checkcode) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("nickname", nickname);
		params.put("phone", phone);
		params.put("checkcode", checkcode);
		String str = ApiRequester.request(REGISTER_URL, params);
		// The registration reply is parsed as a login reply, so a successful registration also
		// stores the login and the XMPP server locally.
		ErrorCode errorCode = AccountApi.parseLoginResponse(str, phone);
		if(errorCode != ErrorCode.SUCCESS){
			 // Any non-success code becomes an ApiException carrying its message, so this method
			 // returns true or throws, never false.
			 throw new ApiException(errorCode.getMessage());
		}
		return true;
	}
	
	/**
	 * 检测手机号状态
	 * 
	 * @param phone
	 *            手机号
	 * @return 错误码
	 */
	public static ErrorCode checkPhone(String phone) {
		ErrorCode code;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		try {
			// An ApiException from the request is reported as NETWORK_ERROR and a malformed reply
			// as PARSE_JSON_ERROR; otherwise the server's own code is returned.
			String str = ApiRequester.request(CHECK_PHONE_URL, params);
			JSONObject json = new JSONObject(str);
			code = ErrorCode.fromResponse(json);
		} catch (ApiException e) {
			code = ErrorCode.NETWORK_ERROR;
		} catch (JSONException e) {
			code = ErrorCode.PARSE_JSON_ERROR;
		}
		return code;
	}
}
