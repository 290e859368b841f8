/*
 * Checks the likers and receipt list screens that the detail screen feeds. The first test opens
 * both screens with empty lists, adds one like and one receipt on the server, then loads the
 * detail screen twice. The counts must read 1, not 2, and the receipt page must list the one
 * parent. The second test passes two receipts sharing a show_name and expects both rows. The rows
 * helper reads a receipt page's list out of the pager's fragment, returning null until that page
 * is built.
 */
package com.evlerix.im.ui;

import static com.evlerix.im.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.api.ClassApi;
import com.evlerix.im.fragment.ClassStateTestBase;
import com.evlerix.im.fragment.ReceiveDetailFragment;
import com.evlerix.im.model.ClassState;
import com.evlerix.im.model.DiggItem;
import com.evlerix.stubserver.Store;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class DiggReceiveListsTest extends ClassStateTestBase {

    @Test
    public void likersAndReceiptListsFollowTheDetailScreensLoads() throws Exception {
        login("13800000001", "123456");
        // The like and receipt are written straight into the Store record, so the next fetch
        // returns them.
        Store.Status s = post("10001", "周五春游", System.currentTimeMillis());
        s.diggs.add("10002");
        s.receipts.add("10002");
        // Both list screens start with empty lists, so any count they show later must come from
        // the detail screens' loads.
        final DiggestDetailActivity likers = Robolectric.buildActivity(DiggestDetailActivity.class, new Intent()
                .putExtra("diggItems", new ArrayList<DiggItem>()).putExtra("classId", "20001")).setup().get();
        final ReceiveDetailActivity receipts = Robolectric.buildActivity(ReceiveDetailActivity.class, new Intent()
                .putExtra("receiveItem", new ArrayList<DiggItem>()).putExtra("unReceiveItem", new ArrayList<DiggItem>())
                .putExtra("classId", "20001")).setup().get();
        // The state is fetched after the Store edits, so it carries the like and the receipt.
        ClassState state = ClassApi.fetchClassStates(null, "20001").get(0);
        for (int i = 0; i < 2; i++) {
            // each detail screen's load broadcasts the lists; the second must not add them twice
            Robolectric.buildActivity(ClassStateDetailActivity.class, new Intent()
                    .putExtra("classState", state).putExtra("position", 0)).setup();
            // Each round waits for "已收到1". After the second load the same text must still hold,
            // not "已收到2".
            waitFor(() -> ((RadioButton) receipts.findViewById(R.id.receive_already_radio)).getText().toString().equals("已收到1"));
        }
        assertEquals("赞1", ((TextView) likers.findViewById(R.id.title)).getText().toString());
        assertEquals("已收到1", ((RadioButton) receipts.findViewById(R.id.receive_already_radio)).getText().toString());
        // The not-received tab is counted from the same load as the received one.
        assertEquals("未收到1", ((RadioButton) receipts.findViewById(R.id.receive_no_radio)).getText().toString());
        // The page's list is filled only after its fragment view exists, so the test polls until
        // rows returns a value.
        waitFor(() -> rows(receipts, 0) != null);
        assertEquals("10002", rows(receipts, 0));
    }

    /** The user ids of a receipt page's rows, once its list is shown. */
    private static String rows(ReceiveDetailActivity receipts, int page) {
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // which is how page 0 is found here.
        ReceiveDetailFragment f = (ReceiveDetailFragment) receipts.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page);
        // Either is null until the pager has created and laid out that page, and callers poll on
        // the null.
        if (f == null || f.getView() == null) {
            return null;
        }
        ListView list = (ListView) f.getView().findViewById(R.id.ReceiveList);
        StringBuilder sb = new StringBuilder();
        // Joins the row user ids with commas, e.g. rows for 10002 and 10003 give "10002,10003". An
        // empty list gives "".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(i == 0 ? "" : ",").append(((DiggItem) list.getAdapter().getItem(i)).userId);
        }
        return sb.toString();
    }

    @Test
    public void receiptsOfTwoParentsOfTheSameNameListBoth() throws Exception {
        login("13800000001", "123456");
        ArrayList<DiggItem> received = new ArrayList<DiggItem>();
        for (String id : new String[] {"10002", "10003"}) {
            DiggItem item = new DiggItem();
            item.userId = id;
            // Both parents share one show_name, so the list must keep rows per userId; keying on
            // the name would collapse them into one.
            item.show_name = "王妈妈";
            received.add(item);
        }
        ReceiveDetailActivity receipts = Robolectric.buildActivity(ReceiveDetailActivity.class, new Intent()
                .putExtra("receiveItem", received).putExtra("unReceiveItem", new ArrayList<DiggItem>())
                .putExtra("classId", "20001")).setup().get();
        waitFor(() -> rows(receipts, 0) != null);
        // Both rows are kept, in the order they were passed.
        assertEquals("10002,10003", rows(receipts, 0));
    }
}
