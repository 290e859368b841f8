/*
 * Hosts the four main tabs in a ViewPager and keeps the row of tab views, the pager and the unread
 * badge in step. showTab moves the pager and marks the tab, and swipes mark it through
 * onPageSelected. Both the first intent and later ones choose the starting tab and may open the
 * invite screen. MainStartupThread reports the unread state from a worker thread.
 */
package com.evlerix.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.evlerix.im.R;
import com.evlerix.im.fragment.ClassStateFragment;
import com.evlerix.im.fragment.ClassTabFragment;
import com.evlerix.im.fragment.PersonalFragment;
import com.evlerix.im.fragment.RecentFragment;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.UserPrefs;

/**
 * Home screen: four tabs in a pager (0 = recent conversations, 1 = class states, the
 * "discover" tab, 2 = personal, 3 = the class cards). Opened with "position" to pick the tab, or with
 * "isInviteContacts" and "class_id" right after a class was created, which goes on to invite
 * people to it.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    ViewPager viewPager;
    View[] tabs;
    View messageBadge;
    View discoverBadge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Keeps two pages on each side alive, so from tab 1 or tab 2 all four fragments stay in
        // memory.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(this);
        // The array order matches the pager positions; onClick and selectTab rely on that.
        tabs = new View[] { findViewById(R.id.tab_recent), findViewById(R.id.tab_state),
                findViewById(R.id.tab_personal), findViewById(R.id.tab_class) };
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }
        messageBadge = findViewById(R.id.message_badge);
        discoverBadge = findViewById(R.id.discover_badge);
        // The discover badge shows until UserPrefs records that discover was read.
        discoverBadge.setVisibility(UserPrefs.isReadDiscover() ? View.GONE : View.VISIBLE);
        tabs[1].setOnTouchListener(new MainTouchListener(this));
        // tabs must already be set here, because handleIntent checks the position against
        // tabs.length.
        handleIntent(getIntent());
        new MainStartupThread(this).start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so getIntent returns this newest one.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        int position = intent.getIntExtra("position", 0);
        // A missing or out-of-range position falls back to the first tab; for example, 7 becomes
        // 0.
        if (position < 0 || position >= tabs.length) {
            position = 0;
        }
        showTab(position);
        if (intent.getBooleanExtra("isInviteContacts", false)) {
            String classId = intent.getStringExtra("class_id");
            if (!TextUtils.isEmpty(classId)) {
                ActivityNavigator.openAddContactsJustCreated(this, classId);
            }
        }
    }

    void showTab(int position) {
        // false jumps to the page without the scroll animation.
        viewPager.setCurrentItem(position, false);
        selectTab(position);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }

    int getCurrentTab() {
        return viewPager.getCurrentItem();
    }

    /** Called from MainStartupThread (a worker thread) when there are unread messages. */
    void showMessages() {
        // runOnUiThread lets the worker thread change the badge view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageBadge.setVisibility(View.VISIBLE);
            }
        });
    }

    /** Called from MainStartupThread (a worker thread) when nothing is unread. */
    void showEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageBadge.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Finds the tapped view by identity; opening tab 0 also hides the message badge.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                showTab(i);
                if (i == 0) {
                    showEmpty();
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab row marked when the user swipes instead of tapping.
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onBackPressed() {
        // The home screen goes to the background instead of being destroyed.
        moveTaskToBack(true);
    }

    static class MainPagerAdapter extends FragmentPagerAdapter {
        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 2, like any other unlisted value, gives PersonalFragment; the pager asks
            // only when it holds no fragment for that position.
            switch (position) {
                case 0:
                    return new RecentFragment();
                case 1:
                    return new ClassStateFragment();
                case 3:
                    return new ClassTabFragment();
                default:
                    return new PersonalFragment();
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    }
}
