/*
 * Drives the class-state feed against the stub server under Robolectric. Each test seeds statuses
 * in the server store through post, logs in, and opens either a ClassStateActivity for class 20001
 * or the main screen's class-state tab. It then polls rows until the adapter binds the expected
 * text. ActivityNavigator broadcasts take the place of the delete, like and upload events that
 * other screens send. Screens opened through classFeed, or recorded by a test, are kept in opened
 * and destroyed after each test.
 */
package com.evlerix.im.fragment;

import static com.evlerix.im.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.ServerRule;
import com.evlerix.im.api.AccountApi;
import com.evlerix.im.manager.ImDatabase;
import com.evlerix.im.manager.VoicePlayer;
import com.evlerix.im.model.AttachmentItem;
import com.evlerix.im.model.ClassState;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.ShareItem;
import com.evlerix.im.model.UploadClassStateItem;
import com.evlerix.im.sdk.api.ApiConstants;
import com.evlerix.im.sdk.base.CacheManager;
import com.evlerix.im.task.ClassStateUploader;
import com.evlerix.im.ui.ClassStateActivity;
import com.evlerix.im.ui.MainActivity;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.ApiRequester;
import com.evlerix.im.util.ImageSizeUtils;
import com.evlerix.stubserver.MediaService;
import com.evlerix.stubserver.Store;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Inherits the server rule and the post, login, row and text helpers, so every test here runs
 * against a fresh stub server.
 */
public class ClassStateFeedTest extends ClassStateTestBase {

    @Test
    public void classFeedShowsTheServersStatesNewestFirst() throws Exception {
        // login also syncs the classes and the contacts of class 20001, so the feed has a class to
        // show and names for its rows.
        login("13800000002", "123456");
        // The older state goes into the store first, so a feed that kept store order would also
        // pass; the assertion below relies on the timestamps instead.
        post("10001", "明天春游", System.currentTimeMillis() - 60000);
        post("10001", "记得带水", System.currentTimeMillis());
        ClassStateActivity activity = Robolectric.buildActivity(ClassStateActivity.class,
                new Intent().putExtra("class_id", "20001").putExtra("class_name", "三年二班")).setup().get();
        final ClassStateFragment f = feed(activity);
        // Rows arrive asynchronously, so the test polls until the older state is bound before it
        // reads the order.
        waitFor(() -> rows(f).contains("明天春游"));
        String rows = rows(f);
        // The >= 0 check matters: a missing newer row gives indexOf -1, which would otherwise pass
        // the < comparison.
        assertTrue(rows, rows.indexOf("记得带水") >= 0 && rows.indexOf("记得带水") < rows.indexOf("明天春游"));
    }

    @Test
    public void deletingTheNewestStateKeepsTheNoPostsTodayHint() throws Exception {
        login("13800000002", "123456");
        // Both states are a day or more old, so nothing is from today and the feed leads with the
        // no-posts-today hint row.
        post("10001", "昨天的作业", System.currentTimeMillis() - 2 * 86400000L);
        Store.Status newest = post("10001", "昨天的通知", System.currentTimeMillis() - 86400000L);
        ClassStateActivity activity = Robolectric.buildActivity(ClassStateActivity.class,
                new Intent().putExtra("class_id", "20001").putExtra("class_name", "三年二班")).setup().get();
        final ClassStateFragment f = feed(activity);
        waitFor(() -> rows(f).contains("昨天的通知"));
        assertTrue(rows(f), rows(f).startsWith("今日暂无动态"));

        // The delete broadcast carries a ClassState with only its msgId set, matching the id of
        // the stored status.
        ClassState gone = new ClassState();
        gone.setMsgId(newest.msgId);
        ActivityNavigator.broadcastClassStateDelete(gone);
        waitFor(() -> !rows(f).contains("昨天的通知"));
        // After the newest state is removed, the hint must still lead the list and the older state
        // must remain.
        assertTrue(rows(f), rows(f).startsWith("今日暂无动态") && rows(f).contains("昨天的作业"));
    }

    @Test
    public void pickingAClassInTheTitlePopupFiltersTheFeed() throws Exception {
        // Logs in directly first so the second class exists on the server before the login helper
        // syncs the class list.
        AccountApi.login("13800000001", ImageSizeUtils.encode("123456"));
        HashMap<String, String> create = new HashMap<String, String>();
        create.put("class_name", "四年级一班");
        ApiRequester.request(ApiConstants.CLASS_CREATE_URL, create);
        login("13800000001", "123456");
        post("10001", "三年级二班的通知", System.currentTimeMillis() - 60000);
        // post returns the live stored object, so changing classId here moves that state to the
        // new class in the store.
        post("10001", "四年级一班的通知", System.currentTimeMillis()).classId = "20002";
        final ClassStateFragment f = mainFeed();
        waitFor(() -> rows(f).contains("三年级二班的通知") && rows(f).contains("四年级一班的通知"));

        f.titleView.performClick();
        ListView classes = (ListView) f.classPopup.getContentView().findViewById(R.id.class_state_listview);
        // Starts at 1 to skip entry 0, the all-states entry, and clicks the entry whose IMClass id
        // is 20002.
        for (int i = 1; i < classes.getAdapter().getCount(); i++) {
            if ("20002".equals(((IMClass) classes.getAdapter().getItem(i)).getClassId())) {
                classes.performItemClick(null, i, i);
            }
        }
        waitFor(() -> rows(f).contains("四年级一班的通知"));
        assertEquals("四年级一班动态", f.titleView.getText().toString());
        assertFalse(rows(f), rows(f).contains("三年级二班的通知"));

        f.titleView.performClick();
        // The popup remembers the pick as the position of class 20002 in its list, here 2.
        assertEquals(2, f.selectedIndex);
        classes = (ListView) f.classPopup.getContentView().findViewById(R.id.class_state_listview);
        // Entry 0 clears the filter, and the popup closes after a pick, as the last assertion
        // checks.
        classes.performItemClick(null, 0, 0); // 全部动态
        waitFor(() -> rows(f).contains("三年级二班的通知"));
        assertTrue(rows(f), rows(f).contains("四年级一班的通知"));
        assertFalse(f.classPopup.isShowing());
    }

    /**
     * Controllers recorded here are destroyed after the test; screens built directly with
     * buildActivity are not.
     */
    private final ArrayList<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /** Screens are destroyed after the test: their feeds' receivers would take later tests' broadcasts. */
    @After
    public void close() {
        for (ActivityController<?> screen : opened) {
            screen.destroy();
        }
    }

    /** The feed of class 20001 on its own screen. */
    private ClassStateFragment classFeed() {
        // Recorded before setup, so the controller is destroyed even when setup throws.
        ActivityController<ClassStateActivity> screen = Robolectric.buildActivity(ClassStateActivity.class,
                new Intent().putExtra("class_id", "20001").putExtra("class_name", "三年二班"));
        opened.add(screen);
        return feed(screen.setup().get());
    }

    /** Lets the feed's first server refresh, which follows the cached rows, come in. */
    private static void firstRefresh(final ClassStateFragment f) throws Exception {
        // Advancing the main looper by a second runs posted work due in that time; the wait then
        // needs loadTask both created and FINISHED, so a task not yet started keeps it waiting
        // rather than passing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> f.loadTask != null && f.loadTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void aTitleTapBeforeTheClassesLoadWaitsForThem() throws Exception {
        login("13800000002", "123456");
        SQLiteDatabase db = ImDatabase.getInstance().getWritableDatabase();
        ClassStateFragment f;
        // While this thread holds the write transaction, the feed's background class load blocks
        // on the database, so classList stays null.
        db.beginTransaction(); // the feed's class load waits for the database meanwhile
        try {
            f = classFeed();
            f.titleView.performClick();
            // A tap made before classList is ready creates no popup at all.
            assertNull(f.classPopup);
        } finally {
            // No setTransactionSuccessful call is made; nothing was written inside the
            // transaction, so ending it only releases the lock.
            db.endTransaction();
        }
        // Once the class load finishes, a second tap is enough to open the popup.
        waitFor(() -> f.classList != null);
        f.titleView.performClick();
        assertTrue(f.classPopup.isShowing());
    }

    @Test
    public void aStatePostedAfterTheOnlyOneWasDeletedIsShown() throws Exception {
        login("13800000002", "123456");
        Store.Status only = post("10001", "今天的通知", System.currentTimeMillis());
        final ClassStateFragment f = classFeed();
        waitFor(() -> rows(f).contains("今天的通知"));
        // Waiting out the first refresh keeps a late server response from bringing the deleted
        // state back after the delete.
        firstRefresh(f);
        // The state is also removed from the store, so the reload below cannot return it.
        server.getStore().statuses.remove(only);
        ClassState gone = new ClassState();
        gone.setMsgId(only.msgId);
        ActivityNavigator.broadcastClassStateDelete(gone);
        // With its only state gone, the adapter holds no rows at all.
        waitFor(() -> f.stateAdapter.getCount() == 0);

        post("10001", "新的通知", System.currentTimeMillis());
        // The reload is triggered by hand; the newly posted state must appear even though the list
        // was emptied.
        f.loadStatesFor(null);
        waitFor(() -> rows(f).contains("新的通知"));
        assertEquals("新的通知", ((ClassState) f.listView.getAdapter().getItem(0)).getContent());
    }

    @Test
    public void likesReachARowOfAClassNotSyncedYetAndSpareRowsOutOfSight() throws Exception {
        login("13800000001", "123456");
        HashMap<String, String> create = new HashMap<String, String>();
        create.put("class_name", "四年级一班");
        ApiRequester.request(ApiConstants.CLASS_CREATE_URL, create); // on the server only, till the next sync
        // Twelve older states, one second apart, make the list longer than the screen, so some
        // rows lie below the last visible one.
        for (int i = 0; i < 12; i++) {
            post("10001", "通知" + i, System.currentTimeMillis() - 60000 - i * 1000);
        }
        // The newest state belongs to class 20002, which the client has not synced, and sorts to
        // the top row.
        post("10001", "四年级一班的通知", System.currentTimeMillis()).classId = "20002";
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("position", 1));
        opened.add(main);
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which
        // finds the tab at position 1.
        final ClassStateFragment f = (ClassStateFragment) main.setup().get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
        final ListView list = f.listView;
        // Polls for the newest row and also for laid-out children, since the visible positions
        // used below need a layout.
        waitFor(() -> rows(f).contains("四年级一班的通知") && list.getChildCount() > 0);
        firstRefresh(f);
        // what the detail screen sends after a like: for the top row, and for one below the screen
        ActivityNavigator.broadcastClassStateChange(list.getHeaderViewsCount());
        // One past the last visible position is a row off screen; the test expects that like to
        // leave the top row unchanged.
        ActivityNavigator.broadcastClassStateChange(list.getLastVisiblePosition() + 1);
        // Runs the handlers posted by both broadcasts before the card is read.
        ShadowLooper.idleMainLooper();
        // Converts the top row's list position to a child index: header count minus the first
        // visible position, for example 1 - 0 = child 1.
        View card = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        assertEquals("1个赞", ((TextView) card.findViewById(R.id.digg_num)).getText().toString());
    }

    @Test
    public void cardsOfTheMainTabPlayVoiceShareOpenLinksAndRepublishAFailedPost() throws Exception {
        login("13800000001", "123456");
        // The voice file is published on the stub's media service, and ShadowMediaPlayer is told
        // that the cached copy lasts 3000 ms with no preparation delay.
        String voice = "http://img.cdn.example/media/c.amr";
        MediaService.publish(server.get(), "/media/c.amr", "voice".getBytes("UTF-8"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CacheManager.getInstance().getAudioPath(voice)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        Store.Status trip = post("10001", "春游录音", System.currentTimeMillis() - 60000);
        // msg_type 2 with a duration of 3 seconds makes this attachment a voice cell in the card's
        // grid.
        trip.attachment.put(new JSONObject().put("url", voice).put("msg_type", 2).put("duration", 3));
        // A receipt from one other user gives the sender's read counter of one viewer.
        trip.receipts.add("10002");
        Store.Status link = post("10002", "看看这个", System.currentTimeMillis() - 30000);
        // msgType 4 with a title and link attachment makes this a web-link card.
        link.msgType = 4;
        link.attachment.put(new JSONObject().put("title", "运动会通知").put("link", "http://www.example/n.html").put("msg_type", 4));
        UploadClassStateItem item = new UploadClassStateItem("补发的通知", "[{\"class_id\":\"20001\",\"type\":1}]", 1);
        // save returns the stored row id, which the uploader needs on the item to find the pending
        // upload again.
        item.setId(ClassStateUploader.save(item));
        System.setProperty("evlerix.server", "http://127.0.0.1:1"); // the server cannot be reached
        ActivityNavigator.startUploadClassStateWithType(item, 2);
        ServerRule.runStartedServices();
        // The stub's address is restored before the feed opens, so every later request, including
        // the retry, reaches the stub server.
        System.setProperty("evlerix.server", server.getBaseUrl());

        final ClassStateFragment f = mainFeed();
        waitFor(() -> rows(f).contains("看看这个") && rows(f).contains("春游录音"));
        assertTrue(texts(row(f, "春游录音")).contains("1人浏览")); // the sender sees who else has it
        View cell = ((ViewGroup) row(f, "春游录音").findViewById(R.id.gridLayout)).getChildAt(0);
        cell.performClick();
        waitFor(() -> VoicePlayer.getInstance().isPlaying());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A 3-second clip after one second of looper time reads 2 S, so the label counts down the
        // seconds left.
        assertEquals("2 S", ((TextView) cell.findViewById(R.id.time)).getText().toString());

        row(f, "春游录音").findViewById(R.id.redirect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_friend_layout).performClick();
        ShareItem shared = (ShareItem) shadowOf(f.getActivity()).getNextStartedActivity().getSerializableExtra("share_item");
        // Sharing to a friend starts an activity whose ShareItem holds the state text followed by
        // a share link ending in the state's msgId.
        assertEquals("春游录音 http://backend.example/share/state/" + trip.msgId, shared.shareContent);
        row(f, "春游录音").findViewById(R.id.redirect).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Under Robolectric the share target is not installed, so the app shows a toast and closes
        // the sheet.
        sheet.findViewById(R.id.share_wechat_layout).performClick();
        assertTrue(ShadowToast.showedToast("未安装微信，无法分享"));
        assertFalse(sheet.isShowing());

        View web = row(f, "看看这个");
        web.findViewById(R.id.web_link_layout).performClick();
        Intent page = shadowOf(f.getActivity()).getNextStartedActivity();
        // The link cell opens a page whose AttachmentItem carries the attachment's link.
        assertEquals("http://www.example/n.html", ((AttachmentItem) page.getSerializableExtra("AttachmentItem")).link);
        web.findViewById(R.id.user_avatar).performClick();
        // Tapping the avatar opens the poster's page, identified by the user_id extra.
        assertEquals("10002", shadowOf(f.getActivity()).getNextStartedActivity().getStringExtra("user_id"));
        web.findViewById(R.id.content).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 复制
        ClipboardManager clip = (ClipboardManager) f.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy action puts the content and the link, separated by a space, on the clipboard.
        assertEquals("看看这个 http://www.example/n.html", clip.getText().toString());

        // The upload that failed against the unreachable address stays in the feed as a row with
        // an error status.
        TextView retry = (TextView) row(f, "补发的通知").findViewById(R.id.publish_message_status);
        assertEquals("发布异常，请点击重试", retry.getText().toString());
        retry.performClick();
        // The retry tap starts a service, which runStartedServices then runs against the restored
        // server address.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        ServerRule.runStartedServices();
        waitFor(() -> rows(f).contains("补发的通知") && !rows(f).contains("发布异常"));
        // After a successful republish the pending queue is empty and the post is the last status
        // in the store.
        assertTrue(ClassStateUploader.getPendingUploads().isEmpty());
        assertEquals("补发的通知", server.getStore().statuses.get(server.getStore().statuses.size() - 1).content);
    }
}
