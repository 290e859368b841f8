/*
 * Checks how ErrorCode.fromResponse turns a server JSON reply into a constant. An err_code of 0
 * gives SUCCESS, a reply without err_code gives NETWORK_ERROR, a known code gives its own
 * constant, and an unknown code gives OTHER_ERROR.
 */
package com.evlerix.im.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ErrorCodeTest {

    @Test
    public void zeroIsSuccess() throws Exception {
        assertSame(ErrorCode.SUCCESS, ErrorCode.fromResponse(new JSONObject("{\"err_code\":0,\"data\":\"ok\"}")));
    }

    @Test
    public void missingCodeIsNetworkError() throws Exception {
        assertSame(ErrorCode.NETWORK_ERROR, ErrorCode.fromResponse(new JSONObject("{\"data\":{}}")));
    }

    @Test
    public void knownCodeTakesTheServerMessage() throws Exception {
        ErrorCode code = ErrorCode.fromResponse(new JSONObject("{\"err_code\":12004,\"err_msg\":\"已注册\"}"));
        assertSame(ErrorCode.HAS_REGISTER, code);
        // The returned object is the shared constant itself (assertSame), so the server's err_msg
        // is read back from that shared instance right after the call that stored it.
        assertEquals("已注册", code.getMessage());
    }

    @Test
    public void unknownCodeIsOtherErrorWithTheServerMessage() throws Exception {
        ErrorCode code = ErrorCode.fromResponse(new JSONObject("{\"err_code\":99999,\"err_msg\":\"服务器维护\"}"));
        assertSame(ErrorCode.OTHER_ERROR, code);
        assertEquals("服务器维护", code.getMessage());
    }
}
