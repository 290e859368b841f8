/*
 * Robolectric tests, run with the app's App class. The first checks that UserPrefs reports a login
 * after saveLoginInfo and forgets it after clearLoginData. The second checks that a colour setting
 * is gone once the colour config file is deleted.
 */
package com.evlerix.im.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlerix.im.base.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class UserPrefsTest {

    @Test
    public void loginInfoMakesTheUserLoggedInUntilCleared() {
        assertFalse(UserPrefs.isLoggedIn());

        UserPrefs.saveLoginInfo("42", "13800000000", "token-1", 1);

        assertTrue(UserPrefs.isLoggedIn());
        assertEquals("42", UserPrefs.getUserId());
        assertEquals("token-1", UserPrefs.getAccessToken());
        assertEquals("13800000000", UserPrefs.getUserPhone());

        UserPrefs.clearLoginData();

        assertFalse(UserPrefs.isLoggedIn());
        // Once cleared, the id reads back as the default "0" and the token as an empty string, not
        // null.
        assertEquals("0", UserPrefs.getUserId());
        assertEquals("", UserPrefs.getAccessToken());
    }

    @Test
    public void deletedColourConfigReadsAsUnset() {
        UserPrefs.putColorConfigInt("class_color_1", 3);
        UserPrefs.deleteColorConfigFile();
        // Getting -1 back, the default passed in, shows that the key no longer exists after
        // deletion.
        assertEquals(-1, UserPrefs.getColorConfigInt("class_color_1", -1));
    }
}
