package com.evlerix.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.api.AccountApi;
import com.evlerix.im.api.ChatRoomApi;
import com.evlerix.im.data.NoticeStore;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.ChatRoom;
import com.evlerix.im.task.ChatRoomUsersTask;
import com.evlerix.im.manager.ConnectionManager;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.User;
import com.evlerix.im.util.ImageSizeUtils;
import com.evlerix.im.util.UserPrefs;
import com.evlerix.stubserver.StubServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Main screen, recent list and chat page: parent 10003 in the app, parent 10002 on prosody. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private StubServer server;
    private XMPPConnection peer;

    @Before
    public void login() throws Exception {
        server = StubServer.start(0);
        System.setProperty("evlerix.server", server.getBaseUrl());
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1",
                Integer.parseInt(System.getenv().getOrDefault("EVLERIX_XMPP_PORT", "5222")), "evlerix.local");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        peer = new XMPPConnection(config);
        peer.connect();
        for (int i = 0; !peer.isAuthenticated(); i++) { // other runs may reset the shared prosody passwords
            try {
                AccountApi.login("13800000002", ImageSizeUtils.encode("123456"));
                peer.login("10002", UserPrefs.getAccessToken(), "test");
            } catch (Exception e) {
                if (i == 3) throw e;
            }
        }
        AccountApi.clearSession();
        loginInApp();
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

    @After
    public void stop() {
        peer.disconnect();
        ConnectionManager.disconnect();
        System.clearProperty("evlerix.server");
        server.stop();
    }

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
        PacketCollector inbox = peer.createPacketCollector(new PacketTypeFilter(Message.class));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Message hello = new Message("10003@evlerix.local", Message.Type.chat);
        hello.setBody("老师您好");
        hello.setProperty("chat_from", "20001_10002@evlerix.local");
        hello.setProperty("chat_to", "20001_10003@evlerix.local");
        hello.setProperty("msg_type", 1);
        peer.sendPacket(hello);
        waitFor(() -> shows(main.findViewById(R.id.recent_list), "老师您好"));

        ListView recent = (ListView) main.findViewById(R.id.recent_list);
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

        recent.getOnItemLongClickListener().onItemLongClick(recent, recent.getChildAt(0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 删除该聊天
        waitFor(() -> NoticeStore.getNotices().isEmpty() && !shows(recent, "老师您好"));
    }

    @Test
    public void mainOpensOnThePositionTabAndBannerFollowsTheConnection() throws Exception {
        Intent intent = new Intent().putExtra("position", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(main.findViewById(R.id.tab_personal).isSelected());

        View banner = main.findViewById(R.id.network_error_layout);
        assertEquals(View.GONE, banner.getVisibility());
        ConnectionManager.getInstance().getConnection().disconnect();
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        AccountApi.login("13800000003", ImageSizeUtils.encode("888888"));
        ConnectionManager.getInstance().login(UserPrefs.getUserId(), UserPrefs.getAccessToken());
        assertTrue(AccountApi.reconnect());
        waitFor(() -> banner.getVisibility() == View.GONE);
    }

    @Test
    public void roomMembersComeFromTheServerAndRoomZeroIsTheClass() throws Exception {
        ArrayList<String> with = new ArrayList<String>();
        with.add("10002");
        ChatRoom created = ChatRoomApi.createRoom("20001", with);
        assertEquals("10002", ids(membersOf(created.getRoomId())).replace("10003", "").replace(",", ""));
        assertEquals("10002,10003", ids(membersOf("0")));
    }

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

    private static String ids(ArrayList<User> users) {
        ArrayList<String> ids = new ArrayList<String>();
        for (User u : users) {
            ids.add(u.getUserId());
        }
        java.util.Collections.sort(ids);
        return android.text.TextUtils.join(",", ids);
    }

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

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 50 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }
}
