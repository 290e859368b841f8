package com.evlerix.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;

import com.evlerix.im.R;
import com.evlerix.im.api.AccountApi;
import com.evlerix.im.api.ClassApi;
import com.evlerix.im.imservice.UploadClassStateService;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.AttachmentItem;
import com.evlerix.im.model.ClassState;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.User;
import com.evlerix.im.record.RecordFiles;
import com.evlerix.im.task.ClassStateUploader;
import com.evlerix.im.util.ImageSizeUtils;
import com.evlerix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Issue 10: publishing a class state, its uploads and drafts, and picking its recipients. */
@RunWith(RobolectricTestRunner.class)
public class PublishStateTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty("evlerix.server", server.getBaseUrl());
        AccountApi.login("13800000001", ImageSizeUtils.encode("123456"));
    }

    @After
    public void tearDown() {
        System.clearProperty("evlerix.server");
        server.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue("timed out", done.call());
    }

    /** Runs the upload service for every start the app asked for, as Android would. */
    private static void runUploadService() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildIntentService(UploadClassStateService.class, started).handleIntent();
        }
    }

    /** Opens the publish screen and picks class 20001 whole, and the pictures if any. */
    private static PublishAllStateActivity compose(String... pictures) {
        PublishAllStateActivity a = Robolectric.buildActivity(PublishAllStateActivity.class).setup().get();
        IMClass c = new IMClass();
        c.setClassId("20001");
        c.setClassName("一年级一班");
        c.setSelectAll(true);
        ArrayList<IMClass> picked = new ArrayList<IMClass>();
        picked.add(c);
        a.onActivityResult(106, Activity.RESULT_OK, new Intent().putExtra("SelectedClass", picked)
                .putExtra("SelectedClassUserMap", new HashMap<String, ArrayList<User>>()));
        if (pictures.length > 0) {
            a.onActivityResult(107, Activity.RESULT_OK, new Intent().putExtra(PicturePickActivity.EXTRA_PATHS, pictures));
        }
        return a;
    }

    private static void send(PublishAllStateActivity a, String text) throws Exception {
        ((EditText) a.findViewById(R.id.search_edit_view)).setText(text);
        a.findViewById(R.id.btn_right).performClick();
        waitFor(a::isFinishing);
        runUploadService();
    }

    private static String picture(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    private byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(server.getBaseUrl() + new URL(url).getPath()).openStream()) {
            return in.readAllBytes();
        }
    }

    private static ClassState feedItem(String content) {
        for (ClassState s : ClassApi.fetchClassStates(null, "20001")) {
            if (content.equals(s.getContent())) {
                return s;
            }
        }
        return null;
    }

    @Test
    public void postWithTwoPicturesAndVoiceReachesTheFeedOfAClassMember() throws Exception {
        PublishAllStateActivity a = compose(picture("p1.jpg"), picture("p2.jpg"));
        File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.amr");
        java.nio.file.Files.write(voice.toPath(), "#!AMR\nvoice".getBytes("UTF-8"));
        new PublishVoiceRecordCallback(a).onRecordSaved(RecordFiles.uploadName(".amr"), voice.getPath(), "audio/amr", null, 3);
        waitFor(() -> a.attachments.get(0).isUploadSuccess && a.attachments.get(1).isUploadSuccess);
        send(a, "明天春游");
        assertTrue(ClassStateUploader.getPendingUploads().isEmpty());

        AccountApi.login("13800000002", ImageSizeUtils.encode("123456"));
        AttachmentItem[] files = feedItem("明天春游").getAttachments();
        assertEquals(3, files.length);
        assertEquals(new File(a.attachments.get(0).filePath).length(), fetch(files[0].getRemoteUrl()).length);
        assertEquals("#!AMR\nvoice", new String(fetch(files[2].getRemoteUrl()), "UTF-8"));
        assertEquals(3, files[2].duration);
    }

    @Test
    public void postMadeOfflineStaysADraftAndGoesOutWhenTheNetworkIsBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        send(compose(), "离线写的");
        assertTrue(ShadowToast.showedToast("已保存为草稿, 联网后将自动发布"));
        assertEquals(1, ClassStateUploader.getPendingUploads().size());

        shadowOf(cm).setActiveNetworkInfo(online);
        Robolectric.buildActivity(PublishAllStateActivity.class).setup();
        runUploadService();
        assertTrue(ClassStateUploader.getPendingUploads().isEmpty());
        assertEquals("10001", feedItem("离线写的").getUserId());
    }

    @Test
    public void pickerReturnsThePickedParentAndSurvivesAClassListSync() throws Exception {
        IMClass c = new IMClass();
        c.setClassId("20001");
        c.setClassName("一年级一班");
        c.setRoleId(1);
        ArrayList<IMClass> classes = new ArrayList<IMClass>();
        classes.add(c);
        ClassDataManager.saveClasses(classes);
        ArrayList<User> users = new ArrayList<User>();
        for (String[] m : new String[][] {{"10001", "王老师", "1"}, {"10002", "李妈妈", "0"}}) {
            User u = new User();
            u.setUserId(m[0]);
            u.setClassId("20001");
            u.setUserName(m[1]);
            u.setShowName(m[1]);
            u.setRoleId(Integer.parseInt(m[2]));
            users.add(u);
        }
        ClassDataManager.saveContacts("20001", users, "h1");

        PublishStatePickUsersActivity p = Robolectric.buildActivity(PublishStatePickUsersActivity.class).setup().get();
        waitFor(() -> p.listView.getExpandableListAdapter() != null);
        ExpandableListAdapter first = p.listView.getExpandableListAdapter();
        // The class list syncs again while the picker is open: the finished loader runs again.
        LocalBroadcastManager.getInstance(p).sendBroadcast(new Intent("com.yanchuan.im.sync.class_list"));
        waitFor(() -> p.listView.getExpandableListAdapter() != first);
        ExpandableListAdapter adapter = p.listView.getExpandableListAdapter();
        for (int i = 0; i < adapter.getChildrenCount(0); i++) {
            if ("10002".equals(((User) adapter.getChild(0, i)).getUserId())) {
                adapter.getChildView(0, i, false, null, p.listView).performClick();
            }
        }
        p.findViewById(R.id.btn_right).performClick();

        Intent result = shadowOf(p).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        ArrayList<?> picked = (ArrayList<?>) result.getSerializableExtra("SelectedClass");
        HashMap<?, ?> map = (HashMap<?, ?>) result.getSerializableExtra("SelectedClassUserMap");
        assertEquals(1, picked.size());
        ArrayList<?> chosen = (ArrayList<?>) map.get("20001");
        assertEquals(1, chosen.size());
        assertEquals("10002", ((User) chosen.get(0)).getUserId());
    }
}
