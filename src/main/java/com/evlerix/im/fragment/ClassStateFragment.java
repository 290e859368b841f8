/*
 * Shows a pull-to-refresh feed of class states, either for all classes or for one class picked
 * from a popup under the title. Loads go through LoadStatesTask. It fetches from ClassApi when
 * online, falls back to or refreshes StateCache, prepends pending uploads for the all-classes
 * feed, and decorates the rows with class names and day marks. showStates then puts them into a
 * ClassStateAdapter. Local broadcasts registered in onCreate trigger reloads or flip the like
 * state of one visible row. currentClass selects the feed, stateAdapter holds the rows, and
 * needsReload and firstLoad steer refreshView and onStatesLoaded. refreshView and setCurrentClass
 * touch views, so they need onViewCreated to have run.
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
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.adapter.ClassStateAdapter;
import com.evlerix.im.api.ClassApi;
import com.evlerix.im.base.App;
import com.evlerix.im.base.StateCache;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.task.ClassStateUploader;
import com.evlerix.im.model.ClassState;
import com.evlerix.im.model.DiggItem;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.UploadClassStateItem;
import com.evlerix.im.sdk.util.DialogHelper;
import com.evlerix.im.sdk.util.NetworkUtil;
import com.evlerix.im.sdk.libwidget.pulltorefresh.PullToRefreshBase;
import com.evlerix.im.sdk.libwidget.pulltorefresh.PullToRefreshListView;
import com.evlerix.im.ui.BaseActivity;
import com.evlerix.im.ui.BaseHandler;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.TimeUtil;
import com.evlerix.im.util.UserPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ClassStateFragment extends BaseFragment implements View.OnClickListener {
    // Fixed Fields.
    public static final int MODE_DEFAULT = 3;
    /**
     * Message code for UiHandler: msg.obj carries the loaded list, which goes to onStatesLoaded,
     * after which the guide is checked.
     */
    static final int STATE_LOADING = 1;
    /**
     * Message code for UiHandler that sets needsReload and calls refreshView, so the reload runs
     * through the pull-to-refresh animation.
     */
    private static final int STATE_REFRESH = 2;
    /**
     * StateCache key for the all-classes feed, used whenever the task's classId is empty.
     */
    static final String ALL_CLASSES_KEY = "all";
    /**
     * 数据
     */
    ArrayList<IMClass> classList = null;

    ArrayList<ClassState> stateList = null;

    /**
     * 界面
     */
    ListView listView;
    /**
     * Inflated only by showGuide, and only while the "dynamic_guide" pref is false.
     */
    ViewStub guideStub;
    TextView titleView;
    /**
     * Made visible by showStates when there are no rows to show, and hidden again once a non-empty
     * first page arrives.
     */
    ViewStub emptyStub;
    ImageView rightIcon;
    /**
     * Rebuilt on every title tap and set to null by dismissClassPopup; onClick checks for null
     * because showClassPopup does nothing while classList is null.
     */
    PopupWindow classPopup;
    PullToRefreshListView refreshListView;

    // Initialize Fields.
    BaseActivity activity;
    ClassStateAdapter stateAdapter = null;
    /**
     * Rebuilt with each popup; ClassPopupItemClickListener reads the tapped IMClass from it.
     */
    ClassFilterAdapter classAdapter;
    LocalBroadcastManager localBroadcastManager;
    /**
     * Cleared by setClassArguments, which must run before onCreateView for the back button to
     * show; setCurrentClass sets it again.
     */
    private boolean isTopLevel = true;
    private PullToRefreshBase.OnRefreshListener refreshListener = new ClassStateRefreshListener(this);

    /**
     * One-shot flag. When set, the next refreshView calls refreshListView.setRefreshing() instead of
     * loadStates and then clears it.
     */
    private boolean needsReload = false;

    /**
     * Makes onStatesLoaded post FirstLoadRunnable only once per feed; setCurrentClass resets it so
     * switching class counts as a first load again.
     */
    private boolean firstLoad = true;
    private StateChangeReceiver stateReceiver;
    /**
     * 数据
     */
    public int selectedIndex;
    /**
     * Null selects the all-classes feed: the title, the publish icon rule and the task's classId
     * all branch on it.
     */
    IMClass currentClass;
    String className;
    /**
     * Only the newest task is kept; loadStatesFor cancels an unfinished one so its result is
     * dropped in deliverStates.
     */
    LoadStatesTask loadTask = null;

    BaseHandler handler = new UiHandler(this);


    /**
     * Opens the fragment for one class as a child screen with a back button. If the lookup yields
     * null, currentClass stays null and the fragment shows the all-classes feed.
     */
    public void setClassArguments(String classId, String className) {
        this.currentClass = ClassDataManager.getClassById(classId);
        this.className = className;
        isTopLevel = false;
    }

    public void setCurrentClass(IMClass cls) {
        this.currentClass = cls;
        // Dropping the adapter makes showStates build a new ClassStateAdapter instead of calling
        // setStates on the previous class's rows, and an empty result then shows the empty view.
        stateAdapter = null;
        listView.setAdapter(stateAdapter);
        isTopLevel = true;
        firstLoad = true;
        refreshView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a BaseActivity, or the cast throws ClassCastException.
        this.activity = ((BaseActivity) activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(App.getAppContext());
        stateReceiver = new StateChangeReceiver();
        // StateChangeReceiver compares the action against these same literal strings, so renaming
        // an action means changing both places.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yanchuan.im.internal.upload_state_finish_SUCCESS");
        filter.addAction("com.yanchuan.im.internal.upload_state_finish_FAIL");
        filter.addAction("com.yanchuan.im.internal.publish_activity_finish");
        filter.addAction("com.yanchuan.im.internal.network_changed");
        filter.addAction("com.yanchuan.im.internal.class_state_change");
        filter.addAction("com.yanchuan.im.internal.class_state_delete");

        // Must stay paired with unregisterReceiver in onDestroy().
        localBroadcastManager.registerReceiver(stateReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.class_state_fragment, container, false);
        rightIcon = (ImageView) view.findViewById(R.id.icon_right);

        emptyStub = (ViewStub) view.findViewById(R.id.empty_no_notice);
        guideStub = (ViewStub) view.findViewById(R.id.guide_layer);
        titleView = (TextView) view.findViewById(R.id.title);
        // The arrow starts pointing down; onClick turns it up when the popup opens, and the
        // dismiss paths turn it back down.
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrows_down, 0);
        titleView.setOnClickListener(this);
        view.findViewById(R.id.scan).setOnClickListener(this);

        // The back button is shown only when setClassArguments marked this as a child screen
        // before the view was built.
        if (isTopLevel) {
            view.findViewById(R.id.back_layout).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.back_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.back_layout).setOnClickListener(this);
        }
        refreshListView = ((PullToRefreshListView) view.findViewById(R.id.class_state));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts as pull-down only; showStates enables pulling up for the next page once the list
        // reaches 18 rows.
        refreshListView.setPullToRefreshEnabled(true);
        refreshListView.setMode(PullToRefreshBase.MODE_PULL_DOWN_TO_REFRESH);
        refreshListView.setCurrentMode(PullToRefreshBase.MODE_PULL_DOWN_TO_REFRESH);
        // listView is first assigned here, so refreshView, setCurrentClass and showStates cannot
        // run before this point.
        listView = refreshListView.getRefreshableView();
        refreshListView.setLastUpdatedLabel(TimeUtil.formatTime(System.currentTimeMillis()));
        refreshListView.setOnRefreshListener(refreshListener);
        listView.setSelector(R.drawable.transparent);
        listView.setOnItemClickListener(new ClassStateItemClickListener(this));
        refreshView();
    }

    /**
     * Only builds the popup; onClick shows it with showAsDropDown. Nothing is built while
     * classList is null, which leaves classPopup null.
     */
    private void showClassPopup() {
        if (classList != null) {
            // Closes any previous popup first, so popups do not stack, the old one is released and
            // the arrow is reset.
            dismissClassPopup();
            View root = LayoutInflater.from(getActivity()).inflate(
                    R.layout.class_state_popup_window, (ViewGroup) getView(), false);
            ListView listV = (ListView) root.findViewById(R.id.class_state_listview);
            // The adapter puts an extra "all" row at position 0, so the popup has classList.size()
            // + 1 rows.
            classAdapter = new ClassFilterAdapter(getActivity(), classList);
            listV.setAdapter(classAdapter);
            listV.setSelector(R.drawable.transparent);

            int width = getResources().getDimensionPixelSize(
                    R.dimen.size_195dp);
            int shortHeight = getResources().getDimensionPixelSize(
                    R.dimen.size_240dp);
            int tallHeight = getResources().getDimensionPixelSize(
                    R.dimen.size_436dp);

            // Up to 5 classes (6 rows with "all") use the short height; 6 or more classes use the
            // tall one.
            if (classList.size() <= 5) {
                classPopup = new PopupWindow(root, width, shortHeight);
            } else {
                classPopup = new PopupWindow(root, width, tallHeight);
            }

            classPopup.setOutsideTouchable(true);
            // The focusable flag and the background drawable together let touches outside the
            // popup close it on PopupWindow.
            classPopup.setFocusable(true);
            classPopup.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.transparent));
            // Covers closes that do not go through dismissClassPopup, such as outside touches or a
            // row tap, so the arrow is restored either way.
            classPopup.setOnDismissListener(new ClassPopupDismissListener(this));
            listV.setOnItemClickListener(new ClassPopupItemClickListener(this));
        }
    }

    private void dismissClassPopup() {
        if (classPopup != null) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrows_down, 0);
            classPopup.dismiss();
            classPopup = null;
        }
    }

    private void loadStates() {
        new ClassStateLoadThread(this).start();
    }

    /**
     * Shows a one-time guide overlay until the "dynamic_guide" pref becomes true. The overlay's
     * image depends on App.isTeacher, and only a tap on the image is handed to GuideClickListener.
     */
    void showGuide() {
        if (!UserPrefs.getBooleanPref("dynamic_guide")) {
            View fragmentView = getView();
            if (fragmentView != null) {
                guideStub.setVisibility(View.VISIBLE);
                View guideView = fragmentView.findViewById(R.id.guide_view);
                ImageView iv = (ImageView) guideView.findViewById(R.id.guide_image);
                if (App.isTeacher) {
                    iv.setImageResource(R.drawable.guide_teacher_dogntai);
                } else {
                    iv.setImageResource(R.drawable.guide_other_dogntai);
                }

                // On a View, setOnClickListener(null) still makes the view clickable, so the
                // overlay takes touches and they do not reach the list underneath.
                guideView.setOnClickListener(null);
                iv.setOnClickListener(new GuideClickListener(this));
            }
        } else {
            guideStub.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the title, starts a load, and decides whether the publish icon shows. It is called on
     * first view creation, on class switches, on STATE_REFRESH and on the upload and publish
     * broadcasts.
     */
    private void refreshView() {
        if (currentClass == null) {
            titleView.setText(R.string.all_class_state);
        } else {
            // For a single class, the title is its class name followed by a fixed suffix.
            titleView.setText(currentClass.getClassName() + "动态");
        }

        if (needsReload) {
            refreshListView.setRefreshing();
            needsReload = false;
        } else {
            loadStates();
        }

        // The publish icon shows for a teacher viewing all classes, or for anyone viewing a class
        // where currentClass.isTeacher() is true; otherwise it is hidden.
        if (App.isTeacher && currentClass == null) {
            rightIcon.setVisibility(View.VISIBLE);
            rightIcon.setOnClickListener(this);
        } else {
            if (currentClass != null && currentClass.isTeacher()) {
                rightIcon.setVisibility(View.VISIBLE);
                rightIcon.setOnClickListener(this);
            } else {
                rightIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate(), and the list adapter's delete
        // receiver.
        localBroadcastManager.unregisterReceiver(stateReceiver);
        // ClassStateAdapter keeps its receiver and broadcast manager as static fields, so they are
        // unregistered through the class and only when one was set.
        if (ClassStateAdapter.stateReceiver != null) ClassStateAdapter.broadcastManager.unregisterReceiver(ClassStateAdapter.stateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Passes emptyClear true, so an empty result keeps any rows already shown. For example, if 5
     * rows are shown and this receives an empty list, no branch in showStates runs and the 5 rows
     * stay.
     */
    private void onStatesLoaded(ArrayList<ClassState> states) {
        showStates(false, states, true);
        if (firstLoad) {
            firstLoad = false;
            // Runs FirstLoadRunnable 800 ms after the first result of a feed, posted on the list
            // view's message queue.
            refreshListView.postDelayed(new FirstLoadRunnable(this), 800);
        }
    }

    /**
     * Decorates {@link ClassState}s with class info and day boundary marks.
     *
     * @param states  the states to be decorated
     * @param isQuery whether more states are being loaded; if so, no
     *                "no state today" hint is added.
     */
    public static void decorateStates(ArrayList<ClassState> states, boolean isQuery) {
        // classMap caches lookups within this call, so each distinct classId is fetched once. Ids
        // that ClassDataManager returns null for are not cached and are looked up again on every
        // occurrence.
        if (states != null) {
            Calendar calendarCurrent = Calendar.getInstance();
            Calendar calendarNext = Calendar.getInstance();
            HashMap<String, IMClass> classMap = new HashMap<String, IMClass>();
            boolean isLastDecorated = false;
            for (int i = 0; i < states.size(); i++) {
                ClassState state = states.get(i);
                String classId = state.getClassId();
                if (!TextUtils.isEmpty(classId)) {
                    IMClass cls = null;
                    if (classMap.containsKey(classId)) {
                        cls = classMap.get(classId);
                    } else {
                        cls = ClassDataManager.getClassById(classId);
                        if (cls != null) {
                            classMap.put(classId, cls);
                        }
                    }
                    if (cls != null) {
                        state.setIsTeacher(cls.isTeacher());
                        state.setClassName(cls.getClassName());
                    }
                } else {
                    // A state without a classId is marked as a teacher's state and gets no class
                    // name.
                    state.setIsTeacher(true);
                }

                // This is the first state, or the first state of a new day.
                if (i == 0 || isLastDecorated) {
                    state.setTop(true);
                    isLastDecorated = false;
                }

                // Only adjacent pairs are compared, and the last state never gets a bottom mark.
                // For example, states at 23:50 on day 100 and 00:10 on day 101: the first gets
                // bottom, and the flag makes the second get top.
                if (i < states.size() - 1) {
                    calendarCurrent.setTimeInMillis(state.getCreationDate());
                    int dayCurrent = calendarCurrent.get(Calendar.DAY_OF_YEAR);
                    calendarNext.setTimeInMillis(states.get(i + 1).getCreationDate());
                    int dayNext = calendarNext.get(Calendar.DAY_OF_YEAR);
                    // Next is the first state of the new day.
                    if (dayCurrent != dayNext) {
                        state.setBottom(true);
                        // The next state starts the new day, so it is marked as top in the
                        // next loop.
                        isLastDecorated = true;
                    }
                }
            }

            // Next-page loads pass true, because the hint belongs only at the head of the first
            // page.
            if (!isQuery) {
                addNoStateHint(states);
            }
        }
    }

    /**
     * Prepends a hint row with sType -1 when the newest state is not from today. Both year and day
     * of year are compared. The hint is inserted after decorateStates has run, so it carries no
     * top mark, and the former first row at index 1 keeps its own.
     */
    public static void addNoStateHint(ArrayList<ClassState> states) {
        // Only check if there is at least one state.
        if (states.size() > 0) {
            // Add a "no state today" hint if the newest state is not from today.
            ClassState state1 = states.get(0);
            // If index 0 is already a hint, it is left as is, so calling this twice adds only one
            // hint.
            if (state1.getSType() != -1) {
                Calendar calendar = Calendar.getInstance();
                Calendar calendar2 = Calendar.getInstance();
                calendar.setTimeInMillis(state1.getCreationDate());
                calendar2.setTimeInMillis(System.currentTimeMillis());
                int y = calendar.get(Calendar.YEAR);
                int ny = calendar2.get(Calendar.YEAR);
                int d = calendar.get(Calendar.DAY_OF_YEAR);
                int nd = calendar2.get(Calendar.DAY_OF_YEAR);
                if (y != ny || d != nd) {
                    ClassState cs = new ClassState();
                    cs.setSType(-1);
                    // The hint takes the msgId of the real newest state, and all its other fields
                    // stay at their defaults.
                    cs.setMsgId(state1.getMsgId());
                    cs.setContent("今日暂无动态");
                    states.add(0, cs);
                }
            }
        }
    }

    /**
     * A null msgId loads the first page; otherwise it loads the page after that msgId, as
     * ClassStateRefreshListener passes the last row's msgId.
     */
    void loadStatesFor(String msgId) {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new LoadStatesTask(this);
        // With no current class, classId stays null, so the task queries all classes and uses
        // ALL_CLASSES_KEY in the cache.
        if (currentClass != null) {
            loadTask.setClassId(currentClass.getClassId());
        }
        DialogHelper.executeAsync(loadTask, new String[]{msgId});
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                activity.onBackPressed();
                break;
            case R.id.icon_right:
                // Clears needsReload, so the next refreshView loads directly instead of through
                // setRefreshing.
                needsReload = false;
                ActivityNavigator.openPublishAllState(activity);
                break;
            case R.id.scan:
                // The scanner's text comes back to onActivityResult under 105.
                ActivityNavigator.openCaptureFromFragment(this);
                break;
            case R.id.title:
                showClassPopup();
                // Before the classes are loaded there is nothing to pick from.
                if (classPopup == null) {
                    break;
                }
                // Centers the popup under the title: xOff = titleWidth/2 − popupWidth/2. For
                // example, a 200px title and a 390px popup give −95.
                int xOff = -classPopup.getWidth() / 2 + titleView.getWidth() / 2;
                // A negative yOff lifts the popup 14dp up, so it overlaps the bottom of the title.
                int yOff = -getResources().getDimensionPixelSize(
                        R.dimen.size_14dp);
                classPopup.showAsDropDown(view, xOff, yOff);
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrows_up, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 105 is the one the scan button's capture screen returns under; other codes
        // and cancelled results are ignored.
        if (requestCode == 105 && resultCode == Activity.RESULT_OK) {
            String content = data.getStringExtra(Intent.EXTRA_TEXT);
            ActivityNavigator.openScanClassResultText(this.getActivity(), content);
        }
    }

    /**
     * hasQueryResult true means a next-page result to append; false means a first page that
     * replaces the rows. emptyClear true keeps the current rows when that first page is empty. It
     * always ends the refresh animation and then sets the pull mode from the row count.
     */
    public void showStates(boolean hasQueryResult, ArrayList<ClassState> states, boolean emptyClear) {
        refreshListView.onRefreshComplete();
        if (!hasQueryResult) {
            if (states == null || states.size() == 0) {
                // With no rows at all, an empty result just shows the empty view.
                if (stateAdapter == null || stateAdapter.getCount() == 0) {
                    emptyStub.setVisibility(View.VISIBLE);
                } else if (!emptyClear) {
                    stateAdapter.setStates(states);
                    emptyStub.setVisibility(View.VISIBLE);
                }
            } else {
                if (emptyStub.getVisibility() == View.VISIBLE) {
                    emptyStub.setVisibility(View.GONE);
                }
                // An adapter that exists but has 0 rows is replaced by a new one, not refilled.
                if (stateAdapter != null && stateAdapter.getCount() > 0) {
                    stateAdapter.setStates(states);
                } else {
                    stateAdapter = new ClassStateAdapter(activity, states, null, MODE_DEFAULT);
                }

                // With header views, the ListView wraps its adapter in HeaderViewListAdapter.
                // After setCurrentClass sets a null adapter, the wrapper remains with a null inner
                // adapter, so that case must be re-set too, as must an empty adapter replaced
                // above, wrapped or not.
                ListAdapter adapter = listView.getAdapter();
                if (adapter != stateAdapter && !(adapter instanceof HeaderViewListAdapter)) {
                    listView.setAdapter(stateAdapter);
                } else {
                    if (adapter instanceof HeaderViewListAdapter) {
                        if (((HeaderViewListAdapter) adapter).getWrappedAdapter() != stateAdapter) {
                            listView.setAdapter(stateAdapter);
                        }
                    }
                }

            }
        } else {
            // An empty next page only shows a toast; an adapter that is still null receives
            // nothing.
            if (states == null || states.size() == 0) {
                ActivityNavigator.showToast("没有更多了");
            } else {
                if (stateAdapter != null) {
                    stateAdapter.addStates(states);
                }
            }
        }
        if (stateAdapter != null) {
            // Switches at 18 rows: 17 rows pull down only and 18 rows both ways.
            if (stateAdapter.getCount() < 18) {
                refreshListView.setMode(PullToRefreshBase.MODE_PULL_DOWN_TO_REFRESH);
            } else {
                refreshListView.setMode(PullToRefreshBase.MODE_BOTH);
            }
        }
    }

    /**
     * pos is a ListView position with headers counted, since both getFirstVisiblePosition and
     * listView.getAdapter() use that numbering. Only a row that is currently on screen is changed,
     * in both its view and its ClassState; for an off-screen pos nothing changes.
     */
    private void toggleDigg(int pos) {
        int firstVisiblePos = listView.getFirstVisiblePosition();
        int offset = pos - firstVisiblePos;
        // Checks that the row lies within the attached children, so getChildAt returns that row's
        // view.
        if (offset >= 0 && offset < listView.getChildCount()) {
            View view = listView.getChildAt(pos - firstVisiblePos);
            ClassState state = (ClassState) listView.getAdapter().getItem(pos);
            TextView diggNum = (TextView) view.findViewById(R.id.digg_num);
            if (!state.isDigg()) {
                diggNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_msg_digg, 0, 0, 0);
                state.setIsDigg(true);
                // Add diggs to state.
                DiggItem[] oldItems = state.getDiggItems();

                DiggItem newDigg = new DiggItem();
                newDigg.userId = UserPrefs.getUserId();
                IMClass cls = ClassDataManager.getClassById(state.getClassId());
                // A class not (yet) known to ClassDataManager gives the user's own name.
                newDigg.show_name = cls != null ? cls.getUserName() + cls.getTags()
                        : ClassDataManager.getClassInfo(state.getClassId()).getUserName();

                DiggItem[] newItems = null;
                if (oldItems == null) {
                    newItems = new DiggItem[]{newDigg};
                } else {
                    // Appends the new like at the end. For example, 2 existing likes give an array
                    // of 3 with the user at index 2.
                    newItems = new DiggItem[oldItems.length + 1];
                    System.arraycopy(oldItems, 0, newItems, 0, oldItems.length);

                    newItems[newItems.length - 1] = newDigg;
                }

                state.setDiggItems(newItems);
            } else {
                diggNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_msg_undigg, 0, 0, 0);
                state.setIsDigg(false);

                // Remove diggs from state.
                DiggItem[] diggItems = state.getDiggItems();
                if (diggItems != null && diggItems.length > 0) {
                    String userId = UserPrefs.getUserId();
                    // The copy is one shorter and skips entries whose userId equals the current
                    // user. For example, [a, me, b] becomes [a, b]. The newIndex check stops
                    // writes past the end when no entry matches.
                    DiggItem[] newItems = new DiggItem[diggItems.length - 1];
                    int newIndex = 0;
                    for (int p = 0; p < diggItems.length; p++) {
                        if (!diggItems[p].userId.equals(userId)) {
                            if (newIndex < newItems.length) {
                                newItems[newIndex++] = diggItems[p];
                            }
                        }
                    }
                    // An empty result is stored as null, so the label below falls back to the
                    // plain like prompt.
                    state.setDiggItems(newItems.length == 0 ? null : newItems);
                }
            }
            DiggItem[] diggs = state.getDiggItems();
            if (diggs != null) {
                // Counts above 999 are capped in the label: 1000 likes show as "999+".
                diggNum.setText(diggs.length > 999 ? "999+个赞" : diggs.length + "个赞");
            } else {
                diggNum.setText("点赞");
            }
        }
    }

    /**
     * Rows for the class picker: row 0 is the "all" entry, with a null item, and class k of the
     * list is row k+1. For example, 3 classes give 4 rows, and getCount is 0 when the list is
     * null.
     */
    class ClassFilterAdapter extends BaseAdapter {

        private ArrayList<IMClass> classes;
        private LayoutInflater inflater;

        public ClassFilterAdapter(Context context, ArrayList<IMClass> classes) {
            inflater = LayoutInflater.from(context);
            this.classes = classes;
        }

        @Override
        public int getCount() {
            return classes == null ? 0 : classes.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? null : classes.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.select_item_from_popupwindow, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(R.id.item_name);

            IMClass cls = (IMClass) getItem(position);
            if (cls == null) {
                name.setText("全部动态");
            } else {
                name.setText(cls.getClassName());
            }

            // Highlights the row equal to selectedIndex, which counts the "all" row as 0; every
            // other row gets the selector background and colors.
            if (position == selectedIndex) {
                convertView.setBackgroundResource(R.drawable.bg_normal_button);
                name.setTextColor(getResources().getColor(R.color.color_f18e2c));
            } else {
                convertView.setBackgroundResource(R.drawable.bg_class_state_selector);
                name.setTextColor(getResources().getColorStateList(
                        R.color.select_item_class_state_selector));
            }

            return convertView;
        }

    }

    /**
     * Upload success and publish finish both call refreshView and then setRefreshing. Upload
     * failure reloads directly. A state change toggles the like of the row given by the "position"
     * extra, which defaults to 0.
     */
    class StateChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.yanchuan.im.internal.upload_state_finish_SUCCESS".equals(action)) {
                refreshView();
                refreshListView.setRefreshing();
            } else if ("com.yanchuan.im.internal.upload_state_finish_FAIL".equals(action)) {
                loadStates();
            } else if ("com.yanchuan.im.internal.publish_activity_finish".equals(action)) {
                refreshView();
                refreshListView.setRefreshing();
            } else if ("com.yanchuan.im.internal.class_state_change".equals(action)) {
                int pos = intent.getIntExtra("position", 0);
                toggleDigg(pos);
            }
        }
    }

    /**
     * The task is static and holds the fragment through a WeakReference, so a pending load does
     * not keep a closed fragment alive. Querying runs off the main thread and delivery runs on it.
     */
    static class LoadStatesTask extends AsyncTask<String, Void, ArrayList<ClassState>> {

        private WeakReference<ClassStateFragment> owner;
        private String classId;
        private boolean isNextPage = false;

        public LoadStatesTask(ClassStateFragment owner) {
            this.owner = new WeakReference<ClassStateFragment>(owner);
        }

        public void setClassId(String classId) {
            this.classId = classId;
        }

        @Override
        protected ArrayList<ClassState> doInBackground(String... params) {
            return queryStates(params);
        }

        @Override
        protected void onPostExecute(ArrayList<ClassState> result) {
            deliverStates(result);
        }

        /**
         * A first page (null msgId) uses the network result when it is non-empty and caches it;
         * otherwise it falls back to the cache. A next page comes only from the network and is
         * null when offline. Pending uploads are added only to the all-classes first page.
         */
        protected ArrayList<ClassState> queryStates(String... params) {
            String msgId = null;
            if (params != null && params.length > 0) {
                msgId = params[0];
            }
            String userId = UserPrefs.getUserId();
            isNextPage = msgId != null;
            // Fetch from the server when the network is available.
            ArrayList<ClassState> states = null;
            if (NetworkUtil.isNetworkAvailable()) {
                states = ClassApi.fetchClassStates(msgId, classId);
            }
            // If there is no result (network may be off), try to fetch cached states.
            if (!isNextPage) {
                // If the result is null or in no state, we should check the cached states.
                if (states == null || states.size() == 0) {
                    if (TextUtils.isEmpty(classId)) {
                        states = StateCache.getStates(ALL_CLASSES_KEY);
                    } else {
                        states = StateCache.getStates(classId);
                    }
                } else {
                    // Cache the fresh results.
                    if (TextUtils.isEmpty(classId)) {
                        StateCache.putStates(ALL_CLASSES_KEY, states);
                    } else {
                        StateCache.putStates(classId, states);
                    }
                }

                // If the request for states under all classes is issued, we should include unsent uploads.
                if (TextUtils.isEmpty(classId)) {
                    // Add pending states before decorating.
                    ArrayList<UploadClassStateItem> uploads = ClassStateUploader
                            .getPendingUploads();
                    // The uploads are added after caching, so the cache holds only server states.
                    // Each upload's states go in at index 0, so later uploads end up above earlier
                    // ones. For example, uploads [u1, u2] give [u2's states, u1's states, server
                    // states].
                    if (uploads != null && uploads.size() > 0) {
                        if (states == null) {
                            states = new ArrayList<ClassState>(uploads.size());
                        }
                        for (UploadClassStateItem upload : uploads) {
                            if (upload != null) {
                                states.addAll(0, upload.convertToClassState());
                            } else {
                                new NullPointerException("UploadClassStateItem is null")
                                        .printStackTrace();
                            }
                        }
                    }
                }
            }
            // decorateStates accepts null, so offline next-page loads and empty caches pass
            // through as null.
            decorateStates(states, isNextPage);
            return states;
        }

        /**
         * Runs on the main thread with the isNextPage value set in queryStates, and hands the
         * result to showStates with emptyClear false.
         */
        protected void deliverStates(ArrayList<ClassState> states) {
            ClassStateFragment fragment = owner.get();
            // The result is dropped if the fragment was collected, the task was cancelled, or
            // fragment.isAdded() is false.
            if (fragment == null || isCancelled() || !fragment.isAdded()) {
                return;
            }
            fragment.showStates(isNextPage, states, false);
        }
    }

    /**
     * Dispatches on msg.what to the fragment that BaseHandler passes to handleMessage; codes other
     * than STATE_LOADING and STATE_REFRESH are ignored.
     */
    static class UiHandler extends BaseHandler<ClassStateFragment> {

        public UiHandler(ClassStateFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(ClassStateFragment owner, Message msg) {
            switch (msg.what) {
                case STATE_LOADING:
                    // msg.obj must be an ArrayList<ClassState>, since the cast is unchecked.
                    owner.onStatesLoaded((ArrayList<ClassState>) msg.obj);
                    owner.showGuide();
                    break;
                case STATE_REFRESH:
                    // Setting the flag first makes this refreshView reload through
                    // refreshListView.setRefreshing() rather than loadStates.
                    owner.needsReload = true;
                    owner.refreshView();
                    break;
                default:
                    break;
            }
        }

    }
}
