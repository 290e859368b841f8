/*
 * Exercises the image viewer, the video screens, voice clip playback and the web screens. Media
 * bytes are published through MediaService under a path and fetched by img.cdn.example URLs. The
 * tests then wait for the app's asynchronous downloads before checking views. Robolectric's
 * WebView runs no page, so the web tests call the WebView's clients and the "YC" bridge by hand
 * through shadows. The two helpers make a solid-colour PNG and read back the colour an ImageView
 * shows.
 */
package com.evlerix.im.ui;

import static com.evlerix.im.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.adapter.NewsPagerAdapter;
import com.evlerix.im.api.ClassApi;
import com.evlerix.im.core.WebJsBridge;
import com.evlerix.im.download.FileDownloader;
import com.evlerix.im.fragment.ClassStateTestBase;
import com.evlerix.im.model.AttachmentItem;
import com.evlerix.im.model.ClassState;
import com.evlerix.im.model.NewsItemBean;
import com.evlerix.im.model.ShareItem;
import com.evlerix.im.sdk.base.CacheManager;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.stubserver.MediaService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Images, video, voice clips and the in-app browser against the stand-in server. */
public class MediaWebTest extends ClassStateTestBase {

    /** The colour of the picture the viewer shows (0 while it shows none). */
    private static int shownColor(ImageView image) {
        // The test pictures are one solid colour, so pixel (0,0) stands for the whole image. A
        // missing or non-bitmap drawable gives 0, which equals neither Color.RED nor Color.BLUE.
        return image.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) : 0;
    }

    /**
     * Builds a 4×4 bitmap filled with one colour and encodes it as PNG. PNG is lossless, so the
     * decoded pixel is exactly the colour passed in.
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the app's own decoding of the downloaded files
    public void imageFromServerShowsAndTapGoesToNext() throws Exception {
        // The two pictures differ only in colour, so the shown colour tells which URL the viewer
        // displays.
        MediaService.publish(server.get(), "/media/a.png", png(Color.RED));
        MediaService.publish(server.get(), "/media/b.png", png(Color.BLUE));
        String a = "http://img.cdn.example/media/a.png";
        String b = "http://img.cdn.example/media/b.png";
        // The viewer opens on b, the second of two URLs, hence "2/2". A tap on the last picture
        // moves on to the first, giving RED and "1/2".
        Intent intent = new Intent().putExtra("imageUrls", new String[] {a, b}).putExtra("currentImageUrl", b);
        IMImageViewActivity activity = Robolectric.buildActivity(IMImageViewActivity.class, intent).setup().get();
        ImageView image = (ImageView) activity.findViewById(R.id.image);
        waitFor(() -> shownColor(image) == Color.BLUE);
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.index)).getText().toString());

        image.performClick();
        waitFor(() -> shownColor(image) == Color.RED);
        assertEquals("1/2", ((TextView) activity.findViewById(R.id.index)).getText().toString());
    }

    @Test
    public void videoDownloadsThenControlReportsDurationAndPosition() throws Exception {
        // The bytes are not a real video: the test checks only that the downloaded file matches
        // them byte for byte, and ShadowVideoView plays nothing.
        byte[] video = "not really mp4".getBytes("UTF-8");
        MediaService.publish(server.get(), "/media/v.mp4", video);
        Intent intent = new Intent().putExtra("video_url", "http://img.cdn.example/media/v.mp4");
        IMVideoShowActivity activity = Robolectric.buildActivity(IMVideoShowActivity.class, intent).setup().get();
        ShadowVideoView view = Shadow.extract(activity.videoView);
        // The loading view stays up from the start until the video is prepared.
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        waitFor(() -> view.getVideoURIString() != null);
        // The VideoView is pointed at the local file the download wrote, not at the remote URL.
        File file = new File(Uri.parse(view.getVideoURIString()).getPath());
        assertEquals(new String(video, "UTF-8"), new String(Files.readAllBytes(file.toPath()), "UTF-8"));

        // The shadow never prepares by itself, so onPrepared is called by hand, and that is what
        // hides the loading view.
        view.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        // With a shadow duration of 5000 and a seek to 1200, the mediator reports both values and
        // a playing state.
        view.setDuration(5000);
        activity.transportMediator.seekTo(1200);
        assertEquals(5000, activity.transportMediator.getDuration());
        assertEquals(1200, activity.transportMediator.getCurrentPosition());
        assertTrue(activity.transportMediator.isPlaying());
    }

    @Test
    public void failedVideoDownloadSaysSoAndHidesTheLoading() throws Exception {
        // A plain Activity serves as the launcher, so playVideo's Intent can be captured. It
        // targets IMVideoShow_v4Activity.
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.playVideo(card, "http://img.cdn.example/media/none.mp4");
        Intent intent = shadowOf(card).getNextStartedActivity();
        IMVideoShow_v4Activity activity = Robolectric.buildActivity(IMVideoShow_v4Activity.class, intent).setup().get();
        // none.mp4 was never published, so the download fails, and the screen shows this toast and
        // hides its loading view.
        waitFor(() -> "下载失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.loadingView.getVisibility());
    }

    @Test
    public void voiceClipDownloadsThenCountsDown() throws Exception {
        MediaService.publish(server.get(), "/media/c.amr", "voice".getBytes("UTF-8"));
        String url = "http://img.cdn.example/media/c.amr";
        // ShadowMediaPlayer needs media info registered for a data source before it can play it.
        // Here 3000 ms with no preparation delay is registered under the path CacheManager gives
        // for this URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CacheManager.getInstance().getAudioPath(url)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        AttachmentItem item = new AttachmentItem(url, null, null, 3, 2);
        TextView time = new TextView(RuntimeEnvironment.getApplication());
        // The callback receives the finished download and writes the clip's remaining seconds into
        // time.
        FileDownloader.getInstance().download(url, new AttachmentPlayCallback(null, time, item));
        waitFor(() -> time.getText().length() > 0);
        // The count starts at the full 3 seconds.
        assertEquals("3 S", time.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One second later it reads "2 S".
        assertEquals("2 S", time.getText().toString());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Six seconds in all is past the 3-second clip, and the text shows the full "3 S" again
        // once playback has ended.
        assertEquals("3 S", time.getText().toString());
    }

    @Test
    public void scriptDialogsShowAndAnswerThePage() {
        Intent intent = new Intent().putExtra("url", "http://www.example/page.html");
        DetailWebViewActivity activity = Robolectric.buildActivity(DetailWebViewActivity.class, intent).setup().get();
        // Robolectric's WebView runs no script: the page's side is the JsResult, whose answer a
        // real WebView hands back to the waiting alert()/confirm().
        List<Boolean> answers = new ArrayList<Boolean>();
        // Only results handed to the receiver land in answers, so the list records which dialogs
        // answered the page with a result.
        JsResult.ResultReceiver page = r -> answers.add(r.getResult());
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        JsResult alert = new JsResult(page);
        chrome.onJsAlert(activity.webView, "", "已签到", alert);
        // onJsAlert shows a native dialog carrying the script's message.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("已签到", shadowOf(dialog).getMessage().toString());
        // Pressing OK closes the alert and ends its JsResult, checked through the shadow just
        // below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // Robolectric's JsResult records cancel() instead of passing it to the receiver.
        assertTrue(shadowOf(alert).wasCancelled());
        // Accepting the confirm passes true to the receiver.
        chrome.onJsConfirm(activity.webView, "", "确定报名？", new JsResult(page));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The declined confirm's JsResult is kept so its cancellation can be checked.
        JsResult declined = new JsResult(page);
        chrome.onJsConfirm(activity.webView, "", "确定报名？", declined);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Only the accepted confirm reached the receiver, so answers holds a single true.
        assertEquals(Arrays.asList(true), answers);
        assertTrue(shadowOf(declined).wasCancelled());
    }

    @Test
    public void shareToFriendOpensNewChatWithThePage() {
        String url = "http://www.example/notice.html";
        DetailWebViewActivity activity = Robolectric.buildActivity(DetailWebViewActivity.class,
                new Intent().putExtra("url", url)).setup().get();
        // The screen loads the URL from its "url" extra.
        assertEquals(url, shadowOf(activity.webView).getLastLoadedUrl());
        // onPageStarted and onReceivedTitle are called by hand so the screen holds the page URL
        // and title that the share text uses.
        shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, url, null);
        shadowOf(activity.webView).getWebChromeClient().onReceivedTitle(activity.webView, "运动会通知");

        // A popup closed with back leaves no stale state: one tap shows it again.
        activity.shareIcon.performClick();
        // cancel() acts like the back key. Idling the looper runs the dismissal callbacks before
        // the second tap.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        activity.shareIcon.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());

        // Sharing to a friend opens CreateNewChatActivity and closes the popup.
        popup.findViewById(R.id.share_friend_layout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateNewChatActivity.class.getName(), next.getComponent().getClassName());
        // A started screen gets its extras through a Parcel: the item's text must survive it.
        Parcel parcel = Parcel.obtain();
        next.writeToParcel(parcel, 0);
        // The position is rewound to 0 so createFromParcel reads from the start of what
        // writeToParcel wrote.
        parcel.setDataPosition(0);
        ShareItem item = (ShareItem) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("share_item");
        assertNotNull(item);
        // The shared text is the page title, a space, then the URL.
        assertEquals("运动会通知 " + url, item.shareContent);
        assertFalse(popup.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text layout, so the tap finds the link
    public void linkInStateTextOpensTheInAppPageAndSurvivesTheCopyMenu() throws Exception {
        login("13800000002", "123456");
        post("10001", "春游须知 www.example/trip.html 请阅读", System.currentTimeMillis());
        ClassState state = ClassApi.fetchClassStates(null, "20001").get(0);
        ClassStateDetailActivity detail = Robolectric.buildActivity(ClassStateDetailActivity.class,
                new Intent().putExtra("classState", state)).setup().get();
        waitFor(() -> detail.detailData != null);
        TextView text = (TextView) detail.findViewById(R.id.content);
        // Long press offers to copy, with links off; backing out of the menu turns them on again.
        text.performLongClick();
        // While the copy menu is open the text has no movement method, so a tap cannot follow a
        // link.
        assertNull(text.getMovementMethod());
        // Cancelling the menu and idling the looper lets the links be turned back on before the
        // tap.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();

        Layout layout = text.getLayout();
        int at = text.getText().toString().indexOf("trip");
        // The tap lands 1 px right of where "trip" starts, offset by the text's padding, so it
        // falls inside the link's span.
        float x = text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(at) + 1;
        // It also lands 1 px below the top of that character's line, which keeps the touch inside
        // that line.
        float y = text.getTotalPaddingTop() + layout.getLineTop(layout.getLineForOffset(at)) + 1;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point and time make a tap, which the link handling acts on
        // at the UP.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.example/trip.html", page.getStringExtra("url"));
    }

    @Test
    public void pageScriptBridgeTelLinkAndThePlainPages() throws Exception {
        String url = "http://www.example/a.html";
        DetailWebViewActivity web = Robolectric.buildActivity(DetailWebViewActivity.class,
                new Intent().putExtra("url", url)).setup().get();
        // onPageStarted is called by hand so the screen knows the current page URL, which the
        // share below and the same-site check use.
        shadowOf(web.webView).getWebViewClient().onPageStarted(web.webView, url, null);
        // The page's script calls the "YC" bridge on a thread of its own.
        WebJsBridge yc = (WebJsBridge) shadowOf(web.webView).getJavascriptInterface("YC");
        // The bridge calls run on a separate thread, as a page script's would. join() waits for
        // them before the main looper is idled to show the toast they post.
        Thread script = new Thread(() -> {
            yc.setShareImage("http://img.cdn.example/cover.png");
            yc.showToast("已保存");
        });
        script.start();
        script.join();
        ShadowLooper.idleMainLooper();
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        web.shareIcon.performClick();
        // Sharing as a class state sends an AttachmentItem built from the image set through the
        // bridge and the current page URL.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_state_layout).performClick();
        AttachmentItem shared = (AttachmentItem) shadowOf(web).getNextStartedActivity().getSerializableExtra("AttachmentItem");
        assertEquals("http://img.cdn.example/cover.png " + url, shared.attachmentUrl + " " + shared.link);
        // A tel: link is handed to the dialer rather than loaded.
        shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, "tel:10086");
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:10086", dial.getAction() + " " + dial.getDataString());
        // A link to another site opens in the browser, away from the bridge; one on the page's own site stays.
        shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, "http://other.example/x.html");
        Intent outside = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://other.example/x.html", outside.getAction() + " " + outside.getDataString());
        // A link on the page's own host is loaded in the same WebView, so no Intent is started.
        shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, "http://www.example/b.html");
        assertEquals("http://www.example/b.html", shadowOf(web.webView).getLastLoadedUrl());

        // The title and back text passed here appear as the help screen's title and subtitle, and
        // its URL is loaded.
        ActivityNavigator.openWebViewWithBackTitle(web, "7", "帮助信息", "http://www.example/help.html", "我");
        WebViewActivity help = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(web).getNextStartedActivity()).setup().get();
        assertEquals("帮助信息 我", ((TextView) help.findViewById(R.id.title)).getText() + " "
                + ((TextView) help.findViewById(R.id.subtitle)).getText());
        assertEquals("http://www.example/help.html", shadowOf(help.webView).getLastLoadedUrl());
        NewsItemBean news = new NewsItemBean();
        news.setTitle("秋季运动会");
        ((View) new NewsPagerAdapter(web, Arrays.asList(news)).instantiateItem(new FrameLayout(web), 0)).performClick();
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class,
                shadowOf(web).getNextStartedActivity()).setup().get();
        assertEquals("秋季运动会", ((TextView) article.findViewById(R.id.content)).getText().toString());
        // openAllcom passes the title on to AllcomActivity, which shows it.
        ActivityNavigator.openAllcom(web, "news", "7", "秋季运动会");
        AllcomActivity comments = Robolectric.buildActivity(AllcomActivity.class,
                shadowOf(web).getNextStartedActivity()).setup().get();
        assertEquals("秋季运动会", ((TextView) comments.findViewById(R.id.title)).getText().toString());

        // close() from the bridge finishes the screen once the main looper runs.
        yc.close();
        ShadowLooper.idleMainLooper();
        assertTrue(web.isFinishing());
    }
}
