package com.evlerix.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.fragment.ClassStateTestBase;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.stubserver.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ParentStateCardsTest extends ClassStateTestBase {

    @Test
    public void cardsLetAParentLikeOthersStatesAndDeleteOnlyHisOwn() throws Exception {
        login("13800000002", "123456");
        final Store.Status teachers = post("10001", "今天学了古诗", System.currentTimeMillis() - 60000);
        final Store.Status mine = post("10002", "孩子回家背诗了", System.currentTimeMillis());
        ParentStateActivity screen = Robolectric.buildActivity(ParentStateActivity.class, new Intent()
                .putExtra("IMClass", ClassDataManager.getClassById("20001"))).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.state_list);
        waitFor(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        View own = adapter.getView(0, null, list);
        View others = adapter.getView(1, null, list);
        assertEquals(View.VISIBLE, own.findViewById(R.id.delete).getVisibility());
        assertEquals(View.VISIBLE, own.findViewById(R.id.receive_num).getVisibility());
        assertEquals(View.GONE, others.findViewById(R.id.delete).getVisibility());
        assertEquals(View.INVISIBLE, others.findViewById(R.id.receive_num).getVisibility());

        others.findViewById(R.id.digg_num).performClick();
        waitFor(() -> teachers.diggs.contains("10002"));
        waitFor(() -> ((TextView) adapter.getView(1, null, list).findViewById(R.id.digg_num)).getText().toString().equals("1个赞"));
        assertEquals("1个赞", ((TextView) adapter.getView(1, null, list).findViewById(R.id.digg_num)).getText().toString());

        own.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.getStore().status(mine.msgId) == null && adapter.getCount() == 1);
        assertEquals(null, server.getStore().status(mine.msgId));
        assertEquals(1, adapter.getCount());
    }
}
