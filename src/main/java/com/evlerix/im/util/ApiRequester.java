/*
 * Sends a POST to the given URL and returns the response body as a string. Each call adds device
 * fields, and the user id and token when logged in, opens its own HttpHelper and closes it on
 * every path.
 */
package com.evlerix.im.util;

import com.evlerix.im.base.App;
import com.evlerix.im.sdk.base.ApiException;
import com.evlerix.im.sdk.util.BaseApi;
import com.evlerix.im.sdk.util.DeviceInfo;
import com.evlerix.im.sdk.util.HttpHelper;
import com.evlerix.im.sdk.util.NetworkUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ApiRequester extends BaseApi {

    public static String request(String url, Map<String, String> data) throws ApiException {
        String deviceId = DeviceInfo.getDeviceId();
        int version = NetworkUtil.getVersionCode();
        int deviceType = DeviceInfo.getDeviceType();
        if (data == null) {
            data = new HashMap<String, String>();
        }
        // These keys go into the caller's map itself, replacing any values it already had under
        // the same names.
        data.put("device_id", deviceId);
        data.put("version", "" + version);
        data.put("device_type", "" + deviceType);
        if (UserPrefs.isLoggedIn()) {
            data.put("user_id", UserPrefs.getUserId());
            data.put("access_token", UserPrefs.getAccessToken());
        }

        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setConnectTimeout(20000);
        httpHelper.setReadTimeout(8000);
        try {
            return httpHelper.post(url, data);
        } catch (IOException e) {
            if (App.isDebug) {
                e.printStackTrace();
            }
            // The IOException becomes an ApiException with a message for the user, so callers only
            // need to handle one exception type.
            throw new ApiException("网络异常，请重试！");
        } finally {
            httpHelper.close();
        }
    }

}
