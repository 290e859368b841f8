/*
 * Runs on its own thread to replace the stored access token with a fresh one from the server, and
 * does nothing when no user is logged in.
 */
package com.evlerix.im.api;

import com.evlerix.im.base.App;
import com.evlerix.im.sdk.base.BaseTask;
import com.evlerix.im.sdk.util.GalleryUtil;
import com.evlerix.im.util.ApiRequester;
import com.evlerix.im.util.UserPrefs;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Package-private; AccountApi.startTokenRefresh creates and starts it.
 */
final class TokenRefreshTask extends BaseTask {

    private static final String UPDATE_TOKEN_URL = "https://203.0.113.10/vip/account/passport/updateClientToken.json?api_version=v1";

    @Override
    public void runTask() {
        if (!UserPrefs.isLoggedIn()) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        try {
            String result = ApiRequester.request(UPDATE_TOKEN_URL, params);
            JSONObject json = new JSONObject(result);
            int errCode = json.getInt("err_code");
            // err_code 0 stores data.token as the new access token. Codes other than the two
            // checked here are ignored and leave the old token in place.
            if (errCode == 0) {
                UserPrefs.setAccessToken(json.getJSONObject("data").getString("token"));
            } else if (errCode == 11002) {     // 清除本地登录数据，关闭所有界面并打开登录页
                GalleryUtil.handleTokenExpired(App.getContext());
            }
        } catch (Exception e) {
            // Failures are only logged, so the old token stays.
            e.printStackTrace();
        }
    }
}
