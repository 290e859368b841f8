package com.evlerix.im.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.util.ImageSizeUtils;
import com.evlerix.im.util.UserPrefs;
import com.evlerix.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("evlerix.server", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("evlerix.server");
        server.stop();
    }

    @Test
    public void loginKeepsTheSessionOnlyForTheRightPassword() throws Exception {
        assertEquals(ErrorCode.LOGIN_ERROR, AccountApi.login("13800000002", ImageSizeUtils.encode("wrong")));
        assertFalse(UserPrefs.isLoggedIn());

        assertEquals(ErrorCode.SUCCESS, AccountApi.login("13800000002", ImageSizeUtils.encode("123456")));
        assertTrue(UserPrefs.isLoggedIn());
        assertEquals("10002", UserPrefs.getUserId());
    }

    @Test
    public void checkPhoneTellsRegisteredFromUnknownNumbers() {
        assertEquals(ErrorCode.HAS_REGISTER, AccountApi.checkPhone("13800000001"));
        assertEquals(ErrorCode.HAS_NOT_REGISTER, AccountApi.checkPhone("13900000999"));
    }
}
