/*
 * A ClickableSpan that ImageSizeUtils.formatText places over each web address. It draws the text
 * in its colour without an underline and opens the stored address on click. The address is fixed
 * at construction. At click time the span chooses between the in-app web screen and an external
 * viewer, by the kind of context the clicked view has.
 */
package com.evlerix.im.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 文本中的网页链接：以指定颜色显示（无下划线），点击后打开该网址
 */
public class LinkSpan extends ClickableSpan {

    private final int color;
    private final String url;

    public LinkSpan(int color, String url) {
        this.color = color;
        this.url = url;
    }

    /**
     * Inside a screen the link opens in the app's own web view; elsewhere in the browser. An
     * address without a scheme ("www.…") is opened as http.
     */
    @Override
    public void onClick(View widget) {
        String address = url.contains("://") ? url : "http://" + url;
        Context context = widget.getContext();
        // When the view's context is an Activity, the page opens in-app through ActivityNavigator.
        if (context instanceof Activity) {
            ActivityNavigator.openDetailWebView((Activity) context, address);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
            // NEW_TASK is needed to start an activity from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ActivityNavigator.showToast("无法打开链接");
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
