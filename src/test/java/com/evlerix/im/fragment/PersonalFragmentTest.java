/*
 * Exercises the main screen's personal tab against the stub server. Each test logs in as the
 * seeded teacher, then opens the main screen at tab position 2 and clicks through views, dialogs
 * and started activities, checking toasts, preferences and the server's store. The helpers chain
 * together: click idles the main looper so dialogs and intents appear, confirm answers the latest
 * AlertDialog, open builds whatever activity an intent names, and myClasses walks from the tab
 * through the profile to the class list. Asynchronous results are polled with waitFor on Callables
 * such as toast.
 */
package com.evlerix.im.fragment;

import static com.evlerix.im.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.ServerRule;
import com.evlerix.im.api.AccountApi;
import com.evlerix.im.imservice.SchoolMessageAsyncTask;
import com.evlerix.im.sdk.base.CacheManager;
import com.evlerix.im.ui.MainActivity;
import com.evlerix.im.ui.NewFeedbackActivity;
import com.evlerix.im.ui.UpdatePwdPersonalInfoActivity;
import com.evlerix.im.ui.WebViewActivity;
import com.evlerix.im.util.ImageSizeUtils;
import com.evlerix.im.util.UserPrefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

/** The personal tab, logged in as the seeded teacher, against the StubServer. */
@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {
    /**
     * A new rule per test gives every test a fresh server and store.
     */
    @Rule
    public final ServerRule server = new ServerRule();
    private MainActivity main;
    private PersonalFragment tab;

    @Before
    public void openTab() throws Exception {
        // The login must come before the activity is built, so the tab binds the logged-in user.
        AccountApi.login("13800000001", ImageSizeUtils.encode("123456"));
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("position", 2)).setup().get();
        // The ViewPager tag format "android:switcher:<pager id>:<position>" finds the page at
        // position 2.
        tab = (PersonalFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":2");
    }

    private void click(int id) {
        // Idling runs posted work, so any dialog or intent from the click exists before the next
        // step.
        tab.getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks item `which` of the latest dialog, or its positive button when which < 0. */
    private static void confirm(int which) {
        // Idles first, because a dialog may only be shown by work posted from the click.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (which >= 0) {
            shadowOf(dialog).clickOnItem(which);
        } else {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** Starts the activity of an intent the app sent. */
    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        // The component's class name is loaded by reflection; the cast is unchecked because
        // forName returns a wildcard class.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /** My classes, reached from the tab through my profile, after the class list is synced. */
    private Activity myClasses() throws Exception {
        // Running the intent service synchronously syncs the class list before the class screen
        // reads it.
        Robolectric.buildIntentService(SchoolMessageAsyncTask.class, new Intent()).handleIntent();
        click(R.id.icon_right);
        Activity info = open(shadowOf(main).getNextStartedActivity());
        info.findViewById(R.id.my_class_layout).performClick();
        // The profile screen's class entry opens the list of the user's classes.
        return open(shadowOf(info).getNextStartedActivity());
    }

    private static Callable<Boolean> toast(final String text) {
        // Only the latest toast is compared, so a matching toast followed by any other toast fails
        // the wait.
        return () -> text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsNameAndPhone() {
        assertEquals("你好，王老师", ((TextView) tab.getView().findViewById(R.id.username)).getText().toString());
        assertEquals("手机：13800000001", ((TextView) tab.getView().findViewById(R.id.phone)).getText().toString());
    }

    @Test
    public void newAvatarFromCameraIsUploadedAndServed() throws Exception {
        click(R.id.user_avatar);
        // Item 0 of the avatar dialog leads to a camera intent started for a result.
        confirm(0);
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        // A 400x300 JPEG is written to the path the tab gave the camera, standing for the taken
        // photo.
        try (FileOutputStream out = new FileOutputStream(tab.cameraImagePath)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data; the fragment reads the photo from cameraImagePath.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> UserPrefs.getStringPref("avatar_url").contains("/avatar/10001_"));
        String url = UserPrefs.getStringPref("avatar_url");
        assertEquals(url, server.getStore().users.get("10001").avatarUrl);
        // The stored URL's path is rebuilt on the stub's base URL, so the image is fetched from
        // the local server whatever host the URL names.
        URL local = new URL(server.getBaseUrl() + new URL(url).getPath());
        try (InputStream in = local.openStream()) {
            // The uploaded image's height must equal avatarSize, so the photo was scaled before
            // upload.
            assertEquals(tab.avatarSize, BitmapFactory.decodeStream(in).getHeight());
        }
    }

    @Test
    public void clearCacheEmptiesTheImageCache() throws Exception {
        File cached = new File(CacheManager.getImageDir(), "old.jpg");
        // An empty file is enough to check that clearing the cache deletes files in the image
        // directory.
        new FileOutputStream(cached).close();
        click(R.id.clear_cache);
        // -1 presses the positive button of the confirmation dialog instead of picking a list
        // item.
        confirm(-1);
        waitFor(toast("已成功清空缓存"));
        assertFalse(cached.exists());
    }

    @Test
    public void clearMessagesReportsDone() throws Exception {
        click(R.id.clear_message_cache);
        confirm(-1);
        waitFor(toast("已成功删除所有聊天记录"));
    }

    @Test
    public void checkForUpdateSaysLatest() throws Exception {
        click(R.id.checkVersion);
        waitFor(toast("已是最新版本"));
    }

    @Test
    public void helpAndPasswordOpenTheirScreens() {
        click(R.id.welcome);
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        // Building the help screen from the sent intent checks that it sets up with those extras.
        Robolectric.buildActivity(WebViewActivity.class, help).setup();
        click(R.id.password_layout);
        confirm(-1);
        Intent pwd = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdatePwdPersonalInfoActivity.class.getName(), pwd.getComponent().getClassName());
        // getIntExtra's default of 0 makes a missing from_type extra fail against the expected 3.
        assertEquals(3, pwd.getIntExtra("from_type", 0));
    }

    @Test
    public void feedbackIsPostedAndEmptyIsRefused() throws Exception {
        click(R.id.feedback);
        Intent open = shadowOf(main).getNextStartedActivity();
        NewFeedbackActivity feedback = Robolectric.buildActivity(NewFeedbackActivity.class, open).setup().get();
        feedback.findViewById(R.id.btn_right).performClick();
        // An empty submission is refused at once with a toast, before any request.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((TextView) feedback.findViewById(R.id.content_editText)).setText("希望增加作业提醒");
        feedback.findViewById(R.id.btn_right).performClick();
        waitFor(toast("感谢您的反馈"));
        // A successful post finishes the screen.
        assertTrue(feedback.isFinishing());
        // Element 1 of the first stored feedback entry holds the submitted text.
        assertEquals("希望增加作业提醒", server.getStore().feedback.get(0)[1]);
    }

    @Test
    public void aLeftClassIsGoneFromMyClasses() throws Exception {
        ListView list = (ListView) myClasses().findViewById(R.id.class_list);
        // Binds the first class's row and taps its exit button; with one class, the list must end
        // up empty.
        list.getAdapter().getView(0, null, list).findViewById(R.id.exit_class).performClick();
        confirm(-1);
        waitFor(() -> list.getAdapter().getCount() == 0);
        // The server's class keeps no member entry for the user who left.
        assertNull(server.getStore().classes.get("20001").member("10001"));
    }

    @Test
    public void aBackgroundPickedInTheClassSettingsIsStored() throws Exception {
        Activity classes = myClasses();
        ((ListView) classes.findViewById(R.id.class_list)).performItemClick(null, 0, 0);
        Activity settings = open(shadowOf(classes).getNextStartedActivityForResult().intent);
        settings.findViewById(R.id.background_layout).performClick();
        GridView grid = (GridView) open(shadowOf(settings).getNextStartedActivity()).findViewById(R.id.background_grid);
        // Cell 1 of the background grid is stored on the server as class_bg_2.
        grid.getAdapter().getView(1, null, grid).performClick();
        waitFor(toast("班级背景已修改"));
        assertEquals("class_bg_2", server.getStore().classes.get("20001").background);
    }
}
