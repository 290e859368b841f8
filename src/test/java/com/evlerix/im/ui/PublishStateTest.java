/*
 * Tests publishing class states against the stub server: posts with several attachments, an upload
 * that ends after the post was sent, offline drafts, the recipient pickers, the picture picker
 * backed by a fake media provider, and the one-class publish screens opened from a class circle.
 * setUp logs in as 10001 before every test. compose builds the publish screen and injects the
 * class choice and any pictures as activity results. send types the text, taps publish, waits for
 * the screen to finish and then runs the services it started. Results are checked by reading the
 * feed back through ClassApi, by looking in the stub store, or by downloading attachment URLs from
 * the stub server.
 */
package com.evlerix.im.ui;

import static com.evlerix.im.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.ServerRule;
import com.evlerix.im.api.AccountApi;
import com.evlerix.im.api.ChatRoomFetcher;
import com.evlerix.im.api.ClassApi;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.manager.ImDatabase;
import com.evlerix.im.model.AttachmentItem;
import com.evlerix.im.model.ClassState;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.User;
import com.evlerix.im.record.RecordFiles;
import com.evlerix.im.task.ClassStateUploader;
import com.evlerix.im.task.TaskExecutor;
import com.evlerix.im.util.ImageSizeUtils;
import com.evlerix.im.view.IMPublishImageView;
import com.evlerix.stubserver.Store;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/** Publishing a class state, its uploads and drafts, and picking its recipients. */
@RunWith(RobolectricTestRunner.class)
public class PublishStateTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Before
    public void setUp() throws Exception {
        // Every test begins logged in as user 10001; tests that need another account log in again
        // themselves.
        AccountApi.login("13800000001", ImageSizeUtils.encode("123456"));
    }

    /** Opens the publish screen and picks class 20001 whole, and the pictures if any. */
    private static PublishAllStateActivity compose(String... pictures) {
        PublishAllStateActivity a = Robolectric.buildActivity(PublishAllStateActivity.class).setup().get();
        // selectAll is true and the user map is empty: the whole class is chosen and no single
        // member is picked.
        IMClass c = new IMClass();
        c.setClassId("20001");
        c.setClassName("一年级一班");
        c.setSelectAll(true);
        ArrayList<IMClass> picked = new ArrayList<IMClass>();
        picked.add(c);
        // The choice goes straight into onActivityResult, with the same SelectedClass and
        // SelectedClassUserMap extras the pickers return, so no picker screen has to be built.
        a.onActivityResult(106, Activity.RESULT_OK, new Intent().putExtra("SelectedClass", picked)
                .putExtra("SelectedClassUserMap", new HashMap<String, ArrayList<User>>()));
        // Pictures are injected only when given; compose() with no arguments leaves the screen
        // without attachments.
        if (pictures.length > 0) {
            a.onActivityResult(107, Activity.RESULT_OK, new Intent().putExtra(PicturePickActivity.EXTRA_PATHS, pictures));
        }
        return a;
    }

    private static void send(PublishAllStateActivity a, String text) throws Exception {
        ((EditText) a.findViewById(R.id.search_edit_view)).setText(text);
        a.findViewById(R.id.btn_right).performClick();
        // Publishing finishes the screen and leaves the work to a started service;
        // runStartedServices runs that service, so the post has been made, or saved as a draft, by
        // the time send returns.
        waitFor(a::isFinishing);
        ServerRule.runStartedServices();
    }

    private static String picture(String name) throws Exception {
        // Writes a real 40x30 single-colour JPEG at quality 90 into the app's cache directory, so
        // the file's length can later be compared with what the server serves.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    private byte[] fetch(String url) throws Exception {
        // Only the path of the given URL is kept and joined to the stub server's base URL, so a
        // remote address with any host is fetched from the stub server.
        try (InputStream in = new URL(server.getBaseUrl() + new URL(url).getPath()).openStream()) {
            return in.readAllBytes();
        }
    }

    private static ClassState feedItem(String content) {
        // Reads class 20001's states as the account now logged in and returns the first with
        // exactly this content, or null; callers use the result directly, so a missing post fails
        // the test with an exception.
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
        // A small fake voice file whose exact bytes are checked after the download.
        java.nio.file.Files.write(voice.toPath(), "#!AMR\nvoice".getBytes("UTF-8"));
        // The recording is reported with duration 3; it is added after the two pictures, so it is
        // the third attachment, index 2, in the feed.
        new PublishVoiceRecordCallback(a).onRecordSaved(RecordFiles.uploadName(".amr"), voice.getPath(), "audio/amr", null, 3);
        // Both picture uploads must succeed before publishing, so this test covers the case where
        // nothing is still uploading when the post is sent.
        waitFor(() -> a.attachments.get(0).isUploadSuccess && a.attachments.get(1).isUploadSuccess);
        send(a, "明天春游");
        // After send, the upload queue holds nothing left to send.
        assertTrue(ClassStateUploader.getPendingUploads().isEmpty());

        // Logging in as member 10002 shows that the post reaches the feed of another member of the
        // class, not just its author.
        AccountApi.login("13800000002", ImageSizeUtils.encode("123456"));
        AttachmentItem[] files = feedItem("明天春游").getAttachments();
        assertEquals(3, files.length);
        // The downloaded picture must be exactly as long as the file the attachment points to.
        assertEquals(new File(a.attachments.get(0).filePath).length(), fetch(files[0].getRemoteUrl()).length);
        assertEquals("#!AMR\nvoice", new String(fetch(files[2].getRemoteUrl()), "UTF-8"));
        assertEquals(3, files[2].duration);
    }

    @Test
    public void pictureAddedAndPublishedBeforeItsUploadAnswersIsServedUnderThePostsAddress() throws Exception {
        final java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
        for (int i = 0; i < 3; i++) { // the pool's threads: the picture's upload waits for them
            // Each task waits on the latch, so work queued on TaskExecutor behind them cannot
            // start until busy.countDown().
            TaskExecutor.getInstance().execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                }
            });
        }
        PublishAllStateActivity a = compose(picture("p3.jpg"));
        // The post is sent while the picture's upload is still held back, so it goes out before
        // the upload answers.
        send(a, "刚拍的照片");
        busy.countDown();
        // The post already lists an address for the picture even though its upload has only just
        // been released.
        final String url = feedItem("刚拍的照片").getAttachments()[0].getRemoteUrl();
        // Polls until that same address serves the whole file; an IOException counts as not there
        // yet, not as a failure.
        waitFor(() -> {
            try {
                return fetch(url).length == new File(a.attachments.get(0).filePath).length();
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    @Test
    public void postMadeOfflineStaysADraftAndGoesOutWhenTheNetworkIsBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so it can be put back after the offline part.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A disconnected Wi-Fi network becomes the active one, so the publish screen sees no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        send(compose(), "离线写的");
        // Offline, the post is kept as a draft with this toast, and exactly one upload waits in
        // the queue.
        assertTrue(ShadowToast.showedToast("已保存为草稿, 联网后将自动发布"));
        assertEquals(1, ClassStateUploader.getPendingUploads().size());

        // Once the network is back, a new publish screen is built; the test relies on that start,
        // followed by the run of started services, to send the waiting draft.
        shadowOf(cm).setActiveNetworkInfo(online);
        Robolectric.buildActivity(PublishAllStateActivity.class).setup();
        ServerRule.runStartedServices();
        assertTrue(ClassStateUploader.getPendingUploads().isEmpty());
        // The draft appears in the feed under the author who was logged in when it was written.
        assertEquals("10001", feedItem("离线写的").getUserId());
    }

    @Test
    public void pickerReturnsThePickedParentAndSurvivesAClassListSync() throws Exception {
        IMClass c = new IMClass();
        c.setClassId("20001");
        c.setClassName("一年级一班");
        // The class and its two members are written to the local store first, so the picker can
        // load them without the server.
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
        // The first adapter is kept so its replacement after the sync can be spotted by identity.
        ExpandableListAdapter first = p.listView.getExpandableListAdapter();
        // The class list syncs again while the picker is open: the finished loader runs again.
        LocalBroadcastManager.getInstance(p).sendBroadcast(new Intent("com.yanchuan.im.sync.class_list"));
        // The broadcast has to make the picker install a new adapter; selecting only after that
        // shows the selection works on the reloaded list.
        waitFor(() -> p.listView.getExpandableListAdapter() != first);
        ExpandableListAdapter adapter = p.listView.getExpandableListAdapter();
        // Taps the row for user 10002 within group 0, the only class saved.
        for (int i = 0; i < adapter.getChildrenCount(0); i++) {
            if ("10002".equals(((User) adapter.getChild(0, i)).getUserId())) {
                adapter.getChildView(0, i, false, null, p.listView).performClick();
            }
        }
        p.findViewById(R.id.btn_right).performClick();

        Intent result = shadowOf(p).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        // The result uses the same two extras compose injects: the picked classes, and per class
        // id the chosen users.
        ArrayList<?> picked = (ArrayList<?>) result.getSerializableExtra("SelectedClass");
        HashMap<?, ?> map = (HashMap<?, ?>) result.getSerializableExtra("SelectedClassUserMap");
        assertEquals(1, picked.size());
        ArrayList<?> chosen = (ArrayList<?>) map.get("20001");
        // Only the tapped parent is chosen for class 20001, not the whole class.
        assertEquals(1, chosen.size());
        assertEquals("10002", ((User) chosen.get(0)).getUserId());

        // The other picker runs its loader again on a sync the same way.
        PublishStatePickUsersNewActivity n = Robolectric.buildActivity(PublishStatePickUsersNewActivity.class).setup().get();
        // The second picker is checked only for reloading after the sync, with no selection made.
        waitFor(() -> n.listView.getExpandableListAdapter() != null);
        ExpandableListAdapter shown = n.listView.getExpandableListAdapter();
        LocalBroadcastManager.getInstance(n).sendBroadcast(new Intent("com.yanchuan.im.sync.class_list"));
        waitFor(() -> n.listView.getExpandableListAdapter() != shown);
    }

    /** Class 20001 with a teacher and a parent, class 20002 with a parent alone. */
    private static void saveTwoClasses() {
        ArrayList<IMClass> classes = new ArrayList<IMClass>();
        for (String id : new String[] {"20001", "20002"}) {
            IMClass c = new IMClass();
            c.setClassId(id);
            c.setClassName("班" + id);
            c.setRoleId(1);
            classes.add(c);
        }
        ClassDataManager.saveClasses(classes);
        // members[k] belongs to classes[k]; the third field of each entry is parsed into the
        // user's role id.
        String[][][] members = {{{"10001", "王老师", "1"}, {"10002", "李妈妈", "0"}}, {{"10003", "张爸爸", "0"}}};
        for (int k = 0; k < 2; k++) {
            ArrayList<User> users = new ArrayList<User>();
            for (String[] m : members[k]) {
                User u = new User();
                u.setUserId(m[0]);
                u.setClassId(classes.get(k).getClassId());
                u.setUserName(m[1]);
                u.setShowName(m[1]);
                u.setRoleId(Integer.parseInt(m[2]));
                users.add(u);
            }
            // Each class is saved with its own third argument, "h0" or "h1".
            ClassDataManager.saveContacts(classes.get(k).getClassId(), users, "h" + k);
        }
    }

    private static int index(List<IMClass> list, String classId) {
        // Returns the position of the class in the list, or -1 when it is absent; tests look
        // positions up because they do not fix the order of the list.
        for (int i = 0; i < list.size(); i++) {
            if (classId.equals(list.get(i).getClassId())) {
                return i;
            }
        }
        return -1;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.class_name)).getText().toString();
    }

    @Test
    public void typePickerOpensOneGroupOfAClassAtATimeAndShowsItsMembers() throws Exception {
        saveTwoClasses();
        Robolectric.buildActivity(PublishStatePickUsersTypeActivity.class,
                new Intent().putExtra("SelectedClass", new ArrayList<IMClass>())).setup();
        // The class list view and its data are static fields of the activity, so they are read
        // without holding the activity.
        waitFor(() -> PublishStatePickUsersTypeActivity.classListView.getAdapter() != null);
        ListAdapter classes = PublishStatePickUsersTypeActivity.classListView.getAdapter();
        int[] at = {index(PublishStatePickUsersTypeActivity.classList, "20001"), index(PublishStatePickUsersTypeActivity.classList, "20002")};
        View first = classes.getView(at[0], null, PublishStatePickUsersTypeActivity.classListView);
        classes.getView(at[1], null, PublishStatePickUsersTypeActivity.classListView); // a row with the parents' group alone
        ExpandableListView groups = (ExpandableListView) first.findViewById(R.id.pick_list);
        // Expanding group 1 and then group 0 leaves only group 0 open: opening one group closes
        // the other.
        groups.expandGroup(1);
        groups.expandGroup(0);
        assertFalse(groups.isGroupExpanded(1));
        // The first child of group 0 is class 20001's teacher, the user saved with role 1.
        assertEquals("王老师", name(groups.getExpandableListAdapter().getChildView(0, 0, true, null, groups)));
    }

    @Test
    public void newPickerListsTeachersAndParentsInTheirOwnRowsAndTakesATappedParent() throws Exception {
        saveTwoClasses();
        PublishStatePickUsersNewActivity p = Robolectric.buildActivity(PublishStatePickUsersNewActivity.class).setup().get();
        waitFor(() -> p.listView.getExpandableListAdapter() != null);
        ExpandableListAdapter classes = p.listView.getExpandableListAdapter();
        int[] at = {index(p.classList, "20001"), index(p.classList, "20002")};
        List<String> shown = new ArrayList<String>();
        ExpandableListView rows = null;
        // Walks each class group, then each child row of that class, then the members of the list
        // nested in that row, recording class position, row index and shown name.
        for (int g : at) {
            for (int i = 0; i < classes.getChildrenCount(g); i++) {
                rows = (ExpandableListView) classes.getChildView(g, i, false, null, p.listView).findViewById(R.id.pick_list);
                ExpandableListAdapter members = rows.getExpandableListAdapter();
                for (int j = 0; j < members.getGroupCount(); j++) {
                    for (int k = 0; k < members.getChildrenCount(j); k++) {
                        shown.add(g + ":" + i + ":" + ((User) members.getChild(j, k)).getShowName());
                    }
                }
            }
        }
        // Class 20001 gets two rows, teachers at row 0 and parents at row 1, while class 20002
        // gets one row for its single parent.
        assertEquals(Arrays.asList(at[0] + ":0:王老师", at[0] + ":1:李妈妈", at[1] + ":0:张爸爸"), shown);
        // rows is left pointing at the last row walked, class 20002's only row; tapping its only
        // member marks the whole class as selected.
        rows.getExpandableListAdapter().getChildView(0, 0, true, null, rows).performClick();
        assertTrue(p.classList.get(at[1]).isSelectAll());
    }

    @Test
    public void okTappedWhileThePickerStillLoadsReturnsTheSelectionItOpenedWith() throws Exception {
        ArrayList<IMClass> picked = new ArrayList<IMClass>();
        picked.add(new IMClass());
        picked.get(0).setClassId("20001");
        picked.get(0).setSelectAll(true);
        SQLiteDatabase db = ImDatabase.getInstance().getWritableDatabase();
        PublishStatePickUsersTypeActivity p;
        // The transaction is opened before the picker starts and stays open until after OK is
        // tapped, so OK is tapped while the class load cannot yet finish.
        db.beginTransaction(); // the picker's class load waits for the database meanwhile
        try {
            p = Robolectric.buildActivity(PublishStatePickUsersTypeActivity.class, new Intent().putExtra("SelectedClass", picked)
                    .putExtra("SelectedClassUserMap", new HashMap<String, ArrayList<User>>())).setup().get();
            p.findViewById(R.id.btn_right).performClick();
        } finally {
            // The transaction is ended without being marked successful, so it writes nothing.
            db.endTransaction();
        }
        // OK taps during loading still return RESULT_OK with the incoming selection, class 20001,
        // and finish the picker.
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        ArrayList<?> result = (ArrayList<?>) shadowOf(p).getResultIntent().getSerializableExtra("SelectedClass");
        assertEquals("20001", ((IMClass) result.get(0)).getClassId());
        assertTrue(p.isFinishing());
    }

    /** The phone's picture store, as far as the picker reads it: rows inserted through the resolver. */
    public static class PictureStore extends ContentProvider {
        /**
         * Rows live only in this instance, in insertion order.
         */
        final List<ContentValues> rows = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The returned uri ends with the row count: the first insert gives ".../1", the third
            // ".../3".
            rows.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // Ignores the selection, its arguments and the sort order: every stored row is
            // returned with just the requested columns, and a column a row lacks gives null.
            MatrixCursor c = new MatrixCursor(columns);
            for (ContentValues row : rows) {
                MatrixCursor.RowBuilder r = c.newRow();
                for (String column : columns) {
                    r.add(row.get(column));
                }
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    /** The grid cell at pos, as the picker's grid binds it. */
    private static View cell(PicturePickActivity pick, int pos) {
        // Creates and binds a holder directly, outside any layout pass, so each call returns a
        // freshly bound cell with its click listeners set.
        RecyclerView.ViewHolder h = pick.adapter.createViewHolder(pick.grid, pick.adapter.getItemViewType(pos));
        pick.adapter.bindViewHolder(h, pos);
        return h.itemView;
    }

    @Test
    public void picturesPickedInAnAlbumAndItsPreviewComeBackToThePublishScreen() throws Exception {
        // Registers PictureStore under the media authority, so the picker's queries through the
        // resolver read the rows inserted below.
        Robolectric.setupContentProvider(PictureStore.class, MediaStore.AUTHORITY);
        String[] files = {picture("c1.jpg"), picture("w1.jpg"), picture("w2.jpg")};
        for (int i = 0; i < files.length; i++) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, files[i]);
            // The first file goes into one bucket and the other two into a second, so the album
            // list has two buckets with 1 and 2 pictures.
            row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, i == 0 ? "Camera" : "WeiXin");
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        PublishAllStateActivity a = compose();
        a.findViewById(R.id.btn_publish_photo).performClick();
        Intent toPicker = shadowOf(a).getNextStartedActivity();
        PicturePickActivity pick = Robolectric.buildActivity(PicturePickActivity.class, toPicker).setup().get();
        waitFor(() -> pick.adapter != null);
        pick.albumNameText.performClick();
        ListAdapter albums = pick.albumListView.getAdapter();
        String listed = "";
        for (int i = 0; i < albums.getCount(); i++) {
            View row = albums.getView(i, null, pick.albumListView);
            listed += ((TextView) row.findViewById(R.id.album_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.album_count)).getText() + ";";
        }
        // An all-pictures row with the total of 3 comes first, then one row per bucket with its
        // count.
        assertEquals("所有图片 3张;Camera 1张;WeiXin 2张;", listed);
        // Row 2 is the second bucket; choosing it puts the bucket's name in the title.
        albums.getView(2, null, pick.albumListView).performClick();
        assertEquals("WeiXin", pick.titleText.getText().toString());

        // Cell 0 is selected by its check mark, while tapping cell 1's image opens the preview,
        // where that picture is selected and confirmed.
        cell(pick, 0).findViewById(R.id.selected).performClick();
        cell(pick, 1).findViewById(R.id.album_img).performClick();
        Intent toPreview = shadowOf(pick).getNextStartedActivity();
        ShowAlbumPictureActivity preview = Robolectric.buildActivity(ShowAlbumPictureActivity.class, toPreview).setup().get();
        preview.findViewById(R.id.selected).performClick();
        preview.findViewById(R.id.btn_right).performClick();
        // When the preview's result reaches the picker, the picker finishes at once with every
        // selected path.
        shadowOf(pick).receiveResult(toPreview, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertTrue(pick.isFinishing());
        String[] picked = shadowOf(pick).getResultIntent().getStringArrayExtra(PicturePickActivity.EXTRA_PATHS);
        // Compared as sets, because the order of the returned paths is not checked.
        assertEquals(new HashSet<String>(Arrays.asList(files[1], files[2])), new HashSet<String>(Arrays.asList(picked)));
        shadowOf(a).receiveResult(toPicker, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // When the picker's result is handed to the publish screen, it holds two attachments.
        assertEquals(2, a.attachments.size());
    }

    /** From the class's circle, its post button and the member picker (whole class) to the one-class publish screen. */
    private static <T extends Activity> T openOneClassPublish(Class<T> screen) throws Exception {
        // Loads the local classes and the contacts of class 20001, so the circle and the member
        // picker have data to show.
        ClassDataManager.loadClasses();
        ChatRoomFetcher.refreshContacts("20001", null);
        ParentStateActivity circle = Robolectric.buildActivity(ParentStateActivity.class,
                new Intent().putExtra("IMClass", ClassDataManager.getClassById("20001"))).setup().get();
        circle.findViewById(R.id.btn_right).performClick();
        PickUsersActivity pick = Robolectric.buildActivity(PickUsersActivity.class, shadowOf(circle).getNextStartedActivity()).setup().get();
        // The picker is used only after both members of the class are listed.
        waitFor(() -> pick.adapter.getCount() == 2);
        pick.findViewById(R.id.btn_right).performClick();
        Intent next = shadowOf(pick).getNextStartedActivity();
        // Which publish screen the picker opens depends on the logged-in account: the teacher's
        // test expects PublishClassStateActivity, the parent's PublishParentStateActivity.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private Store.Status published(String content) {
        // The store is locked while it is searched, since the stub server may be writing to it
        // from another thread.
        synchronized (server.getStore()) {
            for (Store.Status s : server.getStore().statuses) {
                if (content.equals(s.content)) {
                    return s;
                }
            }
        }
        return null;
    }

    @Test
    public void teacherSeesTheSmsLeftAndTextsANoticeToTheParents() throws Exception {
        PublishClassStateActivity p = openOneClassPublish(PublishClassStateActivity.class);
        waitFor(() -> p.leftCountText.getText().length() > 0);
        // The remaining SMS count is loaded asynchronously and starts at 100 for this class.
        assertEquals("本月还可发送100条短信", p.leftCountText.getText().toString());
        p.contentEdit.setText("明天下午开家长会");
        // Ticking SMS copies the typed content into the SMS text.
        p.smsCheck.performClick();
        assertEquals("明天下午开家长会", p.smsContent.getText().toString());
        p.findViewById(R.id.btn_right).performClick();
        waitFor(p::isFinishing);
        assertEquals("10001", published("明天下午开家长会").userId);
        // After the notice is sent, the stored count for class 20001 has dropped from 100 to 98.
        assertEquals(Integer.valueOf(98), server.getStore().smsLeft.get("20001"));
    }

    @Test
    public void parentPublishesAStateWithAPictureToTheClass() throws Exception {
        AccountApi.login("13800000002", ImageSizeUtils.encode("123456"));
        PublishParentStateActivity p = openOneClassPublish(PublishParentStateActivity.class);
        // A picture removed while it uploads stays out of the post.
        p.onActivityResult(107, Activity.RESULT_OK, new Intent().putExtra(PicturePickActivity.EXTRA_PATHS, new String[] {picture("gone.jpg")}));
        // The picture view is the first child of the container; removing it does not cancel its
        // upload, which still returns a mediaId.
        IMPublishImageView gone = (IMPublishImageView) p.imageContainer.getChildAt(0);
        gone.findViewById(R.id.remove).performClick();
        waitFor(() -> gone.mediaId != null);
        // Although the removed picture's upload has answered, its id is not added to the post's
        // media ids.
        assertTrue(p.mediaIds.isEmpty());
        p.onActivityResult(107, Activity.RESULT_OK, new Intent().putExtra(PicturePickActivity.EXTRA_PATHS, new String[] {picture("kid.jpg")}));
        // Only the second picture's id is collected.
        waitFor(() -> p.mediaIds.size() == 1);
        p.contentEdit.setText("孩子今天学会了骑车");
        p.findViewById(R.id.btn_right).performClick();
        waitFor(p::isFinishing);
        Store.Status s = published("孩子今天学会了骑车");
        assertEquals("10002", s.userId);
        // The attachment's URL is the first entry of the stored JSON; its download must be as long
        // as the kid.jpg file.
        assertEquals(new File(RuntimeEnvironment.getApplication().getCacheDir(), "kid.jpg").length(),
                fetch(s.attachment.getJSONObject(0).getString("url")).length);
    }
}
