/*
 * Shows two swipeable pages of DiggItem lists for one class, received and not received, each
 * ordered by display name. onCreate registers a local broadcast receiver, reads both lists and the
 * class id from the launching intent, and calls initPages. initPages sorts the lists into
 * sortedReceived and sortedUnreceived and builds one ReceiveDetailFragment per list inside a
 * ViewPager. The two radio buttons switch pages and show each list's count. When the finish
 * broadcast arrives, the receiver refills both lists in place and calls initPages again, which
 * rebuilds both pages and counts; the receiver stays registered until onDestroy.
 */
package com.evlerix.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.fragment.ReceiveDetailFragment;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.DiggAndReceiveItems;
import com.evlerix.im.model.DiggItem;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ReceiveDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private ViewPager viewPager;
    /**
     * Shared with FragmentAdapter by reference; initPages clears and refills this list rather than
     * replacing it.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private ArrayList<DiggItem> receivedItems;
    private ArrayList<DiggItem> unreceivedItems;
    private LocalBroadcastManager localBroadcastManager;
    DetailFinishReceiver receiver;
    private String classId;
    RadioButton receivedRadio;
    RadioButton unreceivedRadio;
    private DiggItem[] diggItems;
    private ArrayList<DiggItem> pendingReceived = new ArrayList<DiggItem>();
    private ArrayList<DiggItem> sortedReceived = new ArrayList<DiggItem>();
    private ArrayList<DiggItem> pendingUnreceived = new ArrayList<DiggItem>();
    private ArrayList<DiggItem> sortedUnreceived = new ArrayList<DiggItem>();
    private String pendingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_detail);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yanchuan.im.internal.diggest_receive_detail_finish");
        receiver = new DetailFinishReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(receiver, filter);
        // initViews must run before initPages, because initPages sets text on the radio buttons
        // that initViews looks up.
        initViews();
        // Both extras must be present: initPages calls size() on these lists and the receiver
        // calls clear() on them, so a missing extra throws NullPointerException.
        receivedItems = (ArrayList<DiggItem>) getIntent().getSerializableExtra("receiveItem");
        unreceivedItems = (ArrayList<DiggItem>) getIntent().getSerializableExtra("unReceiveItem");
        classId = getIntent().getStringExtra("classId");
        titleView.setText("收到列表");
        initPages();
    }

    public void initPages() {
        // The count labels use the unsorted lists, whose sizes match the sorted ones because
        // sortItems adds each item once.
        receivedRadio.setText("已收到" + receivedItems.size());
        sortItems();
        unreceivedRadio.setText("未收到" + unreceivedItems.size());
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragments.clear();
        // The page order here fixes the indices onClick uses: 0 for received, 1 for not received.
        fragments.add(ReceiveDetailFragment.newInstance(sortedReceived, classId, this));
        fragments.add(ReceiveDetailFragment.newInstance(sortedUnreceived, classId, this));
        // A new adapter is made on each call, so a refresh after a broadcast replaces both pages.
        FragmentAdapter adapter = new FragmentAdapter(fragmentManager, fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new PageChangeListener(this));
    }

    public void initViews() {
        findViewById(R.id.back_layout).setOnClickListener(this);
        receivedRadio = (RadioButton) findViewById(R.id.receive_already_radio);
        receivedRadio.setOnClickListener(this);
        unreceivedRadio = (RadioButton) findViewById(R.id.receive_no_radio);
        unreceivedRadio.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    // Orders both lists by show_name using Chinese collation
    public void sortItems() {
        ClassDataManager.queryByClassId(classId);
        // Both output lists are cleared first because initPages can run again after a broadcast;
        // without this, items would be appended a second time.
        sortedReceived.clear();
        sortedUnreceived.clear();
        String[] receivedArray;
        String[] unreceivedArray;
        receivedArray = new String[receivedItems.size()];
        for (int i = 0; i < receivedItems.size(); ++i) {
            // Every item needs a non-null show_name, because both the collator sort and the equals
            // call below dereference it.
            receivedArray[i] = receivedItems.get(i).show_name;
        }
        Arrays.sort(receivedArray, Collator.getInstance(Locale.CHINA));
        // Rebuilds the item order from the sorted names. For items X(b), Y(a) and Z(b), the names
        // sort to a, b, b: Y is added first, then X for the first b, then Z for the second b,
        // because X is already in the list. Each lookup scans the whole list, so cost grows with
        // the square of the item count.
        for (int i = 0; i < receivedArray.length; ++i) {
            for (DiggItem receivedItem : receivedItems) {
                if (receivedItem.show_name.equals(receivedArray[i]) && !sortedReceived.contains(receivedItem)) {
                    sortedReceived.add(receivedItem);
                    // Stops at the first item whose name matches and is not yet added, so each
                    // sorted name adds exactly one item, and a shared name its next item.
                    break;
                }
            }
        }
        unreceivedArray = new String[unreceivedItems.size()];
        for (int i = 0; i < unreceivedItems.size(); ++i) {
            unreceivedArray[i] = unreceivedItems.get(i).show_name;
        }
        // Same name sort and item rebuild as above, for the not-received list.
        Arrays.sort(unreceivedArray, Collator.getInstance(Locale.CHINA));
        for (int i = 0; i < unreceivedArray.length; ++i) {
            for (DiggItem unReceive : unreceivedItems) {
                if (unReceive.show_name.equals(unreceivedArray[i]) && !sortedUnreceived.contains(unReceive)) {
                    sortedUnreceived.add(unReceive);
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, finish is called and a slide-out animation is applied
        // to the exit.
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }

    /**
     * Serves pages by index from the fragment list it holds by reference, so its count follows
     * that list's current size.
     */
    class FragmentAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;

        public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (localBroadcastManager != null) {
            // Removes the receiver registered in onCreate, so that a later broadcast cannot call
            // initPages on a destroyed activity.
            localBroadcastManager.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.receive_already_radio:
                viewPager.setCurrentItem(0);
                break;
            case R.id.receive_no_radio:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the finish broadcast registered in onCreate; the action is checked again before any
     * work is done.
     */
    class DetailFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.yanchuan.im.internal.diggest_receive_detail_finish".equals(intent.getAction())) {
                // The wrapper extra must be present, because it is dereferenced without a null
                // check.
                DiggAndReceiveItems itemWrapper = (DiggAndReceiveItems) intent.getSerializableExtra("digAndReceiveItems");
                // The lists are replaced by the new ones. The receive and unreceive arrays are each
                // optional.
                {
                    receivedItems.clear();
                    unreceivedItems.clear();
                    if (itemWrapper.receiveItems != null) {
                        for (DiggItem receiveItem : itemWrapper.receiveItems) {
                            receivedItems.add(receiveItem);
                        }
                    }
                    if (itemWrapper.unReceiveItems != null) {
                        for (DiggItem unReceiveItem : itemWrapper.unReceiveItems) {
                            unreceivedItems.add(unReceiveItem);
                        }
                    }
                }
                // Rebuilds the sorted lists, the count labels and both pages from the refilled
                // data.
                initPages();
            }
        }
    }
}
