/*
 * Shows one public account's profile and lets the user follow, unfollow, clear or open its
 * messages. onCreate starts a local load, and each result arrives as a message to the handler,
 * which updates platform and redraws through showPlatform. The first case 0 also starts the single
 * server load. The follow button picks the follow or unfollow task from the current platform, so
 * that shared field ties the tasks, the handler and the screen together.
 */
package com.evlerix.im.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.BroadUser;
import com.evlerix.im.sdk.util.ImageLoader;
import com.evlerix.im.sdk.util.NetworkUtil;
import com.evlerix.im.util.ActivityNavigator;

/**
 * Profile of a public account (公众号), opened with "broad_id": follow, unfollow, clear its
 * messages, open its messages. Handler messages: 0 = platform loaded or followed (obj), 1 = the
 * server's profile (obj, may be null), 2 = unfollowed, 3 = error text (obj), 4 = local data
 * cleared.
 */
public class PublicPlatformActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Id read from the intent. It builds a blank platform before following and opens the messages
     * screen.
     */
    String platformId;
    /**
     * Null until a load or a follow click sets it; getIsAttention() == 1 means followed.
     */
    BroadUser platform;
    TextView nameText;
    TextView descText;
    ImageView avatarView;
    Button followButton;

    /**
     * Set by the first case 0, so a later case 0, such as the one after following, does not start
     * the server load again.
     */
    private boolean serverLoadStarted;

    /**
     * Built with the looper of the thread that constructs the activity, so views are only touched
     * there. Messages that arrive after finish() are swallowed.
     */
    final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isFinishing()) {
                return true;
            }
            switch (msg.what) {
                case 0:
                    // A null obj keeps the current platform, for example the blank one made in
                    // onClick, and only redraws.
                    if (msg.obj != null) {
                        platform = (BroadUser) msg.obj;
                    }
                    showPlatform();
                    // The server's answer is read once, after the local record is shown, so the
                    // locally kept follow state is the one case 1 keeps.
                    if (!serverLoadStarted) {
                        serverLoadStarted = true;
                        new PublicPlatformUserLoadTask(PublicPlatformActivity.this).start();
                    }
                    break;
                case 1:
                    if (msg.obj != null) {
                        BroadUser fetched = (BroadUser) msg.obj;
                        if (platform != null) {
                            // Example: local flag 1 and server flag 0 give a fetched copy set to
                            // 1, and the button reads 取消关注. With no local record, the server's
                            // flag stands.
                            fetched.setIsAttention(platform.getIsAttention());
                        }
                        platform = fetched;
                        showPlatform();
                    }
                    break;
                case 2:
                    ActivityNavigator.showToast("已取消关注");
                    // The unfollowed state is kept, as following keeps its own, so a reopened
                    // screen does not read a stale "followed" state; the messages stay.
                    ClassDataManager.savePlatform(platform);
                    showPlatform();
                    break;
                case 3:
                    ActivityNavigator.showToast((String) msg.obj);
                    break;
                case 4:
                    ActivityNavigator.showToast("已清空消息");
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_platform);
        platformId = getIntent().getStringExtra("broad_id");
        ((TextView) findViewById(R.id.title)).setText("公众号");
        findViewById(R.id.back_layout).setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.name);
        descText = (TextView) findViewById(R.id.description);
        avatarView = (ImageView) findViewById(R.id.user_avatar);
        followButton = (Button) findViewById(R.id.follow);
        followButton.setOnClickListener(this);
        findViewById(R.id.open_messages).setOnClickListener(this);
        findViewById(R.id.clear_messages).setOnClickListener(this);
        new PublicPlatformLoadTask(this).start();
    }

    void showPlatform() {
        // With no record, only the button is set; name, description and avatar keep their layout
        // values.
        if (platform == null) {
            followButton.setText("关注");
            return;
        }
        nameText.setText(platform.getName());
        descText.setText(platform.getDescription());
        ImageLoader.load(platform.getAvatar(), avatarView, R.drawable.avatar_person);
        // Any value other than 1 counts as not followed.
        followButton.setText(platform.getIsAttention() == 1 ? "取消关注" : "关注");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.follow:
                if (!NetworkUtil.isNetworkAvailable()) {
                    ActivityNavigator.showToast("暂无网络，请连接网络后重试");
                } else if (platform != null && platform.getIsAttention() == 1) {
                    new PublicPlatformUnfollowTask(this).start();
                } else {
                    // Following needs an object that carries the id, so a blank one with only
                    // platformId is made when nothing has loaded yet. The unfollow branch above is
                    // reached only with a loaded, followed record.
                    if (platform == null) {
                        platform = new BroadUser();
                        platform.setBroadId(platformId);
                    }
                    new PublicPlatformFollowTask(this).start();
                }
                break;
            case R.id.open_messages:
                ActivityNavigator.openSystemNotice(this, platformId);
                break;
            case R.id.clear_messages:
                new PublicPlatformClearTask(this).start();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish() so the slide-out animation applies to this screen's exit.
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }
}
