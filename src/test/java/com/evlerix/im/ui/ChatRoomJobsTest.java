/*
 * Runs the chat screens under Robolectric against ServerRule's stub server. It covers sharing into
 * a picked contact, creating rooms and inviting members, group info (mute, notice, notifications,
 * clearing history), user info, per-chat settings and following public accounts. Each test first
 * logs in and syncs classes and contacts through login(), then builds screens from Intents.
 * Results are read both from the views and from server.getStore(), which holds rooms, gagged
 * members and public accounts as JSON. Background loads are awaited with ServerRule.waitFor.
 */
package com.evlerix.im.ui;

import static com.evlerix.im.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.adapter.ContactsAdapter;
import com.evlerix.im.ServerRule;
import com.evlerix.im.api.AccountApi;
import com.evlerix.im.api.ChatRoomApi;
import com.evlerix.im.api.ChatRoomFetcher;
import com.evlerix.im.data.NoticeStore;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.BroadUser;
import com.evlerix.im.model.ChatRoom;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.IMMessage;
import com.evlerix.im.model.Notice;
import com.evlerix.im.model.ShareItem;
import com.evlerix.im.model.User;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.util.ImageSizeUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** New chats, chat rooms, group info, user info, public accounts. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomJobsTest {
    /**
     * Gives each test the stub server, whose store is read directly in the asserts.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void pickedContactGetsTheSharedText() throws Exception {
        login("13800000001");
        ShareItem item = new ShareItem();
        item.shareType = ShareItem.TYPE_TEXT;
        item.shareContent = "明天春游";
        ArrayList<Runnable> held = new ArrayList<Runnable>();
        // With held::add as the executor, AsyncTasks are queued instead of run, so the class load
        // stays pending while the search is typed.
        ShadowPausedAsyncTask.overrideExecutor(held::add); // the class load waits
        CreateNewChatActivity screen = Robolectric.buildActivity(CreateNewChatActivity.class,
                new Intent().putExtra("share_item", item)).setup().get();
        screen.searchInput.setText("l"); // typed before the classes are there
        // Restores the default executor before the held tasks run, so any task they start is not
        // held as well.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
        waitFor(() -> screen.adapter != null);
        screen.searchInput.setText("lmj");
        // Search text typed after the load must still filter: "lmj" leaves exactly one child in
        // the first group.
        assertEquals(1, screen.adapter.getChildrenCount(0));
        // Clicks list position 1, then confirms the dialog that follows; this sends the share and
        // opens the chat.
        screen.listView.performItemClick(null, 1, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper so that the chat start is recorded.
        ShadowLooper.idleMainLooper();

        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals("10002", ((User) chat.getSerializableExtra("user")).getUserId());
        assertTrue(chat.hasExtra("share_item"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutAClassThePickerOffersJoinAndCreate() throws Exception {
        // Removes every class from the server, so the user has none after the sync.
        server.getStore().classes.clear();
        login("13800000002");
        CreateNewChatActivity screen = Robolectric.buildActivity(CreateNewChatActivity.class).setup().get();
        waitFor(() -> screen.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.join_class).performClick();
        assertEquals(ClassCreateSearchByClassidActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void teacherCreatesARoomThenInvitesAnother() throws Exception {
        login("13800000001");
        CreateChatRoomActivity create = Robolectric.buildActivity(CreateChatRoomActivity.class).setup().get();
        pick(create, "10002");
        Intent chat = waitForStart(create);
        ChatRoom room = (ChatRoom) chat.getSerializableExtra("room");
        // The stored member array lists the creator 10001 first, then the picked member.
        assertEquals("[\"10001\",\"10002\"]", server.getStore().rooms.get(room.getRoomId()).optString("users"));

        InviteUserActivity invite = Robolectric.buildActivity(InviteUserActivity.class,
                new Intent().putExtra("room", room)).setup().get();
        pick(invite, "10003");
        // The invite screen finishes only after the server accepts the new member.
        waitFor(invite::isFinishing);
        assertEquals("[\"10001\",\"10002\",\"10003\"]", server.getStore().rooms.get(room.getRoomId()).optString("users"));
        // The server keeps members as a JSON array, while the room handed back in the result holds
        // them as a comma-joined string.
        assertEquals("10001,10002,10003", ((ChatRoom) shadowOf(invite).getResultIntent()
                .getSerializableExtra("room")).getUserList());
    }

    @Test
    public void inviteOffersWhoeverIsNotInTheRoomByTheWholeId() throws Exception {
        login("13800000001");
        User newcomer = new User();
        newcomer.setUserId("1000"); // a part of 10001
        newcomer.setClassId("20001");
        newcomer.setUserName("王芳家长");
        newcomer.setNamePinyin("wf");
        ClassDataManager.saveUser(newcomer);
        ArrayList<String> ids = new ArrayList<String>();
        ids.add("10002");
        InviteUserActivity invite = Robolectric.buildActivity(InviteUserActivity.class,
                new Intent().putExtra("room", ChatRoomApi.createRoom("20001", ids))).setup().get();
        waitFor(() -> invite.adapter != null);
        // 10001 (the creator) and 10002 are in the room, so only 1000 and 10003 are offered.
        // offered sorts the ids so that list order does not matter.
        assertEquals("1000,10003", offered(invite.adapter));
        // the same list without check boxes, which has no class to make a card of
        assertEquals("1000,10003", offered(new ContactsAdapter(invite, invite.contacts, ",10001,10002,", false)));
    }

    private static String offered(ContactsAdapter adapter) {
        ArrayList<String> ids = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only enabled User rows count; other rows, and users shown disabled, are skipped.
            if (adapter.getItem(i) instanceof User && adapter.isEnabled(i)) {
                ids.add(((User) adapter.getItem(i)).getUserId());
            }
        }
        java.util.Collections.sort(ids);
        return android.text.TextUtils.join(",", ids);
    }

    @Test
    public void teacherMutesSetsNoticeSilencesAndClearsARoom() throws Exception {
        login("13800000001");
        ArrayList<String> ids = new ArrayList<String>();
        ids.add("10002");
        String roomId = ChatRoomApi.createRoom("20001", ids).getRoomId();
        ClassGroupInfoActivity info = Robolectric.buildActivity(ClassGroupInfoActivity.class,
                new Intent().putExtra("class_id", "20001").putExtra("room_id", roomId)).setup().get();
        // Two members are shown: the creator and 10002.
        waitFor(() -> info.memberLayout.getChildCount() == 2);

        // In edit mode, tapping the second member's icon mutes that member, which the server
        // records as "class/user".
        info.editButton.performClick();
        info.memberLayout.getChildAt(1).findViewById(R.id.icon).performClick();
        waitFor(() -> server.getStore().gagged.contains("20001/10002"));

        info.findViewById(R.id.notice_layout).performClick();
        submitNotice("明天带水彩笔");
        waitFor(() -> "明天带水彩笔".equals(info.noticeText.getText().toString()));
        assertEquals("明天带水彩笔", server.getStore().rooms.get(roomId).optString("notice"));
        info.findViewById(R.id.notice_layout).performClick();
        submitNotice("");
        // An empty notice is rejected with a toast, so the server notice stays as it was.
        assertEquals("公告内容不能为空", ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.notify_layout).performClick();
        // The current user joins the room's quiet array, and the room handed back reports
        // notifications off.
        waitFor(() -> server.getStore().rooms.get(roomId).optJSONArray("quiet").length() == 1);
        waitFor(() -> !((ChatRoom) shadowOf(info).getResultIntent().getSerializableExtra("room")).isNotify());

        Notice row = new Notice();
        // A recent-list row addressed to this room's conference JID, built as class_room@domain,
        // gives clearing history a row to remove.
        row.setFrom("20001_" + roomId + "@conference.evlerix.local");
        row.setNoticeType(IMMessage.CHAT_TYPE_ROOM);
        NoticeStore.saveNotice(row);
        info.findViewById(R.id.clear_history).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "已成功删除记录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(NoticeStore.getNotices().isEmpty()); // the room's row leaves the recent list
    }

    @Test
    public void userInfoOpensTheChat() throws Exception {
        login("13800000001");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("class_id", "20001").putExtra("user_id", "10002")).setup().get();
        // The name shown comes from the contacts that login() synced.
        assertEquals("李明家长", ((TextView) info.findViewById(R.id.name)).getText().toString());
        info.findViewById(R.id.send_message).performClick();
        assertEquals("10002", ((User) shadowOf(info).getNextStartedActivity().getSerializableExtra("user")).getUserId());
    }

    @Test
    public void chatPagesOpenGroupInfoAndChatSettingsWhoseChangesStay() throws Exception {
        login("13800000001");
        ArrayList<String> ids = new ArrayList<String>();
        ids.add("10002");
        ChatPageActivity chat = Robolectric.buildActivity(ChatPageActivity.class,
                new Intent().putExtra("room", ChatRoomApi.createRoom("20001", ids))).setup().get();
        ClassGroupInfoActivity info = openFromTitle(chat, ClassGroupInfoActivity.class);
        waitFor(() -> info.editButton.getVisibility() == View.VISIBLE); // a teacher's room info is loaded
        info.findViewById(R.id.invite).performClick();
        assertEquals(InviteUserActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        info.findViewById(R.id.notice_layout).performClick();
        submitNotice("明天带水彩笔");
        waitFor(() -> "明天带水彩笔".equals(info.noticeText.getText().toString()));
        info.onBackPressed();
        // Robolectric does not pass results between activities built separately, so the info
        // screen's result is handed to the chat page by hand.
        shadowOf(chat).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertEquals("明天带水彩笔", chat.room.getNotice());
        // Reopening shows the notice from the chat page's updated room, without waiting for the
        // server.
        ClassGroupInfoActivity again = openFromTitle(chat, ClassGroupInfoActivity.class);
        waitFor(() -> "明天带水彩笔".equals(again.noticeText.getText().toString()));

        // A chat page given a user instead of a room is a one-to-one chat, and its title entry
        // opens UserChatSettingActivity.
        Intent withUser = new Intent().putExtra("user", ClassDataManager.getUser("20001", "10002"));
        UserChatSettingActivity setting = openFromTitle(
                Robolectric.buildActivity(ChatPageActivity.class, withUser).setup().get(), UserChatSettingActivity.class);
        setting.findViewById(R.id.notify_layout).performClick();
        waitFor(() -> shadowOf(setting).getResultCode() == Activity.RESULT_OK);
        // A one-to-one chat's settings are stored under the id "chat-<class>-<user>", and quiet
        // holds the user who silenced it.
        assertEquals("[\"10001\"]", server.getStore().rooms.get("chat-20001-10002").optString("quiet"));
        UserChatSettingActivity reopened = openFromTitle(
                Robolectric.buildActivity(ChatPageActivity.class, withUser).setup().get(), UserChatSettingActivity.class);
        // The reopened screen reads the silenced state back.
        assertTrue(!reopened.notifyOn);
    }

    @Test
    public void parentFollowsAndUnfollowsAPublicAccount() throws Exception {
        login("13800000002");
        PublicPlatformActivity screen = openPlatform();
        waitFor(() -> "校园通知".equals(screen.nameText.getText().toString()));
        screen.followButton.performClick();
        waitFor(() -> "取消关注".equals(screen.followButton.getText().toString()));
        // Following adds the user to the account's followers on the server, and unfollowing
        // removes the user again.
        assertEquals("[\"10002\"]", server.getStore().paccounts.get("50001").optString("followers"));
        screen.followButton.performClick();
        waitFor(() -> "关注".equals(screen.followButton.getText().toString()));
        assertEquals("[]", server.getStore().paccounts.get("50001").optString("followers"));
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        // The local platform record is updated as well as the server's.
        assertEquals(0, ClassDataManager.getPlatform("50001").getIsAttention());
    }

    @Test
    public void followingAnAccountTheServerAlreadyHasCountsAsFollowed() throws Exception {
        login("13800000002");
        // The server already lists the user as a follower, while the local record says not
        // following.
        server.getStore().paccounts.get("50001").getJSONArray("followers").put("10002");
        BroadUser stale = new BroadUser();
        stale.setBroadId("50001");
        stale.setIsAttention(0);
        ClassDataManager.savePlatform(stale);
        PublicPlatformActivity screen = openPlatform();
        waitFor(() -> "校园通知".equals(screen.nameText.getText().toString()));
        // The screen starts from the local record, so it first offers to follow.
        assertEquals("关注", screen.followButton.getText().toString());
        screen.followButton.performClick();
        waitFor(() -> "取消关注".equals(screen.followButton.getText().toString()));
        // Following an account the server already has still ends with the local record set to 1.
        assertEquals(1, ClassDataManager.getPlatform("50001").getIsAttention());
    }

    private PublicPlatformActivity openPlatform() {
        return Robolectric.buildActivity(PublicPlatformActivity.class,
                new Intent().putExtra("broad_id", "50001")).setup().get();
    }

    /** Logs in and syncs the classes and their contacts as the app does after login. */
    private static void login(String phone) throws Exception {
        assertEquals(ErrorCode.SUCCESS, AccountApi.login(phone, ImageSizeUtils.encode("123456")));
        // loadClasses returns the synced classes, and each one's contacts are then fetched.
        for (IMClass c : ClassDataManager.loadClasses()) {
            ChatRoomFetcher.refreshContacts(c.getClassId(), null);
        }
    }

    /** Taps the member with that id in the picker, then the confirm button. */
    private static void pick(InviteUserActivity screen, String userId) throws Exception {
        waitFor(() -> screen.adapter != null);
        ListView list = screen.listView;
        // Every row whose user id matches is clicked; btn_right then confirms the choice.
        for (int i = 0; i < screen.adapter.getCount(); i++) {
            Object item = screen.adapter.getItem(i);
            if (item instanceof User && userId.equals(((User) item).getUserId())) {
                list.performItemClick(null, i, 0);
            }
        }
        screen.findViewById(R.id.btn_right).performClick();
    }

    private static void submitNotice(String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The notice dialog's text field is the first child of input_layout.
        LinearLayout box = (LinearLayout) dialog.findViewById(R.id.input_layout);
        ((EditText) box.getChildAt(0)).setText(text);
        dialog.findViewById(R.id.ok).performClick();
    }

    /** Taps the chat page's title-bar entry and starts the screen it opens for result 103. */
    private static <T extends Activity> T openFromTitle(ChatPageActivity chat, Class<T> screen) {
        chat.findViewById(R.id.btn_right).performClick();
        ShadowActivity.IntentForResult open = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(103, open.requestCode);
        assertEquals(screen.getName(), open.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, open.intent).setup().get();
    }

    private static Intent waitForStart(Activity screen) throws Exception {
        Intent[] next = new Intent[1];
        // The intent is stored inside the lambda because getNextStartedActivity hands it out only
        // once.
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }
}
