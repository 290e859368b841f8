/*
 * Tests the personal settings screens against a fresh ServerRule per test: nickname editing, the
 * edit screen's empty and length rules, renaming a student, hiding the phone number, and a notice
 * switch kept on the device. Screens that start one another for a result are chained by hand: the
 * test takes the intent that was started, builds the target activity from it, then passes the
 * target's result back with receiveResult. Effects on the server are read from the stub store.
 * Switch states are read from the resource id each ImageView's drawable was created from.
 */
package com.evlerix.im.ui;

import static com.evlerix.im.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.evlerix.im.R;
import com.evlerix.im.ServerRule;
import com.evlerix.im.api.AccountApi;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.ImageSizeUtils;
import com.evlerix.im.util.UserPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Personal info, names, privacy and notice switches against the StubServer. */
@RunWith(RobolectricTestRunner.class)
public class PersonalSettingsTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Every account shares the same password, which is passed through ImageSizeUtils.encode before
     * login.
     */
    private static void login(String phone) throws Exception {
        AccountApi.login(phone, ImageSizeUtils.encode("123456"));
    }

    /**
     * Returns the drawable resource the ImageView was created from, so tests compare it against
     * R.drawable.switch_on or switch_off rather than against images.
     */
    private static int shown(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void nicknameIsEditedAndSaved() throws Exception {
        login("13800000001");
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        info.findViewById(R.id.nickname_layout).performClick();
        // The edit screen is started for a result; its intent brings in the current nickname,
        // which the edit field shows.
        Intent edit = shadowOf(info).getNextStartedActivityForResult().intent;
        UpdatePersonalInfoActivity update = Robolectric.buildActivity(UpdatePersonalInfoActivity.class, edit).setup().get();
        assertEquals("王老师", update.contentEdit.getText().toString());
        update.contentEdit.setText("王建国老师");
        update.findViewById(R.id.btn_right).performClick();
        // The edit screen's result is handed back by hand; only then does the info screen send the
        // change, and the toast appears once the server has answered.
        shadowOf(info).receiveResult(edit, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("王建国老师", info.nickText.getText().toString());
        assertEquals("王建国老师", server.getStore().users.get("10001").nickName);
    }

    @Test
    public void editRefusesEmptyTextAndCutsAtTheWordLimit() {
        // Empty starting text and a word limit of 4, so both rules can be hit.
        Intent edit = new Intent().putExtra("updateContent", "").putExtra("words", 4);
        UpdatePersonalInfoActivity update = Robolectric.buildActivity(UpdatePersonalInfoActivity.class, edit).setup().get();
        update.findViewById(R.id.btn_right).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // A refused save leaves the screen open.
        assertFalse(update.isFinishing());
        // Six characters are cut to the limit of four, and the counter then reports none left.
        update.contentEdit.setText("一二三四五六");
        assertEquals("一二三四", update.contentEdit.getText().toString());
        assertEquals("还可以输入0个字", update.leftText.getText().toString());
    }

    @Test
    public void studentNameIsRenamed() throws Exception {
        login("13800000002");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openUpdatePersonalStdName(host, 0, "我在班级中的名字", "李明", 30001, 7, 10);
        // The intent the navigator started is reused to build the rename screen, so the screen
        // gets exactly the extras passed above.
        Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
        UpdatePersonalStdNameActivity rename = Robolectric.buildActivity(UpdatePersonalStdNameActivity.class, open).setup().get();
        rename.contentEditText.setText("李小明");
        rename.saveButton.performClick();
        // The screen finishes only after the save; its result carries the new name under "value",
        // and the store's member record for 10002 in class 20001 changes too.
        waitFor(rename::isFinishing);
        assertEquals("李小明", shadowOf(rename).getResultIntent().getStringExtra("value"));
        assertEquals("李小明", server.getStore().classes.get("20001").member("10002").stuName);
    }

    @Test
    public void teacherHidesHisPhone() throws Exception {
        login("13800000001");
        PersonalSettingPrivacyActivity privacy = Robolectric.buildActivity(PersonalSettingPrivacyActivity.class).setup().get();
        // The screen's busy flag must be clear before the tap.
        waitFor(() -> !privacy.busy);
        privacy.findViewById(R.id.phone_layout).performClick();
        // The server records the hidden phone first; the switch image then turns to on.
        waitFor(() -> server.getStore().shutPhone.contains("10001"));
        waitFor(() -> shown(privacy, R.id.phone_switch) == R.drawable.switch_on);
    }

    @Test
    public void noticeSwitchIsKept() {
        // No login happens here: this switch is only checked in UserPrefs, not on the server.
        PersonalSettingNoticeActivity notice = Robolectric.buildActivity(PersonalSettingNoticeActivity.class).setup().get();
        notice.findViewById(R.id.job_layout).performClick();
        assertTrue(UserPrefs.getBooleanPref("is_job_on"));
        // A second, freshly built screen must read the saved value back: job is on, while mark
        // keeps its default of off.
        notice = Robolectric.buildActivity(PersonalSettingNoticeActivity.class).setup().get();
        assertEquals(R.drawable.switch_on, shown(notice, R.id.job_switch));
        assertEquals(R.drawable.switch_off, shown(notice, R.id.mark_switch));
    }
}
