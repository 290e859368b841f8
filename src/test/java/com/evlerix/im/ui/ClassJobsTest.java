/*
 * Walks the class workflows through real activities and the server store behind ServerRule:
 * creating a class, searching for and asking to join one, acceptance and sync, scanning a class
 * link, settings with the QR code, renaming a child, sharing, and inviting phone contacts. Each
 * test logs in through AccountApi as the teacher or a parent. It builds the next screen from the
 * intent that shadowOf recorded, since Robolectric launches nothing by itself. waitFor and
 * waitForDialog poll until the asynchronous requests answer. Results are checked in the store, in
 * ClassDataManager's stored data or in what the screens show.
 */
package com.evlerix.im.ui;

import static com.evlerix.im.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.ServerRule;
import com.evlerix.im.api.AccountApi;
import com.evlerix.im.api.ClassApi;
import com.evlerix.im.imservice.SchoolMessageAsyncTask;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.User;
import com.evlerix.im.sdk.api.ApiConstants;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.util.ApiRequester;
import com.evlerix.im.util.ImageSizeUtils;
import com.evlerix.im.zxing.EncodeActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Create, find and join a class, its QR code and scanned link, its settings, members, invites and sync. */
@RunWith(RobolectricTestRunner.class)
public class ClassJobsTest {
    /**
     * Supplies the server store (classes, invited phones) that the assertions read.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void teacherCreatesAClassAndIsLedToInviteIntoIt() throws Exception {
        login("13800000001", "123456");
        CreateClassActivity screen = Robolectric.buildActivity(CreateClassActivity.class).setup().get();
        // After submit, the first dialog that is not a progress dialog is confirmed. Idling the
        // main looper lets the posted navigation run.
        screen.nameInput.setText("三年二班");
        screen.findViewById(R.id.submit).performClick();
        waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The next screen carries the new class_id with isInviteContacts true. The store records
        // the name and creator 10001, and a sync service has been started.
        Intent main = shadowOf(screen).getNextStartedActivity();
        String classId = main.getStringExtra("class_id");
        assertTrue(main.getBooleanExtra("isInviteContacts", false));
        assertEquals("三年二班", server.getStore().classes.get(classId).className);
        assertEquals("10001", server.getStore().classes.get(classId).creatorId);
        assertEquals(SchoolMessageAsyncTask.class.getName(),
                shadowOf(screen).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aParentOnlyAccountCannotCreateAClass() throws Exception {
        login("13800000002", "123456");
        CreateClassActivity screen = Robolectric.buildActivity(CreateClassActivity.class).setup().get();
        screen.nameInput.setText("家长班");
        screen.findViewById(R.id.submit).performClick();
        waitForDialog();
        // The failure dialog's title must be "创建失败", and the store still holds only its one seeded
        // class.
        assertEquals("创建失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(1, server.getStore().classes.size());
    }

    @Test
    public void parentFindsAClassAsksToJoinAndAfterAcceptanceIsAMember() throws Exception {
        login("13800000001", "123456");
        HashMap<String, String> create = new HashMap<String, String>();
        create.put("class_name", "四年一班");
        // The class is created through a raw request, and its id is read from data.class_id.
        String classId = new JSONObject(ApiRequester.request(ApiConstants.CLASS_CREATE_URL, create))
                .getJSONObject("data").getString("class_id");

        login("13800000002", "123456");
        ClassCreateSearchByClassidActivity search = Robolectric
                .buildActivity(ClassCreateSearchByClassidActivity.class).setup().get();
        search.classIdEdit.setText(classId);
        search.findViewById(R.id.search).performClick();
        // Searching by id must give exactly one row. Clicking that row's view starts the join
        // screen with the same classId.
        waitFor(() -> search.adapter.getCount() == 1);
        search.adapter.getView(0, null, search.listView).performClick();
        Intent apply = shadowOf(search).getNextStartedActivity();
        assertEquals(classId, apply.getStringExtra("classId"));

        ClassCreateApplyJoinActivity join = Robolectric
                .buildActivity(ClassCreateApplyJoinActivity.class, apply).setup().get();
        join.nameInput.setText("小红");
        // Picks option 0 in the choice dialog before submitting. After submitting, 10002 must
        // still not be a member.
        join.findViewById(R.id.option_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        join.findViewById(R.id.submit).performClick();
        waitForDialog();
        assertNull(server.getStore().classes.get(classId).member("10002"));

        login("13800000001", "123456");
        // Only after the teacher accepts does a full sync (SYNC_ALL) bring the class to the
        // parent.
        ClassApi.acceptJoinRequest(classId, "10002", true);
        login("13800000002", "123456");
        Robolectric.buildIntentService(SchoolMessageAsyncTask.class,
                new Intent().putExtra("sync_type_key", SchoolMessageAsyncTask.SYNC_ALL)).handleIntent();
        ContactsListActivity members = Robolectric.buildActivity(ContactsListActivity.class,
                new Intent().putExtra("IMClass", ClassDataManager.getIMClass(classId))).setup().get();
        // The member list shows the parent first as "我自己", then teacher 10001.
        waitFor(() -> members.contacts.getUsers().size() == 2);
        assertEquals("我自己", members.contacts.getUsers().get(0).getShowName());
        assertEquals("10001", members.contacts.getUsers().get(1).getUserId());
    }

    @Test
    public void aScannedClassLinkLeadsToTheJoinScreenWithItsKey() throws Exception {
        login("13800000001", "123456");
        String link = ClassApi.getMixUrl("20001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("position", 1)).setup().get();
        // ViewPager fragments are found by the tag "android:switcher:<pager id>:<position>", here
        // position 1.
        main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1")
                .getView().findViewById(R.id.scan).performClick();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class,
                capture.putExtra(Intent.EXTRA_TEXT, link)).setup().get(); // the stand-in's "camera" reads this
        // Hands the scanner's result code and intent back to the main screen, which then starts
        // ScanClassResultActivity.
        shadowOf(main).receiveResult(capture, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        ScanClassResultActivity scan = Robolectric.buildActivity(ScanClassResultActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        scan.findViewById(R.id.next_step).performClick();
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(ClassCreateApplyJoinActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20001", next.getStringExtra("classId"));
        // The join screen must receive classId 20001 and a mixkey taken from the link.
        assertNotNull(next.getStringExtra("mixkey"));
    }

    @Test
    public void classSettingsShowTheClassMyNameAndItsQrCode() throws Exception {
        login("13800000001", "123456");
        // Runs a sync first, so the settings screen finds the class and the teacher's name stored.
        Robolectric.buildIntentService(SchoolMessageAsyncTask.class, new Intent()).handleIntent();
        ClassSettingActivity settings = Robolectric.buildActivity(ClassSettingActivity.class,
                new Intent().putExtra("class_id", "20001")).setup().get();
        assertEquals("三年级二班", text(settings, R.id.class_name));
        assertEquals("王老师", text(settings, R.id.user_name));
        settings.findViewById(R.id.name_layout).performClick();
        MyselfClassSettingActivity mine = Robolectric.buildActivity(MyselfClassSettingActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("三年级二班", text(mine, R.id.class_name));
        assertEquals("王老师", text(mine, R.id.user_name));
        mine.findViewById(R.id.qrcode_layout).performClick();
        EncodeActivity qr = Robolectric.buildActivity(EncodeActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        // Reads the QR bitmap's pixels and decodes them with ZXing. The decoded text must be the
        // bare class id.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.encode_image)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        assertEquals("20001", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
    }

    @Test
    public void aParentRenamesHisChildInTheClassSettingsAndThatClassIsSyncedWithItsHash() throws Exception {
        login("13800000002", "123456");
        Robolectric.buildIntentService(SchoolMessageAsyncTask.class, new Intent()).handleIntent();
        MyselfClassSettingActivity mine = Robolectric.buildActivity(MyselfClassSettingActivity.class,
                new Intent().putExtra("class_id", "20001")).setup().get();
        mine.findViewById(R.id.name_layout).performClick();
        Intent edit = shadowOf(mine).getNextStartedActivityForResult().intent;
        UpdatePersonalStdNameActivity rename = Robolectric.buildActivity(UpdatePersonalStdNameActivity.class, edit).setup().get();
        // The hint shows the child's current name, "李明", before the new one is typed.
        assertEquals("李明", rename.contentEditText.getHint().toString());
        rename.contentEditText.setText("李小明");
        rename.saveButton.performClick();
        waitFor(rename::isFinishing);
        // Relays the rename result to the settings screen. It must then start a SYNC_CLASS sync
        // carrying the class's stored contact hash.
        shadowOf(mine).receiveResult(edit, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        Intent sync = shadowOf(mine).getNextStartedService();
        assertEquals(SchoolMessageAsyncTask.SYNC_CLASS, sync.getIntExtra("sync_type_key", 0));
        assertEquals(ClassDataManager.getIMClass("20001").getContactHashCode(), sync.getStringExtra("hashCode"));
        // Running that sync updates the stored show name to "李小明家长".
        Robolectric.buildIntentService(SchoolMessageAsyncTask.class, sync).handleIntent();
        assertEquals("李小明家长", ClassDataManager.getUser("20001", "10002").getShowName());
    }

    @Test
    public void aParentWhoseClassMembersAreNotStoredRenamesHisChild() throws Exception {
        login("13800000002", "123456");
        // Only the class list is loaded, with no member sync. The rename must still reach the
        // server's stored stuName.
        ClassDataManager.loadClasses();
        ClassSettingActivity settings = Robolectric.buildActivity(ClassSettingActivity.class,
                new Intent().putExtra("class_id", "20001")).setup().get();
        settings.findViewById(R.id.name_layout).performClick();
        MyselfClassSettingActivity mine = Robolectric.buildActivity(MyselfClassSettingActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        mine.findViewById(R.id.name_layout).performClick();
        UpdatePersonalStdNameActivity rename = Robolectric.buildActivity(UpdatePersonalStdNameActivity.class,
                shadowOf(mine).getNextStartedActivityForResult().intent).setup().get();
        rename.contentEditText.setText("李小明");
        rename.saveButton.performClick();
        waitFor(rename::isFinishing);
        assertEquals("李小明", server.getStore().classes.get("20001").member("10002").stuName);
    }

    @Test
    public void sharingTheClassInvitationWithoutThePlatformAppSaysItFailed() throws Exception {
        login("13800000001", "123456");
        AddContactsActivity screen = Robolectric.buildActivity(AddContactsActivity.class,
                new Intent().putExtra("class_id", "20001")).setup().get();
        screen.findViewById(R.id.share_invite).performClick();
        // Without the share target, the screen shows "分享失败" and starts no activity.
        waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void invitingTwoPhonesReachesTheServerOnceThenAnswersDuplicate() throws Exception {
        login("13800000001", "123456");
        // Two contacts are written in different formats, one with spaces and one with a country
        // prefix. Both must reach the server.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new PhoneBook("张三", "139 0000 0011", "李四", "+86 13900000012"));
        InvitePersonFromContactsActivity screen = Robolectric.buildActivity(
                InvitePersonFromContactsActivity.class, new Intent().putExtra("class_id", "20001")).setup().get();
        waitFor(() -> screen.adapter != null);
        // Only adapter items that are User rows are clicked. Other items are skipped.
        for (int i = 0; i < screen.adapter.getCount(); i++) {
            if (screen.adapter.getItem(i) instanceof User) {
                screen.listView.performItemClick(null, i, i);
            }
        }
        screen.findViewById(R.id.btn_right).performClick();
        waitForDialog();
        assertEquals(2, server.getStore().invitedPhones.get("20001").size());

        // Sending the same selection again must produce the DUPLICATE_INVITE message as a toast.
        screen.findViewById(R.id.btn_right).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(ErrorCode.DUPLICATE_INVITE.getMessage(), ShadowToast.getTextOfLatestToast());
    }

    private static void login(String phone, String password) throws Exception {
        // Fails the test unless the login returns ErrorCode.SUCCESS. The password is encoded
        // before it is sent.
        assertEquals(ErrorCode.SUCCESS, AccountApi.login(phone, ImageSizeUtils.encode(password)));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static AlertDialog waitForDialog() throws Exception {
        // Only a dialog shown after this call counts, and progress dialogs are skipped. A result
        // dialog that is already showing when the call is made would be taken as "before".
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The phone book: name, number pairs. */
    static class PhoneBook extends BaseCursor {
        final String[] cells;
        int row = -1;

        PhoneBook(String... cells) {
            this.cells = cells;
        }

        @Override
        public boolean moveToNext() {
            return ++row < cells.length / 2;
        }

        @Override
        public String getString(int column) {
            return cells[row * 2 + column];
        }

        @Override
        public void close() {
        }
    }
}
