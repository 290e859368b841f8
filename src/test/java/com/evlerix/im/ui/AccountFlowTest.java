/*
 * Drives the app's account screens end to end under Robolectric: splash, landing page, password
 * and SMS-code login, registration, forgotten password, password setting, and token refresh and
 * expiry. Screens are chained by taking the Intent an activity started from its shadow and
 * building the next activity from it, so each test walks the app's own navigation. Server calls
 * run in the background, so results are polled with ServerRule.waitFor instead of asserted at
 * once. Session state sits in UserPrefs, ConnectionManager and ClassDataManager and is shared by
 * the steps of a test. The message connection is closed after each test.
 */
package com.evlerix.im.ui;

import static com.evlerix.im.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.ServerRule;
import com.evlerix.im.api.AccountApi;
import com.evlerix.im.base.App;
import com.evlerix.im.imservice.SchoolMessageAsyncTask;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.manager.ConnectionManager;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.task.ActiveLoginTask;
import com.evlerix.im.util.ImageSizeUtils;
import com.evlerix.im.util.UserPrefs;
import com.evlerix.stubserver.StubServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The account jobs from the app's start, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    /**
     * Supplies the server the tests run against, and getSmsCode for reading the code it sent to a
     * phone.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    @After
    public void disconnect() {
        // ConnectionManager keeps one instance behind getInstance. A connection left open would
        // let the next test's isConnected checks pass without that test's own login.
        ConnectionManager.disconnect();
    }

    private static Intent nextIntent(Activity from) throws Exception {
        AtomicReference<Intent> started = new AtomicReference<Intent>();
        // getNextStartedActivity hands each intent out once, so the first non-null one is kept in
        // started instead of being read again. Polling covers screens that are started from a
        // background task's callback.
        waitFor(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null) {
                started.set(i);
            }
            return started.get() != null;
        });
        return started.get();
    }

    /** Waits for the activity to start the given screen and starts it. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent started = nextIntent(from);
        // Checking the target class before building it gives a clear failure when a screen
        // navigates somewhere else.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // performClick runs the listener even on a disabled view, so enabled is asserted first to
        // catch a button that should still be greyed out.
        assertTrue(a.findViewById(id).isEnabled());
        a.findViewById(id).performClick();
    }

    private static void waitToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static AlertDialog waitDialog(String message) throws Exception {
        // The dialog must match on type, showing state and message, so an older dialog still on
        // top does not end the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A code other than the one the server sent. */
    private static String wrong(String sent) {
        // For example, a sent code of "000000" gives "111111"; any other sent code gives "000000".
        return "000000".equals(sent) ? "111111" : "000000";
    }

    private LoginActivity startToLogin() throws Exception {
        CoverpageActivity cover = Robolectric.buildActivity(CoverpageActivity.class).setup().get();
        // Advances the main looper two seconds so that the splash screen's delayed start of the
        // next screen runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return next(cover, LoginActivity.class);
    }

    /** Sets a password on the password screen; the server must take it for the next login. */
    private void setPassword(UpdatePwdPersonalInfoActivity pwd, String phone, String plain) throws Exception {
        type(pwd, R.id.newpwd_editText, plain);
        type(pwd, R.id.newpwd2_editText, plain);
        click(pwd, R.id.finish);
        // Only the intent is checked here; MainActivity is not built, because the checks that
        // follow do not need it.
        assertEquals(MainActivity.class.getName(), nextIntent(pwd).getComponent().getClassName());
        assertTrue(UserPrefs.isLoggedIn());
        assertTrue(ConnectionManager.getInstance().isConnected());
        // A fresh login through the API with the new password proves the server stored it, beyond
        // what the screen showed.
        assertEquals(ErrorCode.SUCCESS, AccountApi.login(phone, ImageSizeUtils.encode(plain)));
    }

    @Test
    public void splashSendsNewInstallToLoginAndLoggedInUserToMainConnected() throws Exception {
        startToLogin();
        // Creates a stored session directly, as on a device that has logged in before.
        assertEquals(ErrorCode.SUCCESS, AccountApi.login("13800000001", ImageSizeUtils.encode("123456")));
        ClassDataManager.loadClasses(); // a teacher's classes, stored before the relaunch
        // Clears the in-memory flag that the login above set, so the splash must restore it
        // through its own load.
        App.isTeacher = false; // a new process
        String token = UserPrefs.getAccessToken();
        CoverpageActivity cover = Robolectric.buildActivity(CoverpageActivity.class).setup().get();
        // the splash's load, in the cover's time as on a device: a new token, the message server, the class sync
        waitFor(() -> !token.equals(UserPrefs.getAccessToken()));
        MainActivity main = next(cover, MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.chat_setting).getVisibility());
        waitFor(() -> ConnectionManager.getInstance().isConnected());
        // The wait only peeks, so the service intent is still there for the assert that reads it
        // next.
        waitFor(() -> shadowOf(App.getInstance()).peekNextStartedService() != null);
        assertEquals(SchoolMessageAsyncTask.class.getName(),
                shadowOf(App.getInstance()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void landingPageLeadsToRegisterOrLogin() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Back from registration leads to the landing page. Each of its two buttons starts the
        // next screen and finishes the landing page.
        register.onBackPressed();
        AdActivity ad = next(register, AdActivity.class);
        click(ad, R.id.register);
        next(ad, RegisterActivity.class);
        assertTrue(ad.isFinishing());
        // A new landing page is built because the first one is already finishing after the
        // register tap.
        AdActivity ad2 = Robolectric.buildActivity(AdActivity.class).setup().get();
        click(ad2, R.id.login_button);
        next(ad2, LoginActivity.class);
        assertTrue(ad2.isFinishing());
    }

    @Test
    public void loginWithPasswordOpensMainConnectedWithTheClasses() throws Exception {
        LoginActivity login = startToLogin();
        // The login button stays disabled until both the phone and the password are filled in.
        assertFalse(login.loginButton.isEnabled());
        type(login, R.id.phone, "13800000002");
        type(login, R.id.password, "123456");
        click(login, R.id.login_button);
        assertEquals(MainActivity.class.getName(), nextIntent(login).getComponent().getClassName());
        assertTrue(ConnectionManager.getInstance().isConnected());
        assertEquals("10002", UserPrefs.getUserId());
        assertNotNull(ClassDataManager.getClassById("20001"));
        assertEquals(SchoolMessageAsyncTask.class.getName(),
                shadowOf(App.getInstance()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void loginFailuresShowWhatLoginCallbackShows() throws Exception {
        LoginActivity login = startToLogin();
        type(login, R.id.phone, "13800000002");
        type(login, R.id.password, "wrong1");
        click(login, R.id.login_button);
        waitDialog(login.getString(R.string.login_error_msg));
        // 12005: an unknown phone is offered registering
        type(login, R.id.phone, "13900000009");
        // Only the phone changes; the password field still holds the wrong password.
        click(login, R.id.login_button);
        AlertDialog d = waitDialog(login.getString(R.string.login_not_registered_msg));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(RegisterActivity.class.getName(), nextIntent(login).getComponent().getClassName());
        // the message server cannot be reached: the session is dropped
        StubServer.Options o = StubServer.Options.defaults();
        // With xmppPort set to 1, this second stub answers HTTP, so login itself succeeds, but the
        // message connection cannot be made.
        o.xmppPort = 1;
        StubServer noXmpp = StubServer.start(o);
        // Points the app's fixed hosts at the second stub for the retry below.
        System.setProperty("evlerix.server", noXmpp.getBaseUrl());
        try {
            type(login, R.id.phone, "13800000002");
            type(login, R.id.password, "123456");
            click(login, R.id.login_button);
            waitToast("服务器连接失败，请重新登录");
            // The HTTP login succeeded, yet a failed message connection must leave no stored
            // session.
            assertFalse(UserPrefs.isLoggedIn());
        } finally {
            noXmpp.stop();
        }
    }

    @Test
    public void firstLoginLeadsToPasswordScreenThenMain() throws Exception {
        LoginActivity login = startToLogin();
        type(login, R.id.phone, "13800000003");
        type(login, R.id.password, "888888");
        click(login, R.id.login_button);
        UpdatePwdPersonalInfoActivity pwd = next(login, UpdatePwdPersonalInfoActivity.class);
        // The screen's fromType records how it was reached: 4 after a first login, 1 after code
        // login, 2 after registration, 3 from settings.
        assertEquals(4, pwd.fromType);
        // A first login counts as logged in only once a password has been set.
        assertFalse(UserPrefs.isLoggedIn());
        setPassword(pwd, "13800000003", "654321");
    }

    @Test
    public void passwordScreenChecksLengthRepeatAndMatchAndBack() throws Exception {
        // A live session is needed because the password change is sent to the server.
        AccountApi.login("13800000002", ImageSizeUtils.encode("123456"));
        Intent i = new Intent(App.getContext(), UpdatePwdPersonalInfoActivity.class).putExtra("from_type", 3);
        UpdatePwdPersonalInfoActivity pwd = Robolectric.buildActivity(UpdatePwdPersonalInfoActivity.class, i).setup().get();
        type(pwd, R.id.newpwd_editText, "12345");
        type(pwd, R.id.newpwd2_editText, "12345");
        click(pwd, R.id.finish);
        // Length is checked before the match, so two equal 5-character entries fail on length.
        waitToast("密码长度不能少于6位");
        type(pwd, R.id.newpwd_editText, "1234567");
        click(pwd, R.id.finish);
        waitToast("两次输入的密码不一致");
        type(pwd, R.id.newpwd2_editText, "1234567");
        click(pwd, R.id.finish);
        waitToast("修改成功！");
        // With from_type 3 the screen finishes itself after a successful change.
        assertTrue(pwd.isFinishing());
        assertEquals(ErrorCode.SUCCESS, AccountApi.login("13800000002", ImageSizeUtils.encode("1234567")));
        // back: only the change from settings (3) may leave without a password
        Intent reg = new Intent(App.getContext(), UpdatePwdPersonalInfoActivity.class).putExtra("from_type", 2);
        UpdatePwdPersonalInfoActivity must = Robolectric.buildActivity(UpdatePwdPersonalInfoActivity.class, reg).setup().get();
        must.onBackPressed();
        waitToast("请填写登录密码，谢谢");
        // With from_type 2, back only shows a reminder toast and the screen stays open.
        assertFalse(must.isFinishing());
    }

    @Test
    public void codeLoginRejectsWrongCodeAndLogsInWithTheSentOne() throws Exception {
        UserPrefs.setUserPhone("13800000002");
        GetForgetActiveCodeActivity code = Robolectric.buildActivity(GetForgetActiveCodeActivity.class).setup().get();
        // The code screen requests an SMS when it is created. Waiting until the server holds a
        // code keeps getSmsCode from returning null.
        waitFor(() -> server.getSmsCode("13800000002") != null);
        type(code, R.id.code, wrong(server.getSmsCode("13800000002")));
        click(code, R.id.next_step);
        waitToast("验证码输入有误");
        assertFalse(UserPrefs.isLoggedIn());
        AtomicReference<Boolean> told = new AtomicReference<Boolean>();
        // ActiveLoginTask is run directly with a wrong code to check that its listener reports
        // false, not only that the screen shows a toast.
        ActiveLoginTask task = new ActiveLoginTask(code, "13800000002", wrong(server.getSmsCode("13800000002")), 1);
        task.setListener(new ActiveLoginTask.LoginListener() {
            public void onStart() {
            }

            public void onResult(boolean isSuccess) {
                told.set(isSuccess);
            }
        });
        task.execute();
        waitFor(() -> told.get() != null);
        assertFalse(told.get());
        type(code, R.id.code, server.getSmsCode("13800000002"));
        click(code, R.id.next_step);
        UpdatePwdPersonalInfoActivity pwd = next(code, UpdatePwdPersonalInfoActivity.class);
        code.countdownStopped = true;
        // A successful code login stores the session before the password screen opens.
        assertEquals(1, pwd.fromType);
        assertTrue(UserPrefs.isLoggedIn());
        assertEquals("10002", UserPrefs.getUserId());
    }

    @Test
    public void registerNewPhoneWithCodeThenPassword() throws Exception {
        LoginActivity login = startToLogin();
        click(login, R.id.register);
        RegisterActivity reg = next(login, RegisterActivity.class);
        assertFalse(reg.nextButton.isEnabled());
        type(reg, R.id.user_name, "王老师");
        // A phone number that is too short is rejected on the device, before any request is sent.
        type(reg, R.id.phone, "1390000");
        click(reg, R.id.next_step);
        waitToast("请输入正确的手机号！");
        type(reg, R.id.phone, "13900000001");
        click(reg, R.id.next_step);
        GetRegisterActiveCodeActivity code = next(reg, GetRegisterActiveCodeActivity.class);
        assertEquals("13900000001", code.phone);
        // Resend stays disabled while the countdown that started with the first send runs.
        assertFalse(code.resendButton.isEnabled());
        waitFor(() -> server.getSmsCode("13900000001") != null);
        type(code, R.id.code, server.getSmsCode("13900000001"));
        click(code, R.id.next_step);
        UpdatePwdPersonalInfoActivity pwd = next(code, UpdatePwdPersonalInfoActivity.class);
        assertEquals(2, pwd.fromType);
        setPassword(pwd, "13900000001", "abcdef");
        // The name typed on the registration screen becomes the stored nickname once the password
        // is set.
        assertEquals("王老师", UserPrefs.getNickName());
    }

    @Test
    public void registerCodeRulesAndRegisteredPhoneDialog() throws Exception {
        // 12004: a registered phone is offered login or another number
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.user_name, "家长");
        type(reg, R.id.phone, "13800000001");
        click(reg, R.id.next_step);
        AlertDialog d = waitDialog(reg.getString(R.string.phone_has_registered_desp));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextIntent(reg).getComponent().getClassName());
        // 12001, and the countdown: once it stops the resend button is given back
        UserPrefs.setUserPhone("13900000002");
        GetRegisterActiveCodeActivity code = Robolectric.buildActivity(GetRegisterActiveCodeActivity.class).setup().get();
        // The countdown label appearing on the resend button shows that the first send has started
        // the countdown.
        waitFor(() -> code.resendButton.getText().toString().startsWith("重新获取("));
        waitFor(() -> server.getSmsCode("13900000002") != null);
        String sent = server.getSmsCode("13900000002");
        type(code, R.id.code, wrong(sent));
        click(code, R.id.next_step);
        waitToast("验证码输入有误");
        code.stopped = true;
        // Setting stopped ends the countdown, which gives the resend button back with its
        // resend_code text.
        waitFor(() -> code.resendButton.isEnabled());
        assertEquals(code.getString(R.string.resend_code), code.resendButton.getText().toString());
        code.resendButton.performClick();
        assertFalse(code.resendButton.isEnabled());
        // The resend must give a new code, told apart from the first one by comparing it with
        // sent.
        waitFor(() -> server.getSmsCode("13900000002") != null && !sent.equals(server.getSmsCode("13900000002")));
        // Ends the countdown that the resend started.
        code.stopped = true;
    }

    @Test
    public void forgotPasswordChecksPhoneSendsCodeAndSetsNewPassword() throws Exception {
        LoginActivity login = startToLogin();
        type(login, R.id.phone, "13900000009");
        click(login, R.id.activeLogin);
        ForgetPwdPageActivity forget = next(login, ForgetPwdPageActivity.class);
        // The phone typed on the login screen is carried over to the forgot-password screen.
        assertEquals("13900000009", ((TextView) forget.findViewById(R.id.phone)).getText().toString());
        click(forget, R.id.next_step);
        // A well-formed but unknown phone gets a dialog from the server's answer; a malformed one
        // gets a toast before any request.
        waitDialog("该手机号未注册，请重新输入");
        type(forget, R.id.phone, "138000");
        click(forget, R.id.next_step);
        waitToast("请输入正确的手机号");
        type(forget, R.id.phone, "13800000001");
        click(forget, R.id.next_step);
        GetForgetActiveCodeActivity code = next(forget, GetForgetActiveCodeActivity.class);
        waitFor(() -> server.getSmsCode("13800000001") != null);
        type(code, R.id.code, server.getSmsCode("13800000001"));
        click(code, R.id.next_step);
        UpdatePwdPersonalInfoActivity pwd = next(code, UpdatePwdPersonalInfoActivity.class);
        code.countdownStopped = true;
        setPassword(pwd, "13800000001", "new-pass");
    }

    @Test
    public void tokenRefreshReconnectAndExpiryBackToLogin() throws Exception {
        assertEquals(ErrorCode.SUCCESS, AccountApi.login("13800000002", ImageSizeUtils.encode("123456")));
        // Opens the message connection, which reconnect then rebuilds.
        ConnectionManager.getInstance().login(UserPrefs.getUserId(), UserPrefs.getAccessToken());
        AtomicReference<Boolean> state = new AtomicReference<Boolean>();
        // The receiver stores the reconnect_state extra of the app's local reconnect broadcast;
        // true means the connection came back.
        LocalBroadcastManager.getInstance(App.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                state.set(intent.getBooleanExtra("reconnect_state", false));
            }
        }, new IntentFilter("com.yanchuan.im.internal.reconnect.state"));
        // reconnect returns as soon as it is requested; the broadcast confirms the result later.
        assertTrue(AccountApi.reconnect());
        waitFor(() -> Boolean.TRUE.equals(state.get()));

        String old = UserPrefs.getAccessToken();
        AccountApi.startTokenRefresh();
        // startTokenRefresh runs in the background, and a changed token shows that it ran.
        waitFor(() -> !old.equals(UserPrefs.getAccessToken()));
        // Logs in again so that the logout below ends a live session.
        assertEquals(ErrorCode.SUCCESS, AccountApi.login("13800000002", ImageSizeUtils.encode("123456")));
        // 11002: after the server ends the session, a refresh logs out to the login screen
        assertTrue(AccountApi.logout());
        AccountApi.startTokenRefresh();
        // On that failure the app clears the session, starts LoginActivity from the application,
        // shows a toast and drops the message connection; the checks below cover each of these.
        waitFor(() -> !UserPrefs.isLoggedIn());
        waitFor(() -> {
            Intent i = shadowOf(App.getInstance()).peekNextStartedActivity();
            return i != null && LoginActivity.class.getName().equals(i.getComponent().getClassName());
        });
        // Only the presence of a toast is checked, not its text.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(ConnectionManager.getInstance().isConnected());
    }
}
