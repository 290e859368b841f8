/*
 * Drives the parent-state screen of class 20001 against the stub server under Robolectric,
 * checking that comments are posted, that likes and deletes are offered only where they should be,
 * and that the parent dot lights on a class card. Each test logs in and seeds statuses through the
 * inherited login and post helpers, then builds the screen with open. It then inflates cards
 * straight from the adapter with getView. Every flow is checked twice: on the rendered views and
 * on the records in the server's store.
 */
package com.evlerix.im.ui;

import static com.evlerix.im.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.adapter.ContactsAdapter;
import com.evlerix.im.api.ClassApi;
import com.evlerix.im.fragment.ClassStateTestBase;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.Contacts;
import com.evlerix.stubserver.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ParentStateCardsTest extends ClassStateTestBase {

    /** Opens the class's parent states and waits for the list. */
    static ListView open() throws Exception {
        // A new activity is built on every call, so calling open a second time shows the list as
        // the server now returns it, not the state kept by an earlier screen.
        ParentStateActivity screen = Robolectric.buildActivity(ParentStateActivity.class, new Intent()
                .putExtra("IMClass", ClassDataManager.getClassById("20001"))).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.state_list);
        // The adapter is attached later, after the list is loaded, so reading it before this wait
        // could give null.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Inflates position 0 afresh on each call, so the text reflects the adapter's current data
     * rather than a view that was bound earlier.
     */
    static String comments(ListView list) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.comments)).getText().toString();
    }

    @Test
    public void parentWritesACommentAndItShowsUnderThePost() throws Exception {
        login("13800000002", "123456");
        final Store.Status s = post("10001", "周五开运动会", System.currentTimeMillis());
        ListView list = open();
        ParentStateActivity screen = (ParentStateActivity) list.getContext();
        // The comment button sits on a freshly inflated card, yet tapping it opens the activity's
        // comment bar, as the next assertion checks.
        list.getAdapter().getView(0, null, list).findViewById(R.id.comment).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.comment_bar).getVisibility());
        ((EditText) screen.findViewById(R.id.comment_input)).setText("收到，谢谢老师");
        screen.findViewById(R.id.comment_send).performClick();
        // Sending is asynchronous: the wait holds until the store has exactly one comment and the
        // bar has been hidden again.
        waitFor(() -> s.comments.length() == 1 && screen.commentBar.getVisibility() == View.GONE);
        // The card shows the commenter's display name, a full-width colon and the text.
        assertEquals("李明家长：收到，谢谢老师", comments(list));
        assertEquals("李明家长：收到，谢谢老师", comments(open())); // as the server lists it
    }

    @Test
    public void cardsLetAParentLikeOthersStatesAndDeleteOnlyHisOwn() throws Exception {
        login("13800000002", "123456");
        // The teacher's post is dated a minute earlier, so the parent's own post sorts first: own
        // is position 0 and others is position 1.
        final Store.Status teachers = post("10001", "今天学了古诗", System.currentTimeMillis() - 60000);
        final Store.Status mine = post("10002", "孩子回家背诗了", System.currentTimeMillis());
        final ListView list = open();
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        View own = adapter.getView(0, null, list);
        View others = adapter.getView(1, null, list);
        // Only the user's own card shows delete and the receive count; on another user's card
        // delete is GONE, while the count is INVISIBLE and so still takes up its space.
        assertEquals(View.VISIBLE, own.findViewById(R.id.delete).getVisibility());
        assertEquals(View.VISIBLE, own.findViewById(R.id.receive_num).getVisibility());
        assertEquals(View.GONE, others.findViewById(R.id.delete).getVisibility());
        assertEquals(View.INVISIBLE, others.findViewById(R.id.receive_num).getVisibility());

        // Tapping the like count on someone else's card sends a like; the store records it under
        // the liker's id 10002.
        others.findViewById(R.id.digg_num).performClick();
        waitFor(() -> teachers.diggs.contains("10002"));
        // The row is rebound until it shows one like, because the count changes only after the
        // server has answered.
        waitFor(() -> ((TextView) adapter.getView(1, null, list).findViewById(R.id.digg_num)).getText().toString().equals("1个赞"));
        assertEquals("1个赞", ((TextView) adapter.getView(1, null, list).findViewById(R.id.digg_num)).getText().toString());

        // Delete first asks for confirmation; the positive button of the latest dialog confirms
        // it.
        own.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The post must be gone from the store and the adapter must have shrunk from 2 to 1 before
        // the assertions run.
        waitFor(() -> server.getStore().status(mine.msgId) == null && adapter.getCount() == 1);
        assertEquals(null, server.getStore().status(mine.msgId));
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void newestParentStateLightsOnlyTheParentDotOfTheClassCard() throws Exception {
        login("13800000001", "123456");
        // scope is set on the stored status before the sync reads it, so the synced state carries
        // scope 4.
        post("10002", "孩子回家背诗了", System.currentTimeMillis()).scope = 4;
        // The latest states are synced before the card is built, because the card reads them when
        // getView binds it.
        ClassApi.syncLatestStates();
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Row 0 of this adapter, built with an empty Contacts and class 20001, is the class card
        // whose two notice dots are checked.
        View card = new ContactsAdapter(host, null, new Contacts(), ClassDataManager.getClassById("20001"), false, null)
                .getView(0, null, null);
        assertEquals(View.VISIBLE, card.findViewById(R.id.parent_notice_new).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.class_notice_new).getVisibility());
    }
}
