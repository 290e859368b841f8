/*
 * Message list screen: it loads recent notices into a ListView, shows connection state, shows a
 * one-time guide overlay and, for teachers, the consultation schedule bar. LoadNoticesTask
 * rebuilds the list on resume and on refresh or class-list broadcasts. The XMPP connection
 * callbacks only rebroadcast the connection state, which RefreshReceiver turns into showing or
 * hiding the error bar. The schedule comes from preferences or from ScheduleLoader, and both paths
 * reach the views only through MessageHandler. The receiver, connection listener and any running
 * load are set up in onActivityCreated and loadNotices, and torn down in onDestroyView.
 */
package com.evlerix.im.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.adapter.NoticeAdapter;
import com.evlerix.im.base.App;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.manager.ConnectionManager;
import com.evlerix.im.manager.MessageStore;
import com.evlerix.im.data.NoticeStore;
import com.evlerix.im.model.ChatRoom;
import com.evlerix.im.model.IMMessage;
import com.evlerix.im.model.Notice;
import com.evlerix.im.sdk.util.ChatIdCodec;
import com.evlerix.im.sdk.util.DialogHelper;
import com.evlerix.im.sdk.util.NetworkUtil;
import com.evlerix.im.ui.BaseActivity;
import com.evlerix.im.ui.BaseHandler;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.UserPrefs;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * 消息页
 */
public class RecentFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        ConnectionListener {

    /**
     * Message codes for the handler, also sent by ScheduleLoader.
     */
    static final int MSG_SCHEDULE_OK = 1 ;
    static final int MSG_SCHEDULE_ERROR = 2 ;
    /**
     * Error bar. RefreshReceiver hides it on a connected broadcast, and showNetworkError or
     * onResume show it.
     */
    private View networkErrorLayout;
    /**
     * Package-visible so GuideDismissListener can hide it. Making the stub visible inflates its
     * layout, which contains guide_view.
     */
    ViewStub guideLayer;
    private TextView networkErrorText;
    private TextView chatTimeText;
    private RelativeLayout chatTimeLayout;
    private RelativeLayout teacherTimeLayout;

    private View rootView;
    /**
     * Set in onAttach. The cast there throws ClassCastException unless the host is a BaseActivity.
     */
    BaseActivity activity;

    private TextView showLineText;
    private ListView listView;
    /**
     * Replaced on every showNotices call. Click handlers and DeleteItemListener read it, so it is
     * null until the first load has been delivered.
     */
    NoticeAdapter adapter;
    View emptyView;

    private TextView closeTimeText;
    private RelativeLayout chatTimeCloseLayout;

    private ImageView indicatorIcon ;
    RefreshReceiver refreshReceiver;
    private LocalBroadcastManager broadcastManager;

    // 距上次加载超过五分钟时，才允许刷新其它数据
    private long lastLoadTime = 0 ;
    /**
     * The latest load. loadNotices cancels an unfinished predecessor, and deliverNotices drops
     * results from cancelled tasks.
     */
    private LoadNoticesTask loadTask;

    /**
     * Schedule state shared with ScheduleLoader and MessageHandler. loadSchedule or ScheduleLoader
     * fills it, and MessageHandler reads it on MSG_SCHEDULE_OK.
     */
    boolean allowChat = false ;
    String weekdaysText ;
    String timeRangeText ;
    /**
     * Scratch builders that ScheduleLoader recreates on each run before formatting into them.
     */
    StringBuilder weekdaysBuilder;
    StringBuilder timeRangeBuilder;
    HashSet<Integer> seenIds = new HashSet<>(7) ;
    /**
     * Carries schedule results to the views. MessageHandler receives this fragment as the first
     * argument of handleMessage.
     */
    BaseHandler handler = new MessageHandler(this);



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity)activity ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recent, container, false);
        rootView = view ;
		if (view != null) {
            listView = (ListView) view.findViewById(R.id.recent_list);

            view.findViewById(R.id.new_chat).setOnClickListener(this);
            emptyView = view.findViewById(R.id.empty_view);
            networkErrorLayout = view.findViewById(R.id.network_error_layout) ;
            indicatorIcon = (ImageView) view.findViewById(R.id.icon_indicator) ;
            networkErrorText = (TextView) view.findViewById(R.id.network_error) ;
            guideLayer = (ViewStub) view.findViewById(R.id.guide_layer) ;


            chatTimeText = (TextView)view.findViewById(R.id.chat_time_view);
            showLineText = (TextView)view.findViewById(R.id.chat_show_line);
            chatTimeLayout = (RelativeLayout)view.findViewById(R.id.chat_time_layout);
            teacherTimeLayout = (RelativeLayout)view.findViewById(R.id.teacher_time_layout);
            chatTimeLayout.setOnClickListener(this);
			chatTimeCloseLayout = (RelativeLayout)view.findViewById(R.id.chat_time_close_layout);
            closeTimeText = (TextView)view.findViewById(R.id.chat_time_close_textView);
            chatTimeCloseLayout.setOnClickListener(this);
		}



        // Only the initial state. onResume, loadSchedule, the reconnect handling and
        // showNetworkError change this bar again later.
        if (App.isTeacher) {
            teacherTimeLayout.setVisibility(View.VISIBLE);
        }else{
            teacherTimeLayout.setVisibility(View.GONE);

        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 注册广播以监听所需更新的活动
        IntentFilter intentFilter = new IntentFilter();
        // Four actions follow: a list refresh, the connection-state broadcast that this fragment's
        // own ConnectionListener callbacks send, a class-list sync, and the end of a teacher-time
        // update. RefreshReceiver branches on them.
        intentFilter.addAction("com.yanchuan.im.internal.recent_refresh");
        intentFilter.addAction("com.yanchuan.im.internal.reconnect.state");
        intentFilter.addAction("com.yanchuan.im.sync.class_list");
        intentFilter.addAction("com.yanchuan.im.internal.asy-teachertime_finish");



        refreshReceiver = new RefreshReceiver() ;
        // The ConnectionListener callbacks also send through this manager, so it must be set
        // before the listener is added below.
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        // Registered here and unregistered in onDestroyView(). The two calls must stay paired.
        broadcastManager.registerReceiver(refreshReceiver, intentFilter);
        
        // 监听系统连接状态
        XMPPConnection session = ConnectionManager.getInstance().getConnection();
        // The listener is added only if a connection exists at this moment, and onDestroyView
        // removes it. Nothing in this class registers it again later.
        if (session != null) {
        	session.addConnectionListener(this);            		
		}

        // Runs after onCreateView, so getView() is non-null here and showGuide can reach the stub.
        showGuide();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Teachers get the settings entry wired to onClick. Others have both that entry and the
        // schedule bar hidden.
        if (App.isTeacher){
            rootView.findViewById(R.id.chat_setting).setOnClickListener(this);
            rootView.findViewById(R.id.chat_setting).setVisibility(View.VISIBLE);
        }else {
            rootView.findViewById(R.id.chat_setting).setVisibility(View.GONE);
            teacherTimeLayout.setVisibility(View.GONE);
        }
        XMPPConnection session = ConnectionManager.getInstance().getConnection();

        // The list is reloaded on every onResume(), whatever the connection state.
        loadNotices();

        // Only a connection that exists but is not both connected and authenticated changes the
        // bar. With a network, only the text and icon change and the bar's visibility stays as it
        // was. Without one, the whole bar shows and the schedule bar hides.
        if (session != null && (!session.isConnected() || !session.isAuthenticated())) {
            if (NetworkUtil.isNetworkAvailable()) {
                networkErrorText.setText("正在连接服务器...");
                indicatorIcon.setVisibility(View.GONE);
            }else {
                indicatorIcon.setVisibility(View.VISIBLE);
                networkErrorLayout.setVisibility(View.VISIBLE);
                teacherTimeLayout.setVisibility(View.GONE);
            }
		}

        // Runs last, so a teacher's schedule bar reappears when the network is up even if the
        // branch above hid it.
        loadSchedule();

    }

    /**
     * Acts only for teachers with a network. A cached start time means a schedule was saved
     * before, so it is rebuilt from preferences and posted to the handler. Otherwise
     * ScheduleLoader fetches it. Either way the views are updated in MessageHandler.
     */
    public void loadSchedule() {
        if (App.isTeacher && NetworkUtil.isNetworkAvailable() ){
            teacherTimeLayout.setVisibility(View.VISIBLE);
            String startTime = UserPrefs.getTeacherStartTime();
            if (!startTime.equals("")) {
                allowChat = UserPrefs.getBooleanPref("is_teacher_allowchat");
                // Example: stored times 08:00 and 17:00 give "08:00 - 17:00".
                timeRangeText = UserPrefs.getTeacherStartTime() + " - " + UserPrefs.getTeacherEndTime();
                weekdaysText = UserPrefs.getTeacherWeek();
                handler.sendEmptyMessage(MSG_SCHEDULE_OK);
            } else {

                if (NetworkUtil.isNetworkAvailable()){
                    new ScheduleLoader(this).start();
                }
            }
        }
    }

    /**
     * The recent_guide flag stays false until GuideDismissListener stores true, so the overlay
     * shows on every call until its image has been tapped once.
     */
    void showGuide() {
        boolean guide = UserPrefs.getBooleanPref("recent_guide");
        if (!guide) {
            final View parent = getView() ;
            if ( parent != null ) {
                guideLayer.setVisibility(View.VISIBLE);
                View guideView = parent.findViewById(R.id.guide_view);
                ImageView guideImage = (ImageView) guideView.findViewById(R.id.guide_image);
                if (App.isTeacher) {
                    guideImage.setImageResource(R.drawable.guide_teacher_duihua);
                } else {
                    guideImage.setImageResource(R.drawable.guide_other_duihua);
                }
                // The overlay gets no click action, so only a tap on the image dismisses it.
                guideView.setOnClickListener(null);
                guideImage.setOnClickListener(new GuideDismissListener(this));

            }
        } else {
            // With the flag set, the stub is kept gone.
            guideLayer.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a fresh LoadNoticesTask, cancelling an unfinished one first. The download flag is
     * true at most once per 300000 ms. For example, with lastLoadTime 0 the first call gets true,
     * and a call 120000 ms later gets false. Only public-account entries use the flag, through
     * getBroadUser.
     */
    void loadNotices() {
        if ( loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED ){
            loadTask.cancel(true) ;
        }
        boolean download = false ;
        if(System.currentTimeMillis() - lastLoadTime >  5*60*1000 ) {
            lastLoadTime = System.currentTimeMillis() ;
            download = true ;
        }
        loadTask = new LoadNoticesTask(this, download);
        // The task gets no arguments, and buildNotices does not read them.
        DialogHelper.executeTask(loadTask, new String[0]);
    }

    /**
     * Reached from deliverNotices on the UI thread. A null list is treated as empty, so the empty
     * view shows.
     */
    private void showNotices(ArrayList<Notice> notices){
        if (notices == null) {
            notices = new ArrayList<Notice>();
        }
        adapter = new NoticeAdapter(activity, notices);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        if (adapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Entries with type 1 open the class state screen. Others dispatch on notice type: 0 opens a
     * chat, 1 opens the room chat, and 2 opens the public account page. Any other notice type does
     * nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Notice notice = (Notice) adapter.getItem(position);
        if (notice.getType() == 1) {
            ActivityNavigator.openClassStateOldDefault(activity, notice.getIMClass());
        } else {
            switch (notice.getNoticeType()) {
                case 0:
                    // Null when ClassDataManager.getUser returned nothing in buildNotices. The
                    // chat then opens from the sender id and title instead.
                    if(notice.getUser() == null){
                        ActivityNavigator.openChatFromNotice(activity , notice.getFrom() , notice.getTitle());
                    } else{
                        ActivityNavigator.openChatWithUser(activity , notice.getUser());
                    }
                    break;
                case 1:
                    ActivityNavigator.openChatWithRoom(activity , notice.getRoom());
                    break;
                case 2:
                    ActivityNavigator.openPublicPlatform(activity ,notice.getBroadUser().getBroadId());
                    break;
            }
        }
    }

    /**
     * Undoes onActivityCreated: it unregisters the receiver and removes the connection listener.
     * It also cancels a running load so its result is dropped. broadcastManager is null only if
     * onActivityCreated never ran.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if ( broadcastManager != null ) {
            broadcastManager.unregisterReceiver(refreshReceiver);
        }
        if ( loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED ) {
            loadTask.cancel(true);
        }
        XMPPConnection session = ConnectionManager.getInstance().getConnection();
        if (session != null) {
            session.removeConnectionListener(this);
        }
    }

    /**
     * The three schedule targets behave alike: with a network they open chat settings, and without
     * one they show a toast.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.new_chat:
                ActivityNavigator.openCreateNewChat(activity);
                break;
            case R.id.chat_setting:
                if (NetworkUtil.isNetworkAvailable()) {
                    ActivityNavigator.openChatSetting(activity);
                }else {
                    ActivityNavigator.showToast("暂无网络，请连接网络后重试");
                }
                break;

            case R.id.chat_time_layout:
                if (NetworkUtil.isNetworkAvailable()) {
                    ActivityNavigator.openChatSetting(activity);
                }else{
                    ActivityNavigator.showToast("暂无网络，请连接网络后重试");
                }
                break;

            case R.id.chat_time_close_layout:
                if (NetworkUtil.isNetworkAvailable()) {
                    ActivityNavigator.openChatSetting(activity);
                }else {
                    ActivityNavigator.showToast("暂无网络，请连接网络后重试");
                }
                break;
        }
    }

    // 连接状态回调，通过本地广播通知界面更新
    @Override
    public void connectionClosed() {
        // Touches no views. The false state reaches RefreshReceiver, which shows the error bar.
        Intent intent = new Intent("com.yanchuan.im.internal.reconnect.state") ;
        intent.putExtra("reconnect_state" , false) ;
        broadcastManager.sendBroadcast(intent);

    }

    /**
     * Sends no broadcast while a reconnect is pending, so the bar keeps its last state.
     */
    @Override
    public void reconnectingIn(int i) {

    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Intent intent = new Intent("com.yanchuan.im.internal.reconnect.state") ;
        intent.putExtra("reconnect_state" , false) ;
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void reconnectionSuccessful() {
        // The only callback that reports true. The receiver then hides the error bar and restores
        // a teacher's schedule bar.
        Intent intent = new Intent("com.yanchuan.im.internal.reconnect.state") ;
        intent.putExtra("reconnect_state" , true) ;
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void reconnectionFailed(Exception e) {
        Intent intent = new Intent("com.yanchuan.im.internal.reconnect.state") ;
        intent.putExtra("reconnect_state" , false) ;
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Does nothing while the bar is already visible, for example after onResume showed it offline.
     * In that case the text is not set either.
     */
    private void showNetworkError() {
        if (networkErrorLayout.getVisibility() != View.VISIBLE) {
            networkErrorLayout.setVisibility(View.VISIBLE);
            networkErrorText.setText(R.string.net_toast);
            networkErrorText.setVisibility(View.VISIBLE);
            indicatorIcon.setVisibility(View.VISIBLE);
            teacherTimeLayout.setVisibility(View.GONE);
            chatTimeCloseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only deletable items get the dialog. DeleteItemListener deletes whichever dialog entry is
     * picked. Returning true consumes the long press so no item click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapter.isDeletable(position)) {
            DialogHelper.newDialogBuilder(activity).setItems(R.array.recent_list_opera,
                    new DeleteItemListener(this, position)).create().show() ;
            return true ;
        }
        return false ;
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so these branches may touch views
     * directly.
     */
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction() ;
            if ( "com.yanchuan.im.internal.recent_refresh".equals(action) ) {
                loadNotices();
            } else if ( "com.yanchuan.im.internal.reconnect.state".equals(action) ){
                // A missing extra counts as disconnected.
                boolean connected = intent.getBooleanExtra("reconnect_state" , false) ;
                if (connected) {
                    networkErrorLayout.setVisibility(View.GONE);
                    // Non-teachers never get the schedule bar back here.
                    if (App.isTeacher) {
                        teacherTimeLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    showNetworkError();
                }
            } else if ( "com.yanchuan.im.sync.class_list".equals(action)  ){
                loadNotices();
            } else if ( "com.yanchuan.im.internal.asy-teachertime_finish".equals(action)) {
                loadSchedule();
            }
        }
    }


    /**
     * Static and holding only a WeakReference, so a pending task does not keep a destroyed
     * fragment reachable. refreshAll is passed to getBroadUser.
     */
    static class LoadNoticesTask extends AsyncTask<String ,Integer ,ArrayList<Notice>> {

        private WeakReference<RecentFragment> fragmentRef;
        private boolean refreshAll = false ;

        public LoadNoticesTask(RecentFragment fragment , boolean refreshAll ){
            this.fragmentRef = new WeakReference<>(fragment);
            this.refreshAll = refreshAll ;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ArrayList<Notice> doInBackground(String... strings) {
            return buildNotices(strings);
        }

        @Override
        protected void onPostExecute(ArrayList<Notice> notices) {
            deliverNotices(notices);
        }

        /**
         * Builds the list in a fixed order: type-1 messages as type-5 notices, then type-2
         * messages as type 4, then stored notices of notice type 2, and last those of notice types
         * 0 and 1; all stored ones get type 3. Other notice types are left out. Example: two
         * type-1 messages, one type-2 message and stored [chat, public, room] give [m, m,
         * m(bottom), public, chat, room].
         */
        protected ArrayList<Notice> buildNotices(String... args) {
            ArrayList<IMMessage> systemNotices = MessageStore.getMessagesByType(1);
            ArrayList<IMMessage> notifiedNotices = MessageStore.getMessagesByType(2);
            ArrayList<Notice> listedNotices = NoticeStore.getNotices();
            // The +1 only pads the initial capacity.
            int size = systemNotices.size() + notifiedNotices.size() + listedNotices.size() + 1;

            ArrayList<Notice> notices = new ArrayList<Notice>(size);
            // Each message-based entry is a clone of this fresh template. A failed clone only
            // skips that message.
            Notice template = new Notice();

            for (IMMessage message : systemNotices) {
                try {
                    Notice n = (Notice) template.clone();
                    n.setType(5);
                    n.setId(message.getId());
                    n.setContent(message.getContent());
                    n.setFrom(message.getMsgFrom());
                    n.setTo(message.getMsgTo());
                    notices.add(n);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            systemNotices.clear();


            for (IMMessage message : notifiedNotices) {
                try {
                    Notice n = (Notice) template.clone();
                    n.setType(4);
                    n.setId(message.getId());
                    n.setContent(message.getContent());
                    n.setFrom(message.getMsgFrom());
                    n.setTo(message.getMsgTo());
                    notices.add(n);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            notifiedNotices.clear();

            // Marks the last message-based entry, which sits just before the stored notices
            // appended below. Nothing is marked when there were no messages.
            if ( notices.size() > 0 ) {
                notices.get(notices.size() - 1).setBottom(true);
            }

            ArrayList<Notice> floats = new ArrayList<>();
            String [] ids ;

            for (Notice notice : listedNotices) {
                int ntype = notice.getNoticeType();
                // For notice types 0 and 1, the decoded id contains a "_": the receiver files
                // a sender without one (a public account) as type 2.
                String uid = ChatIdCodec.decode(notice.getFrom()) ;
                switch (ntype) {
                    case 1:
                        // ids[0] and ids[1] are the first two parts of the decoded id. For
                        // example, "12_34" gives "12" and "34".
                        ids = uid.split("_");
                        ChatRoom room = ClassDataManager.getChatRoom(ids[0] , ids[1]);
                        notice.setRooms(room);
                        if ( room != null ) {
                            notice.setTitle(room.getRoomName());
                        }
                        // The room is passed to updateRoom only when it was found and the second
                        // part is not "0".
                        if ( room != null && !"0".equals(ids[1])) {
                            ClassDataManager.updateRoom(room);
                        }

                        notice.setType(3);
                        floats.add(notice);
                        break;
                    // The user may be null. onItemClick then opens the chat from the sender and
                    // title.
                    case 0:
                        ids = uid.split("_") ;
                        notice.setUser(ClassDataManager.getUser(ids[0], ids[1]));
                        notice.setType(3);
                        floats.add(notice);
                        break;
                    case 2:
                        notice.setBroadUser(ClassDataManager.getBroadUser(uid, this.refreshAll));
                        if ( !TextUtils.isEmpty(notice.getBroadUser().getName()) ) {
                            notice.setTitle(notice.getBroadUser().getName());
                        }
                        notice.setType(3);
                        notices.add(notice);
                        break;
                }

            }

            listedNotices.clear();

            // Chat and room entries end up after every other entry.
            notices.addAll(floats);
            floats.clear();

            return notices;
        }



        protected void deliverNotices(ArrayList<Notice> notices) {
            RecentFragment fragment = fragmentRef.get() ;
            // The fragment may already be collected, or this load may have been superseded or
            // stopped in onDestroyView(). Either way, the views are left alone.
            if ( fragment != null && !isCancelled() ) {
                fragment.showNotices(notices);
            }
        }
    }

    /**
     * Applies the schedule messages to the teacher bar on the handler's thread, using the fields
     * set by loadSchedule or ScheduleLoader.
     */
    static class MessageHandler extends BaseHandler<RecentFragment> {

        public MessageHandler(RecentFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(RecentFragment fragment, Message msg) {
            switch (msg.what) {
                // When allowChat is false, the closed bar shows with its prompt. When it is true,
                // the open bar shows the time range and weekdays.
                case MSG_SCHEDULE_OK :
                    fragment.teacherTimeLayout.setVisibility(View.VISIBLE);
                    if (!fragment.allowChat) {
                        fragment.chatTimeLayout.setVisibility(View.GONE);
                        fragment.chatTimeCloseLayout.setVisibility(View.VISIBLE);
                        fragment.closeTimeText.setText("您的咨询时间已关闭，点击开启");
                    } else {
                        fragment.chatTimeLayout.setVisibility(View.VISIBLE);
                        fragment.chatTimeCloseLayout.setVisibility(View.GONE);
                        fragment.showLineText.setText("您设置的咨询时间为：" + fragment.timeRangeText);
                        fragment.chatTimeText.setText(fragment.weekdaysText);
                    }
                    break;

                // Shows the closed bar with a load-failure text instead of a schedule.
                case MSG_SCHEDULE_ERROR :

                    fragment.teacherTimeLayout.setVisibility(View.VISIBLE);
                    fragment.chatTimeCloseLayout.setVisibility(View.VISIBLE);
                    fragment.chatTimeLayout.setVisibility(View.GONE);
                    fragment.closeTimeText.setText("加载数据失败,请检查网络");
                    break;
            }
        }
    }
}
