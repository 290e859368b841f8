/*
 * Drives the class-state detail screen under Robolectric against the test server's Store. A parent
 * likes, unlikes and confirms receipt. A like toggled three times on a detail opened from the feed
 * ends up shown on both screens. A post whose attachment array holds a null still opens the right
 * picture. A teacher deletes a post only after confirming. Each test logs in and posts through the
 * inherited helpers, then polls with waitFor on both the Store and the activity's fields, because
 * requests complete off the test thread.
 */
package com.evlerix.im.ui;

import static com.evlerix.im.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.api.ClassApi;
import com.evlerix.im.base.App;
import com.evlerix.im.fragment.ClassStateFragment;
import com.evlerix.im.fragment.ClassStateTestBase;
import com.evlerix.im.model.AttachmentItem;
import com.evlerix.im.model.ClassState;
import com.evlerix.im.sdk.libwidget.pulltorefresh.PullToRefreshListView;
import com.evlerix.stubserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ClassStateDetailTest extends ClassStateTestBase {

    /**
     * Starts the detail screen for the fetched state whose msgId matches, passing it as the
     * "classState" extra with position 0. The loop keeps the last match. If nothing matches, state
     * stays null and the activity is built with a null extra. "20001" is the class id every test
     * here reads from.
     */
    ClassStateDetailActivity open(String msgId) {
        ClassState state = null;
        for (ClassState s : ClassApi.fetchClassStates(null, "20001")) {
            if (s.getMsgId().equals(msgId)) {
                state = s;
            }
        }
        // setup() runs the activity through create, start and resume, so its views exist before
        // any click.
        return Robolectric.buildActivity(ClassStateDetailActivity.class, new Intent()
                .putExtra("classState", state).putExtra("position", 0)).setup().get();
    }

    @Test
    public void parentLikesUnlikesAndConfirmsReceiptOnTheDetailScreen() throws Exception {
        login("13800000002", "123456");
        final Store.Status s = post("10001", "下午开家长会", System.currentTimeMillis());
        ClassStateDetailActivity detail = open(s.msgId);
        detail.findViewById(R.id.iv_diggest).performClick();
        // The test waits for diggEnabled as well as the Store, so the next click comes only once
        // the screen is clickable again, not merely once the server has recorded the like.
        waitFor(() -> s.diggs.contains("10002") && ClassStateDetailActivity.diggEnabled);
        assertTrue(detail.classState.isDigg());
        assertEquals(1, detail.diggCount);

        // A second click on the same icon takes the like back: diggs empties and diggCount goes
        // from 1 to 0.
        detail.findViewById(R.id.iv_diggest).performClick();
        waitFor(() -> s.diggs.isEmpty() && ClassStateDetailActivity.diggEnabled);
        assertEquals(0, detail.diggCount);

        // Tapping the receipt count confirms receipt, which must reach both the Store and the
        // screen's own ClassState.
        detail.findViewById(R.id.receive_num).performClick();
        waitFor(() -> s.receipts.contains("10002") && detail.classState.isReceived());
        assertTrue(detail.classState.isReceived());
    }

    @Test
    public void aLikeTakenBackOnTheDetailOpenedFromTheFeedIsGivenAgain() throws Exception {
        login("13800000002", "123456");
        final Store.Status s = post("10001", "周五开放日", System.currentTimeMillis());
        final ClassStateFragment f = mainFeed();
        final ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.class_state)).getRefreshableView();
        // The feed's adapter counts header rows, so the first post exists only once the count
        // exceeds getHeaderViewsCount().
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        // The first post's adapter position is the header count, not 0.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // The item click's Intent is captured by the shadow rather than launched, and building
        // from it reproduces the extras the feed really sends.
        Intent opened = shadowOf(f.getActivity()).getNextStartedActivity();
        ClassStateDetailActivity detail = Robolectric.buildActivity(ClassStateDetailActivity.class, opened).setup().get();
        for (int tap = 0; tap < 3; tap++) {
            detail.findViewById(R.id.iv_diggest).performClick();
            // Taps 0, 1 and 2 give liked = true, false, true, so the like is given, taken back and
            // given again.
            final boolean liked = tap != 1;
            waitFor(() -> s.diggs.contains("10002") == liked && ClassStateDetailActivity.diggEnabled);
            assertEquals(liked, detail.classState.isDigg());
        }
        assertEquals("1", ((TextView) detail.findViewById(R.id.digg_num)).getText().toString());
        // getChildAt indexes visible children only, so the adapter position is shifted by
        // getFirstVisiblePosition() to find the card.
        View card = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        // The feed card shows the same single like, so the change made on the detail screen
        // reached the feed.
        assertEquals("1个赞", ((TextView) card.findViewById(R.id.digg_num)).getText().toString());
    }

    @Test
    public void aPictureOfAPostWithAnEmptyAttachmentOpensInTheViewer() throws Exception {
        login("13800000002", "123456");
        post("10001", "运动会照片", System.currentTimeMillis());
        ClassState state = ClassApi.fetchClassStates(null, "20001").get(0);
        String a = "http://img.cdn.example/media/a.jpg";
        String b = "http://img.cdn.example/media/b.jpg";
        // The attachments become [a, null, b]. Grid child 1 then opens b, and the viewer gets two
        // URLs, so the null slot has no cell and no URL.
        state.setAttachments(new AttachmentItem[] {new AttachmentItem(a, null, null, 0, 1), null,
                new AttachmentItem(b, null, null, 0, 1)});
        // The activity is built directly rather than through open(), because the edited
        // attachments exist only in this local copy.
        ClassStateDetailActivity detail = Robolectric.buildActivity(ClassStateDetailActivity.class, new Intent()
                .putExtra("classState", state).putExtra("position", 0)).setup().get();
        ((ViewGroup) detail.findViewById(R.id.gridLayout)).getChildAt(1).performClick();
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(2, viewer.getStringArrayExtra("imageUrls").length);
        assertEquals(b, viewer.getStringExtra("currentImageUrl"));
    }

    @Test
    public void teacherDeletesOwnStateAfterConfirming() throws Exception {
        // This is the teacher account, which posted the state as "10001" and so may delete it.
        login("13800000001", "123456");
        final Store.Status s = post("10001", "作业已布置", System.currentTimeMillis());
        ClassStateDetailActivity detail = open(s.msgId);
        // Waits for the detail data, then idles the main looper so the views built from it,
        // including the delete control, are in place before the click.
        waitFor(() -> detail.detailData != null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        detail.findViewById(R.id.delete).performClick();
        // The delete click only raises a confirmation dialog; nothing is removed until its
        // positive button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The post is gone from the Store and the detail screen closes itself.
        waitFor(() -> server.getStore().status(s.msgId) == null);
        assertEquals(null, server.getStore().status(s.msgId));
        assertTrue(detail.isFinishing());
    }
}
