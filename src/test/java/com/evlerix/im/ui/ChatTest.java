package com.evlerix.im.ui;

import static com.evlerix.im.ServerRule.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.ServerRule;
import com.evlerix.im.api.AccountApi;
import com.evlerix.im.api.ChatRoomApi;
import com.evlerix.im.base.App;
import com.evlerix.im.data.NoticeStore;
import com.evlerix.im.fragment.RecentFragment;
import com.evlerix.im.imservice.SchoolMessageAsyncTask;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.ChatRoom;
import com.evlerix.im.task.ChatRoomUsersTask;
import com.evlerix.im.manager.ConnectionManager;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.IMMessage;
import com.evlerix.im.model.User;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.ImageSizeUtils;
import com.evlerix.im.util.UserPrefs;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

/** Main screen, recent list and chat page: parent 10003 in the app, parent 10002 on prosody. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Gives each test its server side: server.getStore() holds the classes, media bytes and chat
     * schedules that the app's requests write, and server.get() reaches the XMPP accounts.
     */
    @Rule
    public final ServerRule server = new ServerRule();
    /**
     * The other party of every chat. Packet collectors made on it see what the app sends.
     */
    private XMPPConnection peer;
    /**
     * Every controller opened through openMain, kept so that stop can destroy them.
     */
    private final ArrayList<ActivityController<MainActivity>> mains = new ArrayList<ActivityController<MainActivity>>();

    @Before
    public void login() throws Exception {
        // The port comes from EVLERIX_XMPP_PORT, falling back to 5222. A non-numeric value makes
        // parseInt throw before any login happens.
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1",
                Integer.parseInt(System.getenv().getOrDefault("EVLERIX_XMPP_PORT", "5222")), "evlerix.local");
        // With TLS disabled, the peer talks to the server over a plain connection.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        peer = new XMPPConnection(config);
        peer.connect();
        // This allows at most four tries, i from 0 to 3, and the fourth failure is rethrown. Each
        // try first fetches a fresh access token over HTTP, and the peer then uses that token as
        // its XMPP password.
        for (int i = 0; !peer.isAuthenticated(); i++) { // other runs may reset the shared prosody passwords
            try {
                AccountApi.login("13800000002", ImageSizeUtils.encode("123456"));
                peer.login("10002", UserPrefs.getAccessToken(), "test");
            } catch (Exception e) {
                if (i == 3) throw e;
            }
        }
        // Clears the peer's HTTP session so that the app's own login that follows does not run on
        // it.
        AccountApi.clearSession();
        loginInApp();
        // Class 20001 with role 1, and contacts 10003 and 10002 under hash "h1", are what later
        // lookups such as ClassDataManager.getUser("20001", "10002") return.
        IMClass imClass = new IMClass();
        imClass.setClassId("20001");
        imClass.setClassName("三年二班");
        imClass.setRoleId(1);
        ArrayList<IMClass> classes = new ArrayList<IMClass>();
        classes.add(imClass);
        ClassDataManager.saveClasses(classes);
        ArrayList<User> users = new ArrayList<User>();
        users.add(user("10003", "张爸爸", 0));
        users.add(user("10002", "李妈妈", 0));
        ClassDataManager.saveContacts("20001", users, "h1");
    }

    /**
     * Retries like the peer login, with at most four tries, until ConnectionManager reports a
     * connection. AccountApi.login must come first, because the XMPP login reads the user id and
     * token it leaves in UserPrefs.
     */
    private static void loginInApp() throws Exception {
        for (int i = 0; !ConnectionManager.getInstance().isConnected(); i++) {
            try {
                AccountApi.login("13800000003", ImageSizeUtils.encode("888888"));
                ConnectionManager.getInstance().login(UserPrefs.getUserId(), UserPrefs.getAccessToken());
            } catch (Exception e) {
                if (i == 3) throw e;
            }
        }
    }

    /** Main screens are destroyed after the test: their tabs' receivers would take later tests' broadcasts. */
    private MainActivity openMain(Intent intent) {
        // setup runs create, start and resume. The controller is kept so that stop can destroy the
        // activity.
        mains.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
        return mains.get(mains.size() - 1).get();
    }

    @After
    public void stop() {
        // Screens are destroyed before the connections are closed.
        for (ActivityController<MainActivity> main : mains) {
            main.destroy();
        }
        peer.disconnect();
        ConnectionManager.disconnect();
    }

    /**
     * Builds a contact of class 20001. Its pinyin is set to the id itself.
     */
    private static User user(String id, String name, int role) {
        User u = new User();
        u.setUserId(id);
        u.setClassId("20001");
        u.setUserName(name);
        u.setNamePinyin(id);
        u.setRoleId(role);
        return u;
    }

    @Test
    public void twoUsersTalkThroughXmpp() throws Exception {
        // The collector is created before anything is sent, so the app's reply cannot arrive
        // unseen.
        PacketCollector inbox = peer.createPacketCollector(new PacketTypeFilter(Message.class));
        final MainActivity main = openMain(new Intent());

        // A chat stanza to the app user that carries class-qualified JIDs in chat_from and
        // chat_to, with msg_type 1.
        Message hello = new Message("10003@evlerix.local", Message.Type.chat);
        hello.setBody("老师您好");
        hello.setProperty("chat_from", "20001_10002@evlerix.local");
        hello.setProperty("chat_to", "20001_10003@evlerix.local");
        hello.setProperty("msg_type", 1);
        // Empties the contacts under hash "h0". That is why the row first shows the raw
        // "20001_10002" instead of a name.
        ClassDataManager.saveContacts("20001", new ArrayList<User>(), "h0"); // the contacts come after the message
        peer.sendPacket(hello);
        ListView recent = (ListView) main.findViewById(R.id.recent_list);
        waitFor(() -> shows(recent, "老师您好") && shows(recent, "20001_10002"));
        // Starting the school sync and running the started services refills the contacts. The row
        // then shows the server's name "李明家长", not the "李妈妈" stored in login.
        ActivityNavigator.startSchoolMessageSync();
        ServerRule.runStartedServices();
        waitFor(() -> shows(recent, "李明家长"));

        // Clicking row 0 only records the start of the chat page. The test takes that intent and
        // builds the activity itself.
        recent.performItemClick(recent.getChildAt(0), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        final ChatPageActivity chat = Robolectric.buildActivity(ChatPageActivity.class, open).setup().get();
        waitFor(() -> shows(chat.findViewById(R.id.chat_list), "老师您好"));

        chat.findViewById(R.id.user_avatar).performClick(); // the peer's row opens the peer's profile
        assertEquals("10002", shadowOf(chat).getNextStartedActivity().getStringExtra("user_id"));

        ((TextView) chat.findViewById(R.id.content_editText)).setText("收到");
        chat.findViewById(R.id.send).performClick();
        Message reply = (Message) inbox.nextResult(5000);
        assertNotNull(reply);
        assertEquals("收到", reply.getBody());
        waitFor(() -> shows(chat.findViewById(R.id.chat_list), "收到"));

        // A long press on row 0 opens the row's dialog. Afterwards both the stored notice and the
        // list row must be gone.
        recent.getOnItemLongClickListener().onItemLongClick(recent, recent.getChildAt(0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 删除该聊天
        waitFor(() -> NoticeStore.getNotices().isEmpty() && !shows(recent, "老师您好"));
    }

    @Test
    public void publicAccountMessageShowsUnderItsNameAndOpensItsScreen() throws Exception {
        // Registers account 50001 on the XMPP side. assertTrue requires setAccount to report
        // success.
        assertTrue(server.get().getXmpp().setAccount("50001", "pa50001"));
        // Reuses the peer's port, so both connections reach the same server.
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", peer.getPort(), "evlerix.local");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection account = new XMPPConnection(config);
        account.connect();
        account.login("50001", "pa50001", "test");
        MainActivity main = openMain(new Intent());

        // The two stanzas carry no chat_from or chat_to. The single row shows "校园通知" with the
        // later body, "周五放假".
        for (String body : new String[]{"春游报名开始了", "周五放假"}) {
            Message news = new Message("10003@evlerix.local", Message.Type.chat);
            news.setBody(body);
            news.setProperty("msg_type", 1);
            account.sendPacket(news);
        }
        ListView recent = (ListView) main.findViewById(R.id.recent_list);
        waitFor(() -> shows(recent, "校园通知") && shows(recent, "周五放假"));
        // The account is closed as soon as both messages have shown up.
        account.disconnect();
        // The row opens PublicPlatformActivity with broad_id 50001, the sending account's name.
        recent.performItemClick(recent.getChildAt(0), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PublicPlatformActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("50001", open.getStringExtra("broad_id"));

        PublicPlatformActivity platform = Robolectric.buildActivity(PublicPlatformActivity.class, open).setup().get();
        // Opening the notice list shows both bodies. Afterwards the first stored notice must have
        // an unread count of 0.
        View notices = openNotices(platform).findViewById(R.id.notice_list);
        assertTrue(shows(notices, "春游报名开始了") && shows(notices, "周五放假"));
        assertEquals(0, NoticeStore.getNotices().get(0).getUnreadCount());
        // After clearing, the toast confirms it, and reopening the notice list must give zero
        // rows.
        platform.findViewById(R.id.clear_messages).performClick();
        waitFor(() -> "已清空消息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) openNotices(platform).findViewById(R.id.notice_list)).getCount());
    }

    /**
     * Clicks open_messages, checks that SystemNoticeActivity was the target, and builds it from
     * the recorded intent.
     */
    private static Activity openNotices(PublicPlatformActivity platform) {
        platform.findViewById(R.id.open_messages).performClick();
        Intent open = shadowOf(platform).getNextStartedActivity();
        assertEquals(SystemNoticeActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(SystemNoticeActivity.class, open).setup().get();
    }

    @Test
    public void mainOpensOnThePositionTabAndBannerFollowsTheConnection() throws Exception {
        // Position 2 must select page 2 of the pager and mark the personal tab as selected.
        Intent intent = new Intent().putExtra("position", 2);
        MainActivity main = openMain(intent);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(main.findViewById(R.id.tab_personal).isSelected());

        // The banner stays hidden while the app's connection is up, and must appear once that
        // connection drops.
        View banner = main.findViewById(R.id.network_error_layout);
        assertEquals(View.GONE, banner.getVisibility());
        ConnectionManager.getInstance().getConnection().disconnect();
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        // A fresh login gives a new token before the XMPP login. reconnect must report true, and
        // the banner hides again.
        AccountApi.login("13800000003", ImageSizeUtils.encode("888888"));
        ConnectionManager.getInstance().login(UserPrefs.getUserId(), UserPrefs.getAccessToken());
        assertTrue(AccountApi.reconnect());
        waitFor(() -> banner.getVisibility() == View.GONE);
    }

    @Test
    public void aClosedMainScreensMessageTabNoLongerListensToTheConnection() throws Exception {
        // Runs a whole lifecycle up to destroy. It does not go through openMain, because stop
        // would destroy it a second time.
        Robolectric.buildActivity(MainActivity.class, new Intent()).setup().pause().stop().destroy();
        // Reads the connection's private "connectionListeners" field by reflection, so the test
        // depends on that field name in Smack. No listener left may be a RecentFragment.
        Collection<?> listeners = ReflectionHelpers.getField(ConnectionManager.getInstance().getConnection(), "connectionListeners");
        for (Object listener : listeners) {
            assertFalse(listener instanceof RecentFragment);
        }
    }

    @Test
    public void classCardOpensNoticePrivateChatAndTheClassRoomWhereMembersTalk() throws Exception {
        // The peer joins class room 20001_0 as "20001_10002". DiscussionHistory with maxStanzas 0
        // asks for no old messages, so only new traffic arrives.
        MultiUserChat room = new MultiUserChat(peer, "20001_0@conference.evlerix.local");
        DiscussionHistory none = new DiscussionHistory();
        none.setMaxStanzas(0);
        room.join("20001_10002", null, none, 5000);
        // Runs the sync service in place, without waiting for it to be started.
        Robolectric.buildIntentService(SchoolMessageAsyncTask.class, new Intent()).handleIntent();
        waitFor(() -> room.getOccupantsCount() == 2); // the sync after login joins the class room
        room.sendMessage("早上好"); // kept before its page is ever opened
        // Position 3 opens the class tab. The test waits until the class card has inflated
        // class_chat.
        MainActivity main = openMain(new Intent().putExtra("position", 3));
        waitFor(() -> main.findViewById(R.id.class_chat) != null);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // the card drops taps within 500 ms of another
        main.findViewById(R.id.class_notice).performClick();
        // The notice tap opens ClassStateActivityOld, and the private-chat tap passes classId
        // 20001. Each tap follows a 600 ms idle so that it is not dropped.
        assertEquals(ClassStateActivityOld.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        main.findViewById(R.id.private_chat).performClick();
        assertEquals("20001", shadowOf(main).getNextStartedActivity().getStringExtra("classId"));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        main.findViewById(R.id.class_chat).performClick();

        // Builds the room's chat page from the intent that the class_chat tap recorded.
        ChatPageActivity chat = Robolectric.buildActivity(ChatPageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> room.getOccupantsCount() == 2);
        ((TextView) chat.findViewById(R.id.content_editText)).setText("大家好");
        chat.findViewById(R.id.send).performClick();
        // nextMessage returns null after 5000 ms. A null ends the loop, and reading its body then
        // fails the test.
        Message got = room.nextMessage(5000);
        while (got != null && !"大家好".equals(got.getBody())) { // the room's subject, the echo of its own
            got = room.nextMessage(5000);
        }
        assertEquals("大家好", got.getBody());
        // The page must show the message kept from before it opened, the peer's answer, and the
        // peer's show name.
        room.sendMessage("欢迎");
        String name = ClassDataManager.getUser("20001", "10002").getShowName(); // as the sync stored it
        waitFor(() -> shows(chat.findViewById(R.id.chat_list), "早上好") && shows(chat.findViewById(R.id.chat_list), "欢迎")
                && shows(chat.findViewById(R.id.chat_list), name));
    }

    @Test
    public void pictureVoiceAndVideoGoToTheMediaStoreAndToThePeer() throws Exception {
        PacketCollector inbox = peer.createPacketCollector(new PacketTypeFilter(Message.class));
        // Opens a private chat page directly with the stored peer as the "user" extra.
        ChatPageActivity chat = Robolectric.buildActivity(ChatPageActivity.class,
                new Intent().putExtra("user", ClassDataManager.getUser("20001", "10002"))).setup().get();
        // The file helpers write short text bytes, so the media store comparison checks exact
        // bytes rather than real media.
        File picture = file("a.jpg", "JPEG");
        // The image button starts a picker. Its result is handed back with one path under
        // EXTRA_PATHS and must reach the peer as msg_type 2.
        chat.findViewById(R.id.chat_image).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(PicturePickActivity.EXTRA_PATHS, new String[] { picture.getPath() }));
        assertSent(inbox, 2, picture);

        // The voice button must show a dialog. A recording sent with duration 2 reaches the peer
        // as msg_type 5, with duration 2 in its JSON.
        chat.findViewById(R.id.chat_voice).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        File voice = file("b.amr", "AMR"); // the recorder's result: the recording device is a stand-in
        RecordCallbacks.getStateCallback().onRecordSent(voice.getPath(), 2);
        assertEquals(2, assertSent(inbox, 5, voice).getInt("duration"));
        File video = file("c.mp4", "MP4");
        // A finished video with the picture as thumbnail and duration 3 goes out as msg_type 6.
        // Its thumb must be an uploaded media URL under the same prefix that assertSent strips.
        RecordCallbacks.getStateCallback().onRecordFinished(video.getPath(), picture.getPath(), 3);
        JSONObject sent = assertSent(inbox, 6, video);
        assertEquals(3, sent.getInt("duration"));
        assertTrue(sent.getString("thumb").startsWith("http://img.cdn.example/"));
    }

    @Test
    public void olderMessagesGoAboveTheFirstOneSentEachUnderItsTime() throws Exception {
        ChatPageActivity chat = Robolectric.buildActivity(ChatPageActivity.class,
                new Intent().putExtra("user", ClassDataManager.getUser("20001", "10002"))).setup().get();
        // Sends only once the title contains "(", meaning the page has finished loading.
        waitFor(() -> ((TextView) chat.findViewById(R.id.title)).getText().toString().contains("(")); // none stored
        ((TextView) chat.findViewById(R.id.content_editText)).setText("收到");
        chat.findViewById(R.id.send).performClick();
        // This history message is one hour (3,600,000 ms) older than the one just sent.
        IMMessage older = new IMMessage();
        older.setContent("老师您好");
        older.setMsgTime(System.currentTimeMillis() - 3600000);
        older.setUser(ClassDataManager.getUser("20001", "10002"));
        ArrayList<IMMessage> history = new ArrayList<IMMessage>();
        history.add(older);
        // Hands the history to the page directly, with null as the first argument.
        chat.onHistoryLoaded(null, history);
        StringBuilder rows = new StringBuilder();
        // Each non-message adapter item counts as a time row. The older message goes on top, and
        // each message sits under its own time row, giving "[time]老师您好[time]收到".
        for (int i = 0; i < chat.adapter.getCount(); i++) {
            Object item = chat.adapter.getItem(i);
            rows.append(item instanceof IMMessage ? ((IMMessage) item).getContent() : "[time]");
        }
        assertEquals("[time]老师您好[time]收到", rows.toString());
    }

    private File file(String name, String text) throws Exception {
        // Writes into the app's cache directory. A second call with the same name overwrites the
        // file.
        File f = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    /** The next message the peer gets: of that type, its media the file's bytes in the media store. */
    private JSONObject assertSent(PacketCollector inbox, int type, File file) throws Exception {
        // A one-element array lets the lambda keep what it polled. The got[0] != null check stops
        // a second poll once a message is found.
        Message[] got = new Message[1];
        waitFor(() -> got[0] != null || (got[0] = (Message) inbox.pollResult()) != null);
        // getProperty returns an Object, so the property must come back as an Integer equal to
        // type.
        assertEquals(type, got[0].getProperty("msg_type"));
        // The body is JSON. The URL's path after the media host prefix is the key into the
        // server's media store, whose bytes must equal the file's.
        JSONObject media = new JSONObject(got[0].getBody());
        assertArrayEquals(Files.readAllBytes(file.toPath()), server.getStore().media.get(
                media.getString("url").substring("http://img.cdn.example".length())));
        return media;
    }

    @Test
    public void teacherSeesHisChatHoursAndTheGuideGoesOnATap() throws Exception {
        // Logs in as teacher 10001. Loading classes makes the app treat the user as a teacher.
        AccountApi.login("13800000001", ImageSizeUtils.encode("123456"));
        ClassDataManager.loadClasses(); // a teacher's classes make the app a teacher's
        // With the switch on, days "1:3:5" must render as "周一、周三、周五", and the hours as "08:00 —
        // 17:00".
        server.getStore().chatSchedules.put("10001", new JSONObject().put("is_chat_switch_on", "1")
                .put("allow_to_chat_week", "1:3:5").put("start_chat_time", "08:00").put("end_chat_time", "17:00"));
        MainActivity main = openMain(new Intent());
        waitFor(() -> shows(main.findViewById(R.id.chat_time_layout), "周一、周三、周五"));
        assertTrue(shows(main.findViewById(R.id.chat_show_line), "08:00 — 17:00"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.chat_time_layout).getVisibility());

        // One tap on the guide image hides the guide and stores recent_guide as true.
        main.findViewById(R.id.guide_image).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.guide_view).getVisibility());
        assertTrue(UserPrefs.getBooleanPref("recent_guide"));
    }

    @Test
    public void teacherSetsHisChatHours() throws Exception {
        AccountApi.login("13800000001", ImageSizeUtils.encode("123456"));
        ClassDataManager.loadClasses();
        MainActivity main = openMain(new Intent());
        // With no schedule stored, the main screen shows the closed banner. Tapping it opens
        // ChatSettingActivity.
        waitFor(() -> shows(main.findViewById(R.id.chat_time_close_layout), "您的咨询时间已关闭，点击开启"));
        main.findViewById(R.id.chat_time_close_layout).performClick();
        ActivityController<ChatSettingActivity> controller = Robolectric.buildActivity(ChatSettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ChatSettingActivity setting = controller.get();
        // Taps wait until the setting screen has loaded the schedule into its schedule field.
        waitFor(() -> setting.schedule != null);

        // The switch is turned on, and week children 1 and 3 are tapped. From a schedule with no
        // days, they must save as "2:4", so child i stands for day i + 1.
        setting.findViewById(R.id.chat_switch_layout).performClick();
        ViewGroup week = (ViewGroup) setting.findViewById(R.id.week_layout);
        week.getChildAt(1).performClick();
        week.getChildAt(3).performClick();
        ((TextView) setting.findViewById(R.id.start_time)).setText("09:00");
        ((TextView) setting.findViewById(R.id.end_time)).setText("18:00");
        // btn_right saves and finishes. The controller is destroyed before the store is read.
        setting.findViewById(R.id.btn_right).performClick();
        waitFor(setting::isFinishing);
        controller.destroy();
        JSONObject saved = server.getStore().chatSchedules.get("10001");
        assertEquals("1 2:4 09:00 18:00", saved.getString("is_chat_switch_on") + " " + saved.getString("allow_to_chat_week")
                + " " + saved.getString("start_chat_time") + " " + saved.getString("end_chat_time"));
        // The main screen picks up the new schedule ("周二、周四", 09:00 — 18:00) and hides the closed
        // banner.
        waitFor(() -> shows(main.findViewById(R.id.chat_time_layout), "周二、周四"));
        assertTrue(shows(main.findViewById(R.id.chat_show_line), "09:00 — 18:00"));
        assertEquals(View.GONE, main.findViewById(R.id.chat_time_close_layout).getVisibility());
    }

    @Test
    public void roomMembersComeFromTheServerAndRoomZeroIsTheClass() throws Exception {
        ArrayList<String> with = new ArrayList<String>();
        with.add("10002");
        // Removing 10003 lets the check pass whether or not the server also lists the creator.
        // Room "0" must list the whole class, "10002,10003".
        ChatRoom created = ChatRoomApi.createRoom("20001", with);
        assertEquals("10002", ids(membersOf(created.getRoomId())).replace("10003", "").replace(",", ""));
        assertEquals("10002,10003", ids(membersOf("0")));
    }

    @Test
    public void aStoredRoomWithoutMembersOfflineListsOnlyMe() throws Exception {
        ChatRoom stored = new ChatRoom();
        stored.setClassId("20001");
        stored.setRoomId("30099");
        // Stores a room with no member list. Clearing the active network makes the task work
        // offline, so the only member listed is the app user 10003.
        ClassDataManager.saveChatRoom(stored);
        shadowOf((ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertEquals("10003", ids(membersOf("30099")));
    }

    /**
     * Runs ChatRoomUsersTask for a room of class 20001 and returns the first list that its
     * callback delivers.
     */
    private static ArrayList<User> membersOf(String roomId) throws Exception {
        ChatRoom room = new ChatRoom();
        room.setClassId("20001");
        room.setRoomId(roomId);
        final ArrayList<ArrayList<User>> got = new ArrayList<ArrayList<User>>();
        ChatRoomUsersTask task = new ChatRoomUsersTask(room);
        task.setCallback((r, users) -> got.add(users));
        task.execute();
        waitFor(() -> !got.isEmpty());
        return got.get(0);
    }

    /**
     * Sorts the ids and joins them with commas, so the order does not matter. An empty list gives
     * "".
     */
    private static String ids(ArrayList<User> users) {
        ArrayList<String> ids = new ArrayList<String>();
        for (User u : users) {
            ids.add(u.getUserId());
        }
        java.util.Collections.sort(ids);
        return android.text.TextUtils.join(",", ids);
    }

    /**
     * Searches depth first: a TextView containing the text matches, and so does any descendant of
     * a ViewGroup. For a ListView, only rows that are laid out are searched.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
