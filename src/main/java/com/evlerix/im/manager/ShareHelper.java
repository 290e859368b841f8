/*
 * Builds an ACTION_SEND text intent aimed at one package, or at one exact activity for Moments,
 * and starts it from the held activity. The public share methods only choose the package, the
 * optional activity and the app name used in the toast and the report. All of them then go through
 * share, which uses buildText for the body and report to tell the listener. Every outcome is
 * reported on the calling thread before share returns; with no listener registered nothing is
 * reported, and registering again replaces the earlier listener.
 */
package com.evlerix.im.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.evlerix.im.ui.BaseActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Shares a page (title, text, link, picture link) to WeChat, WeChat Moments, QQ and QZone by
 * handing a text share to the platform's app. A platform whose app is not installed gets a toast.
 * A registered post listener hears each share's outcome, as from the share SDK: 200 once the
 * platform's app took it, else a failure.
 */
public class ShareHelper {

    /**
     * Package names the intent is limited to; resolveActivity against the package manager decides
     * whether that app can take the share.
     */
    static final String PKG_WECHAT = "com.tencent.mm";
    static final String PKG_QQ = "com.tencent.mobileqq";
    static final String PKG_QZONE = "com.qzone";
    /**
     * Activity class inside the WeChat package; when given, share targets it exactly through a
     * ComponentName instead of letting the package pick its own send screen.
     */
    static final String WECHAT_MOMENTS_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    private final Activity activity;
    /**
     * Single listener that may be null, in which case report makes no callbacks at all.
     */
    private SocializeListeners.SnsPostListener listener;

    public ShareHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public void registerListener(SocializeListeners.SnsPostListener listener) {
        this.listener = listener;
    }

    public void shareToWechat(CharSequence title, CharSequence content, CharSequence url, CharSequence imageUrl) {
        share(PKG_WECHAT, null, "微信", title, content, url, imageUrl);
    }

    public void shareToMoments(CharSequence title, CharSequence content, CharSequence url, CharSequence imageUrl) {
        share(PKG_WECHAT, WECHAT_MOMENTS_UI, "微信", title, content, url, imageUrl);
    }

    /** The same as {@link #shareToMoments}. */
    public void shareToWechatMoments(CharSequence title, CharSequence content, CharSequence url, CharSequence imageUrl) {
        shareToMoments(title, content, url, imageUrl);
    }

    public void shareToQQ(CharSequence title, CharSequence content, CharSequence url, CharSequence imageUrl) {
        share(PKG_QQ, null, "QQ", title, content, url, imageUrl);
    }

    /** The same as {@link #shareToQQ}. */
    public void shareToQQFriend(CharSequence title, CharSequence content, CharSequence url, CharSequence imageUrl) {
        shareToQQ(title, content, url, imageUrl);
    }

    public void shareToQzone(CharSequence title, CharSequence content, CharSequence url, CharSequence imageUrl) {
        share(PKG_QZONE, null, "QQ空间", title, content, url, imageUrl);
    }

    /** The same as {@link #shareToQzone}. */
    public void shareToQQZone(CharSequence title, CharSequence content, CharSequence url, CharSequence imageUrl) {
        shareToQzone(title, content, url, imageUrl);
    }

    /**
     * Builds the text share and starts the platform's app with it; returns the intent started, or
     * null when the app is not installed.
     */
    Intent share(String pkg, String activityName, String appName, CharSequence title,
            CharSequence content, CharSequence url, CharSequence imageUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // An explicit component pins the Moments screen; otherwise setPackage leaves the system to
        // choose among that package's activities that accept a text/plain send.
        if (activityName != null) {
            intent.setComponent(new ComponentName(pkg, activityName));
        } else {
            intent.setPackage(pkg);
        }
        // The title goes into both the subject and title extras, and only when non-empty, so a
        // receiver never gets an empty title extra.
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title.toString());
            intent.putExtra(Intent.EXTRA_TITLE, title.toString());
        }
        // EXTRA_TEXT is always set, even to an empty string when title, content and url are all
        // empty.
        intent.putExtra(Intent.EXTRA_TEXT, buildText(title, content, url));
        if (!TextUtils.isEmpty(imageUrl)) {
            intent.putExtra("image_url", imageUrl.toString());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Resolving first keeps startActivity from throwing when the package or the Moments
        // activity is missing; the user then sees a toast and the listener hears 40000 with the
        // same text and url it would have had on success.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Toast.makeText(activity, "未安装" + appName + "，无法分享", Toast.LENGTH_SHORT).show();
            report(appName, 40000, intent, url);
            return null;
        }
        activity.startActivity(intent);
        // 200 is reported as soon as startActivity returns, so it means the app was opened, not
        // that anything was posted.
        report(appName, 200, intent, url);
        return intent;
    }

    private void report(String appName, int stCode, Intent intent, CharSequence url) {
        // onStart and onComplete are called back to back here; entity.url is null rather than
        // empty when no link was given.
        if (listener != null) {
            SocializeEntity entity = new SocializeEntity();
            entity.content = intent.getStringExtra(Intent.EXTRA_TEXT);
            entity.url = TextUtils.isEmpty(url) ? null : url.toString();
            listener.onStart();
            listener.onComplete(new SHARE_MEDIA(appName), stCode, entity);
        }
    }

    /** Text of a share: the content (or the title when there is none), then the link. */
    static String buildText(CharSequence title, CharSequence content, CharSequence url) {
        // Example: title "T", empty content and url "u" gives "T u"; content "C" with an empty url
        // gives "C"; content wins over the title when both are set.
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(content)) {
            text.append(content);
        } else if (!TextUtils.isEmpty(title)) {
            text.append(title);
        }
        if (!TextUtils.isEmpty(url)) {
            // The space goes only between two parts, so a link-only share has no leading space.
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(url);
        }
        return text.toString();
    }
}
