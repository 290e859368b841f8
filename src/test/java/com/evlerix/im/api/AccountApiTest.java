/*
 * One StubServer serves the whole class: it starts before the first test and stops after the last,
 * with evlerix.server pointed at it. A test that clears the property has to restore it. The tests
 * check login with a wrong and a right password, and capture through a dead-end proxy selector the
 * https addresses used when no server is set. They also check checkPhone on a known and an unknown
 * number.
 */
package com.evlerix.im.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.sdk.base.ApiException;
import com.evlerix.im.util.ImageSizeUtils;
import com.evlerix.im.util.UserPrefs;
import com.evlerix.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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
        // Both passwords go through the same encoding. Only "123456" is accepted for this number,
        // and the stub's user for it has id 10002.
        assertEquals(ErrorCode.LOGIN_ERROR, AccountApi.login("13800000002", ImageSizeUtils.encode("wrong")));
        assertFalse(UserPrefs.isLoggedIn());

        assertEquals(ErrorCode.SUCCESS, AccountApi.login("13800000002", ImageSizeUtils.encode("123456")));
        assertTrue(UserPrefs.isLoggedIn());
        assertEquals("10002", UserPrefs.getUserId());
    }

    @Test
    public void loginAndTokenRefreshGoOverHttps() throws Exception {
        AccountApi.login("13800000002", ImageSizeUtils.encode("123456"));
        final List<String> asked = new ArrayList<String>();
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() { // notes each address and sends it nowhere
            @Override
            public List<Proxy> select(URI uri) {
                asked.add(uri.getScheme() + "://" + uri.getHost() + uri.getPath());
                // Every connection is routed to a proxy at port 1 on this machine, so requests
                // fail without reaching any real host.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // With the property cleared, the requests go to the built-in https address, which the
        // selector records.
        System.clearProperty("evlerix.server");
        try {
            try {
                // Once the proxy fails, login throws ApiException; only the address it asked for
                // matters here.
                AccountApi.login("13800000002", ImageSizeUtils.encode("123456"));
            } catch (ApiException expected) {
            }
            // No catch surrounds this call, so the refresh task has to end without throwing for
            // the test to pass.
            new TokenRefreshTask().runTask();
        } finally {
            // Restores the default proxy selector and the server property even on failure, so the
            // other tests in the class still reach the stub server.
            ProxySelector.setDefault(system);
            System.setProperty("evlerix.server", server.getBaseUrl());
        }
        // The list holds the addresses in call order, login first, so any extra or missing lookup
        // makes it differ.
        assertEquals(Arrays.asList("https://203.0.113.10/vip/account/passport/login.json",
                "https://203.0.113.10/vip/account/passport/updateClientToken.json"), asked);
    }

    @Test
    public void checkPhoneTellsRegisteredFromUnknownNumbers() {
        // 13800000001 is registered on the stub server and 13900000999 is not.
        assertEquals(ErrorCode.HAS_REGISTER, AccountApi.checkPhone("13800000001"));
        assertEquals(ErrorCode.HAS_NOT_REGISTER, AccountApi.checkPhone("13900000999"));
    }
}
