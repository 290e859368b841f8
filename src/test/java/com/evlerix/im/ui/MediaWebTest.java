package com.evlerix.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.download.FileDownloader;
import com.evlerix.im.model.AttachmentItem;
import com.evlerix.im.model.ShareItem;
import com.evlerix.im.sdk.base.CacheManager;
import com.evlerix.im.sdk.util.ChatIdCodec;
import com.evlerix.stubserver.MediaService;
import com.evlerix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Images, video, voice clips and the in-app browser against the stand-in server (issue 13). */
@RunWith(RobolectricTestRunner.class)
public class MediaWebTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("evlerix.server", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The cache file whose picture the viewer shows (null if none). */
    private static String shownFile(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable
                ? shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath() : null;
    }

    @Test
    public void imageFromServerShowsAndTapGoesToNext() throws Exception {
        MediaService.publish(server, "/media/a.png", "picture a".getBytes("UTF-8"));
        MediaService.publish(server, "/media/b.png", "picture b".getBytes("UTF-8"));
        String a = "http://img.cdn.example/media/a.png";
        String b = "http://img.cdn.example/media/b.png";
        Intent intent = new Intent().putExtra("imageUrls", new String[] {a, b}).putExtra("currentImageUrl", b);
        IMImageViewActivity activity = Robolectric.buildActivity(IMImageViewActivity.class, intent).setup().get();
        ImageView image = (ImageView) activity.findViewById(R.id.image);
        waitFor(() -> shownFile(image) != null);
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.index)).getText().toString());
        assertEquals("picture b", new String(Files.readAllBytes(new File(shownFile(image)).toPath()), "UTF-8"));

        image.performClick();
        waitFor(() -> shownFile(image).endsWith(ChatIdCodec.hash(a)));
        assertEquals("1/2", ((TextView) activity.findViewById(R.id.index)).getText().toString());
        assertEquals("picture a", new String(Files.readAllBytes(new File(shownFile(image)).toPath()), "UTF-8"));
    }

    @Test
    public void videoDownloadsThenControlReportsDurationAndPosition() throws Exception {
        byte[] video = "not really mp4".getBytes("UTF-8");
        MediaService.publish(server, "/media/v.mp4", video);
        Intent intent = new Intent().putExtra("video_url", "http://img.cdn.example/media/v.mp4");
        IMVideoShowActivity activity = Robolectric.buildActivity(IMVideoShowActivity.class, intent).setup().get();
        ShadowVideoView view = Shadow.extract(activity.videoView);
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        waitFor(() -> view.getVideoURIString() != null);
        File file = new File(Uri.parse(view.getVideoURIString()).getPath());
        assertEquals(new String(video, "UTF-8"), new String(Files.readAllBytes(file.toPath()), "UTF-8"));

        view.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        view.setDuration(5000);
        activity.transportMediator.seekTo(1200);
        assertEquals(5000, activity.transportMediator.getDuration());
        assertEquals(1200, activity.transportMediator.getCurrentPosition());
        assertTrue(activity.transportMediator.isPlaying());
    }

    @Test
    public void voiceClipDownloadsThenCountsDown() throws Exception {
        MediaService.publish(server, "/media/c.amr", "voice".getBytes("UTF-8"));
        String url = "http://img.cdn.example/media/c.amr";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CacheManager.getInstance().getAudioPath(url)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        AttachmentItem item = new AttachmentItem(url, null, null, 3, 2);
        TextView time = new TextView(RuntimeEnvironment.getApplication());
        FileDownloader.getInstance().download(url, new AttachmentPlayCallback(null, time, item));
        waitFor(() -> time.getText().length() > 0);
        assertEquals("3 S", time.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("2 S", time.getText().toString());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("3 S", time.getText().toString());
    }

    @Test
    public void scriptAlertShowsItsDialogAndAnswersThePage() {
        Intent intent = new Intent().putExtra("url", "http://www.example/page.html");
        DetailWebViewActivity activity = Robolectric.buildActivity(DetailWebViewActivity.class, intent).setup().get();
        JsResult result = new JsResult(r -> { });
        shadowOf(activity.webView).getWebChromeClient().onJsAlert(activity.webView, "", "已签到", result);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("已签到", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareToFriendOpensNewChatWithThePage() {
        String url = "http://www.example/notice.html";
        DetailWebViewActivity activity = Robolectric.buildActivity(DetailWebViewActivity.class,
                new Intent().putExtra("url", url)).setup().get();
        assertEquals(url, shadowOf(activity.webView).getLastLoadedUrl());
        shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, url, null);
        shadowOf(activity.webView).getWebChromeClient().onReceivedTitle(activity.webView, "运动会通知");

        // A popup closed with back leaves no stale state: one tap shows it again.
        activity.shareIcon.performClick();
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        activity.shareIcon.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());

        popup.findViewById(R.id.share_friend_layout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateNewChatActivity.class.getName(), next.getComponent().getClassName());
        ShareItem item = (ShareItem) next.getSerializableExtra("share_item");
        assertNotNull(item);
        assertEquals("运动会通知 " + url, item.shareContent);
        assertFalse(popup.isShowing());
    }
}
