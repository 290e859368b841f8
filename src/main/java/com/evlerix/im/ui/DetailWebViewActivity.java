/*
 * Hosts a web page in `DetailWebView` with a progress bar, a page title, an error view and a
 * bottom share sheet. The start URL comes from the intent, or from an attachment's link when an
 * attachment is passed. The web view client keeps same-host links in the view, hands other hosts
 * to the system, and dials `tel:` links. It also updates `currentUrl` and the error state, while
 * the chrome client feeds progress, title, JS dialogs and geolocation prompts. Share actions read
 * `pageTitle`, `currentUrl` and `webView.shareImageUrl`, which these callbacks keep current.
 */
package com.evlerix.im.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.manager.ShareHelper;
import com.evlerix.im.core.WebJsBridge;
import com.evlerix.im.model.AttachmentItem;
import com.evlerix.im.model.ShareItem;
import com.evlerix.im.sdk.util.DeviceInfo;
import com.evlerix.im.sdk.util.DialogHelper;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.view.DetailWebView;

public class DetailWebViewActivity extends BaseActivity implements OnClickListener {

	String url;
	AttachmentItem attachment;
	DetailWebView webView;
	ProgressBar progressBar;
	private Dialog popupDialog;
	TextView titleView;
	
	ImageView shareIcon;
	
	private ShareHelper shareHelper;
	/**
	 * Tracks whether the share sheet is open so the share icon toggles it.
	 */
	boolean sharePopupShowing;
	View backLayout;

	String pageTitle;
	/**
	 * Set on every page start, so shares use the page currently shown rather than the start URL.
	 */
	String currentUrl;
	
	View emptyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jump_page_web_view);
		url = getIntent().getStringExtra("url");
		// When present, the attachment replaces the "url" extra in `initViews` and also supplies
		// the share image.
		attachment = (AttachmentItem) getIntent().getSerializableExtra("AttachmentItem");
		initViews();
	}

	public void initViews(){
		progressBar = (ProgressBar) findViewById(R.id.progress);
		titleView = (TextView) findViewById(R.id.title);
		
		shareIcon = (ImageView) findViewById(R.id.icon_share);
		shareIcon.setVisibility(View.VISIBLE);
		shareIcon.setOnClickListener(this);
		
		backLayout = findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		//关闭
		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.icon_right).setOnClickListener(this);
		
		webView = (DetailWebView) findViewById(R.id.content_webView);
		emptyView = findViewById(R.id.empty_view);
		emptyView.setOnClickListener(this);
		WebSettings settings = webView.getSettings();
		// JavaScript is on for the "YC" bridge object registered below.
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new DetailWebViewClient());
		webView.setWebChromeClient(new DetailWebChromeClient());
		
		webView.addJavascriptInterface(new WebJsBridge(this, webView), "YC");
		webView.initSettings();
		if(attachment != null){
			url = attachment.link;
			webView.shareImageUrl = attachment.attachmentUrl;
		}
		// A default share image is filled in after loading starts, only when neither the
		// attachment nor the web view already set one.
		webView.loadUrl(url);
		if(TextUtils.isEmpty(webView.shareImageUrl)){
			webView.shareImageUrl = "http://static.app.example/logo.jpg";
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
			
		case R.id.close:
			finish();
			overridePendingTransition(R.anim.stay, R.anim.push_right_out);
			break;
			
		case R.id.icon_share:
			// The share icon shows the sheet when it is hidden and hides it when it is showing.
			if(sharePopupShowing){
				dismissSharePopup();
			}else{
				showSharePopup();
			}
			break;
			
		case R.id.icon_right:
			webView.reload();
			break;
			
		case R.id.share_wechat_layout:
			shareHelper.shareToWechat(pageTitle, pageTitle, currentUrl, webView.shareImageUrl);
			dismissSharePopup();
			break;
			
		case R.id.share_state_layout:
			// Posting a state needs a loaded URL. Without one the sheet is simply closed.
			if(!TextUtils.isEmpty(currentUrl)){
				String title = TextUtils.isEmpty(pageTitle) ? "分享网页" : pageTitle;
				// An untitled page is posted under the generic share title.
				ActivityNavigator.openPublishAllStateWithAttachment(this, new AttachmentItem(webView.shareImageUrl, title, currentUrl, 4));
			}
			dismissSharePopup();
			break;
			
		case R.id.share_friend_layout:
			ShareItem shareItem = new ShareItem();
			shareItem.shareType = ShareItem.TYPE_TEXT;
			// A chat share is plain text: the title, a space, then the current URL.
			shareItem.shareContent = pageTitle + " " + currentUrl;
			ActivityNavigator.shareToNewChat(this, shareItem);
			dismissSharePopup();
			break;
			
		case R.id.share_friend_circle_layout:
			shareHelper.shareToWechatMoments(pageTitle, pageTitle, currentUrl, webView.shareImageUrl);
			dismissSharePopup();
			break;
			
		case R.id.share_QQ_zone_layout:
			shareHelper.shareToQQZone(pageTitle, pageTitle, currentUrl, webView.shareImageUrl);
			dismissSharePopup();
			break;
			
		case R.id.share_QQ_friend_layout:
			shareHelper.shareToQQFriend(pageTitle, pageTitle, currentUrl, webView.shareImageUrl);
			dismissSharePopup();
			break;
			
		case R.id.popwindowCancel:
			dismissSharePopup();
			break;

		default:
			break;
		}
	}
	
	class DetailWebViewClient extends WebViewClient{
		
		/**
		 * Cleared on each page start and set by a load error. A page that failed keeps its empty
		 * view after it finishes.
		 */
		boolean hasError = false;

		/**
		 * Always returns true, so the web view never loads a link by itself.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Three cases: `tel:` links open the dialer. Links whose host differs from the start
			// URL's host open in an external app. Same-host links load here. Two URLs that both
			// lack a host count as the same host.
			if(url.startsWith("tel:"))
			{
				dialNumber(url);
				
			} else if(!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(DetailWebViewActivity.this.url).getHost())){
				//站外链接交给浏览器打开，不在带 YC 接口的页面中加载
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else{
				
				// Loading explicitly keeps same-host navigation inside this view and in its back
				// history.
				view.loadUrl(url);
			}
			return true;
		}
		
		/**
		 * The back control is shown on every finish. The empty view is hidden only if no error was
		 * reported since the page started.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
			backLayout.setVisibility(View.VISIBLE);
			if(!hasError){
				emptyView.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			currentUrl = url;
			backLayout.setVisibility(View.VISIBLE);
			// Starts the bar at 20 so it lines up with the scaled progress reported by
			// `onProgressChanged`.
			progressBar.setProgress(20);
			progressBar.setVisibility(View.VISIBLE);
			hasError = false;
			super.onPageStarted(view, url, favicon);
		}
		
		/**
		 * Hides the progress bar and shows the empty view, which is clickable.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			progressBar.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			
			hasError = true;
		}
	}
	
	/**
	 * Opens the dialer with the number filled in rather than calling directly. A missing handler
	 * is caught and only logged.
	 */
	protected void dialNumber(String uri) {  
		try {  
			Intent intent = new Intent();  
			Uri data = Uri.parse(uri);  
			intent.setAction(Intent.ACTION_DIAL);  
			intent.setData(data);  
			this.startActivity(intent);  
		} catch (Exception e) {  
			e.printStackTrace();  
		}  
	}

	class DetailWebChromeClient extends WebChromeClient{
		
		//alert弹窗
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Shows the page's alert in an app dialog whose OK button goes to
			// `JsAlertCancelListener` with the `JsResult`. Returning true tells the web view the
			// app handles the alert.
			Dialog dialog = DialogHelper.createDialogBuilder(DetailWebViewActivity.this).setTitle("提示信息")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, new JsAlertCancelListener(this, result)).create();
			if(!isFinishing()){
				dialog.show();
			}
			return true;
		}
		
		//confirm弹窗
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			
			// Positive and negative buttons pass the `JsResult` to separate listeners, one per
			// answer.
			Dialog dialog =  DialogHelper.createDialogBuilder(DetailWebViewActivity.this).setTitle("确定对话框").setMessage(message)
					.setPositiveButton("确定", new JsConfirmOkListener(this, result))
					.setNegativeButton("取消",new JsPromptCancelListener(this, result)).create();
			if(!isFinishing()){
				dialog.show();
			}
			return true;
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Maps the web view's 0–100 into 20–100, continuing from the 20 set at page start.
			// Integer maths: 0 gives 20, 50 gives 60, 100 gives 100.
			newProgress = newProgress * 80 / 100 + 20;
			progressBar.setProgress(newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// An empty or null title clears both the header and `pageTitle`.
			if(!TextUtils.isEmpty(title)){
				titleView.setText(title);
				pageTitle = title;
			}else{
				titleView.setText("");
				pageTitle = "";
			}
		}
		
		/**
		 * Asks the user before granting location to the page's origin. Either answer is passed on
		 * with retain set to false, so the decision is not stored for later requests.
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
		    // Ask the user before granting geolocation to the page
		    Dialog dialog = DialogHelper.createDialogBuilder(DetailWebViewActivity.this).setTitle("提示信息")
		    		.setMessage(origin)
		    		.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
		    			@Override
		    			public void onClick(android.content.DialogInterface d, int which) {
		    				callback.invoke(origin, true, false);
		    			}
		    		})
		    		.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
		    			@Override
		    			public void onClick(android.content.DialogInterface d, int which) {
		    				callback.invoke(origin, false, false);
		    			}
		    		}).create();
		    // Not cancelable, so the prompt can only close through one of the two buttons, and
		    // each of them answers the callback.
		    dialog.setCancelable(false);
		    if(!isFinishing()){
		    	dialog.show();
		    }else{
		    	// When the activity is finishing, no dialog is shown and the request is denied at
		    	// once.
		    	callback.invoke(origin, false, false);
		    }
		    super.onGeolocationPermissionsShowPrompt(origin, callback);
		}
		
		@Override
		public void onGeolocationPermissionsHidePrompt() {
			super.onGeolocationPermissionsHidePrompt();
		}
	}
	
	/**
	 * Builds a full-width dialog at the bottom of the screen holding the share menu, wires each
	 * entry to `onClick`, and marks the sheet as showing.
	 */
	private void showSharePopup(){
		// Closes any sheet already open so only one dialog exists.
		dismissSharePopup();
		
		View popupView = null;
		LayoutInflater inflater = LayoutInflater.from(this);
		popupView = inflater.inflate(R.layout.share_menu, null);
		
		// The content view is sized to the screen width.
		int popupWidth = DeviceInfo.getScreenWidth(this);
		
		popupDialog = new Dialog(this, R.style.popup_dialog);
		Window window = popupDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		window.setAttributes(wl);
		popupDialog.setCanceledOnTouchOutside(true);

		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(popupView,
				new ViewGroup.LayoutParams(popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		popupDialog.setOnDismissListener(new DetailWebDismissListener(DetailWebViewActivity.this));
		
		popupDialog.setCanceledOnTouchOutside(true);
		popupDialog.setOnCancelListener(new DetailWebCancelListener(DetailWebViewActivity.this));

		if (popupView != null){
			popupView.findViewById(R.id.share_state_layout).setOnClickListener(this);
			popupView.findViewById(R.id.share_friend_layout).setOnClickListener(this);
			popupView.findViewById(R.id.share_friend_circle_layout).setOnClickListener(this);
			popupView.findViewById(R.id.share_wechat_layout).setOnClickListener(this);
			popupView.findViewById(R.id.share_QQ_zone_layout).setOnClickListener(this);
			popupView.findViewById(R.id.share_QQ_friend_layout).setOnClickListener(this);
			popupView.findViewById(R.id.popwindowCancel).setOnClickListener(this);
		}
		
		// A new `ShareHelper` is created each time the sheet opens. The share branches in
		// `onClick` use it, so those branches only work after this method has run.
		shareHelper = new ShareHelper(DetailWebViewActivity.this);
		popupDialog.show();
		sharePopupShowing = true;
	}
	
	/**
	 * Dismisses and drops the dialog when it is showing.
	 */
	private void dismissSharePopup(){
		if (popupDialog != null && popupDialog.isShowing()) {
			popupDialog.dismiss();
			popupDialog = null;
		}
		// The flag is cleared even when no dialog was showing, which keeps the share icon's toggle
		// in step.
		sharePopupShowing = false;
	}

	/**
	 * Back steps through the web history first, and only leaves the screen when there is none.
	 */
	@Override
	public void onBackPressed() {
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			finish();
			overridePendingTransition(R.anim.stay, R.anim.push_right_out);
		}
	}
}
