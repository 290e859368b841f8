package com.evlerix.im.fragment;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evlerix.im.model.ClassState;
import com.evlerix.im.ui.ClassStateActivity;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.stubserver.Store;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ClassStateFeedTest extends ClassStateTestBase {

    @Test
    public void classFeedShowsTheServersStatesNewestFirst() throws Exception {
        login("13800000002", "123456");
        post("10001", "明天春游", System.currentTimeMillis() - 60000);
        post("10001", "记得带水", System.currentTimeMillis());
        ClassStateActivity activity = Robolectric.buildActivity(ClassStateActivity.class,
                new Intent().putExtra("class_id", "20001").putExtra("class_name", "三年二班")).setup().get();
        final ClassStateFragment f = feed(activity);
        waitFor(() -> rows(f).contains("明天春游"));
        String rows = rows(f);
        assertTrue(rows, rows.indexOf("记得带水") >= 0 && rows.indexOf("记得带水") < rows.indexOf("明天春游"));
    }

    @Test
    public void deletingTheNewestStateKeepsTheNoPostsTodayHint() throws Exception {
        login("13800000002", "123456");
        post("10001", "昨天的作业", System.currentTimeMillis() - 2 * 86400000L);
        Store.Status newest = post("10001", "昨天的通知", System.currentTimeMillis() - 86400000L);
        ClassStateActivity activity = Robolectric.buildActivity(ClassStateActivity.class,
                new Intent().putExtra("class_id", "20001").putExtra("class_name", "三年二班")).setup().get();
        final ClassStateFragment f = feed(activity);
        waitFor(() -> rows(f).contains("昨天的通知"));
        assertTrue(rows(f), rows(f).startsWith("今日暂无动态"));

        ClassState gone = new ClassState();
        gone.setMsgId(newest.msgId);
        ActivityNavigator.broadcastClassStateDelete(gone);
        waitFor(() -> !rows(f).contains("昨天的通知"));
        assertTrue(rows(f), rows(f).startsWith("今日暂无动态") && rows(f).contains("昨天的作业"));
    }
}
