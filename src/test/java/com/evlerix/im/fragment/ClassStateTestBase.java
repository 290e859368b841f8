/*
 * Shared setup for the class-state tests: a fresh stub server per test, a login that also syncs
 * classes and contacts, and posts written straight into the server's store. The view helpers read
 * a feed through its adapter: row and rows bind fresh views with no convertView, and texts
 * flattens the visible TextViews of a view tree into one string that tests search with contains.
 */
package com.evlerix.im.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlerix.im.ServerRule;
import com.evlerix.im.api.AccountApi;
import com.evlerix.im.base.App;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.ClassState;
import com.evlerix.im.ui.ClassStateActivity;
import com.evlerix.im.ui.MainActivity;
import com.evlerix.im.util.ImageSizeUtils;
import com.evlerix.stubserver.Store;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Server, login, stored posts and waiting, shared by the class-state tests. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public abstract class ClassStateTestBase {

    /**
     * JUnit builds a new rule for every test, so each test starts with its own server and store.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    /** A state in the server's store, as statuses/post leaves it. */
    public Store.Status post(String userId, String content, long when) {
        Store.Status s = new Store.Status();
        // Locking the store keeps id allocation and the insert together against other code that
        // locks the same store.
        synchronized (server.getStore()) {
            s.msgId = server.getStore().nextId("status");
            // Every post goes to class 20001; callers move a state to another class by setting
            // classId on the returned object.
            s.classId = "20001";
            s.userId = userId;
            s.content = content;
            s.creationDate = when;
            server.getStore().statuses.add(s);
        }
        // Returns the object held in the store, so later changes to it change what the server
        // serves.
        return s;
    }

    public void login(String phone, String password) throws Exception {
        AccountApi.login(phone, ImageSizeUtils.encode(password));
        // Syncing classes and then the contacts of class 20001 lets the feeds show the class and
        // the posters' names.
        ClassDataManager.loadClasses();
        com.evlerix.im.api.ChatRoomFetcher.refreshContacts("20001", null);
    }

    /**
     * A matching TextView answers with its own isShown, which needs every ancestor visible; a
     * hidden match returns false and the search continues with the remaining siblings.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v.isShown();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The feed as the main screen's class-state tab shows it. */
    public static ClassStateFragment mainFeed() {
        // Opens tab position 1 and returns the first ClassStateFragment found, or null; this
        // screen is never destroyed by the tests.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("position", 1)).setup().get();
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ClassStateFragment) {
                return (ClassStateFragment) f;
            }
        }
        return null;
    }

    /** A fresh view of the first row whose state has this content. */
    static View row(ClassStateFragment f, String content) {
        for (int i = 0; i < f.stateAdapter.getCount(); i++) {
            if (content.equals(((ClassState) f.stateAdapter.getItem(i)).getContent())) {
                // A view bound with convertView null is a new, detached view each time, so clicks
                // on it reach the adapter's listeners but not the shown list.
                return f.stateAdapter.getView(i, null, f.listView);
            }
        }
        return null;
    }

    /**
     * Relies on the feed being the activity's first fragment; the cast fails if it is not.
     */
    public static ClassStateFragment feed(ClassStateActivity activity) {
        return (ClassStateFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** The texts of the feed's rows as the adapter binds them. */
    static String rows(ClassStateFragment f) {
        StringBuilder sb = new StringBuilder();
        // A null adapter yields an empty string, so polling before the feed has bound anything
        // waits instead of throwing.
        for (int i = 0; f.stateAdapter != null && i < f.stateAdapter.getCount(); i++) {
            View row = f.stateAdapter.getView(i, null, f.listView);
            // Rows are separated by '|', so text from one row cannot run into the next.
            sb.append(texts(row)).append('|');
        }
        return sb.toString();
    }

    static String texts(View v) {
        // Only the TextView's own visibility is checked: a VISIBLE TextView inside a GONE group
        // still contributes its text, followed by a space.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            return ((TextView) v).getText() + " ";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
