/*
 * Shows the page from the intent's url in an embedded WebView with JavaScript enabled. A plain
 * WebViewClient is set, so link taps load in this WebView instead of going to a browser. Back
 * walks the page history first and closes the screen only when no history is left.
 */
package com.evlerix.im.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evlerix.im.R;

/**
 * Plain in-app page (help, notices): loads "url" under the title "title"; "backTitle" names the
 * back button when given. Links stay inside the page.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        String backTitle = getIntent().getStringExtra("backTitle");
        // Without a backTitle the subtitle keeps the layout's own text.
        if (!TextUtils.isEmpty(backTitle)) {
            ((TextView) findViewById(R.id.subtitle)).setText(backTitle);
        }
        findViewById(R.id.back_layout).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.content_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // A missing or empty url leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Both the device back key and back_layout come here, so each press goes back one page
        // while history remains.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        finish();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }
}
