/*
 * Places a scrolling view from the subclass between a header and a footer, and turns vertical
 * drags at its edges into refreshes. onInterceptTouchEvent() decides from mode and
 * isReadyForPullDown/Up whether a drag is a pull, and records its side. onTouchEvent() grows the
 * header or footer by the drag distance and picks the state; letting go either starts a refresh or
 * resets. setState() is the one place that changes labels, heights and visibility. While
 * refreshing, all touches pass through until onRefreshComplete().
 */
package com.evlerix.im.sdk.libwidget.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling view with a header to pull down (reload) and a footer to pull up (load more).
 * Pulling past the threshold and letting go, or calling setRefreshing(), starts a refresh: the
 * listener's onRefresh() is called and the header (or footer) shows "refreshing" until
 * onRefreshComplete() is called.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Pull down from the top only. */
    public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
    /** Pull up from the bottom only. */
    public static final int MODE_PULL_UP_TO_REFRESH = 0x2;
    /** Both. */
    public static final int MODE_BOTH = 0x3;

    /**
     * A drag moves from RESET to PULLING and between PULLING and RELEASE_TO_REFRESH; a release
     * past the threshold gives REFRESHING, and onRefreshComplete() or a short release gives RESET.
     */
    static final int STATE_RESET = 0;
    static final int STATE_PULLING = 1;
    static final int STATE_RELEASE_TO_REFRESH = 2;
    static final int STATE_REFRESHING = 3;

    /**
     * The header or footer grows by half the finger's travel: 240 px of drag makes it 120 px tall.
     */
    static final float FRICTION = 2.0f;

    final T refreshableView;
    final LinearLayout headerLayout;
    final TextView headerLabel;
    final TextView headerSubLabel;
    final TextView footerLabel;

    /**
     * A bit set: MODE_BOTH is the other two or-ed together, and the tests use &.
     */
    private int mode = MODE_PULL_DOWN_TO_REFRESH;
    /**
     * Set to dragSide when a pull is released into a refresh, or by setCurrentMode() before
     * setRefreshing(); any value other than MODE_PULL_UP_TO_REFRESH counts as the top.
     */
    private int currentMode = MODE_PULL_DOWN_TO_REFRESH;
    private boolean pullToRefreshEnabled = true;
    private int state = STATE_RESET;
    private OnRefreshListener onRefreshListener;

    private final int touchSlop;
    private final int refreshThreshold;
    /**
     * initialY is where the finger went down; both the slop test and the pull distance are
     * measured from it.
     */
    private float initialY;
    private float lastY;
    private boolean beingDragged;
    /**
     * The side the current drag pulls; it only has meaning while beingDragged is true.
     */
    private int dragSide;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp rounded to pixels: at density 2.0 that is 120 px of header, which takes 240 px of
        // finger travel.
        refreshThreshold = (int) (60 * density + 0.5f);
        int padding = (int) (10 * density + 0.5f);

        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(VERTICAL);
        headerLayout.setGravity(Gravity.CENTER);
        headerLayout.setPadding(0, padding, 0, padding);
        headerLabel = createLabel(context, 15);
        headerSubLabel = createLabel(context, 12);
        headerSubLabel.setVisibility(GONE);
        headerLayout.addView(headerLabel);
        headerLayout.addView(headerSubLabel);
        headerLayout.setVisibility(GONE);
        addView(headerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Called from this constructor before the subclass's own field initializers have run, so
        // implementations must not rely on their instance fields.
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        footerLabel = createLabel(context, 15);
        footerLabel.setPadding(0, padding, 0, padding);
        footerLabel.setVisibility(GONE);
        addView(footerLabel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static TextView createLabel(Context context, int sp) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.rgb(0x88, 0x88, 0x88));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return label;
    }

    /** Makes the view that scrolls (and that the pulls happen on). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** The view shows its first row at the top: a pull down may start. */
    protected abstract boolean isReadyForPullDown();

    /** The view shows its last row at the bottom: a pull up may start. */
    protected abstract boolean isReadyForPullUp();

    /** false stops pulls (setRefreshing() still refreshes). */
    public final void setPullToRefreshEnabled(boolean enabled) {
        pullToRefreshEnabled = enabled;
    }

    /** Which pulls refresh (MODE_*). */
    public final void setMode(int mode) {
        this.mode = mode;
    }

    /** The side the next refresh started by setRefreshing() comes from. */
    public final void setCurrentMode(int mode) {
        currentMode = mode;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    /** Shown under the header's label. */
    public final void setLastUpdatedLabel(CharSequence label) {
        if (TextUtils.isEmpty(label)) {
            headerSubLabel.setVisibility(GONE);
        } else {
            // An empty or null label hides the line instead of showing the prefix alone.
            headerSubLabel.setText("最后更新：" + label);
            headerSubLabel.setVisibility(VISIBLE);
        }
    }

    public final void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /** The refresh is over; header and footer go away. */
    public final void onRefreshComplete() {
        setState(STATE_RESET);
    }

    /** Refreshes from the current mode's side, as if pulled. */
    public final void setRefreshing() {
        // The guard keeps a second call from calling onRefresh() twice for one refresh.
        if (state != STATE_REFRESHING) {
            startRefresh();
        }
    }

    /** The refresh under way (or last) came from the top. */
    public final boolean hasPullFromTop() {
        // MODE_BOTH also counts as the top.
        return currentMode != MODE_PULL_UP_TO_REFRESH;
    }

    public final boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    public final int getMode() {
        return mode;
    }

    private void startRefresh() {
        // The state is set before the listener runs, so isRefreshing() is already true inside
        // onRefresh() and touches are ignored from then on.
        setState(STATE_REFRESHING);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    void setState(int newState) {
        state = newState;
        // The side shown for REFRESHING comes from currentMode, not dragSide, so setRefreshing()
        // uses whatever setCurrentMode() last gave.
        boolean fromTop = currentMode != MODE_PULL_UP_TO_REFRESH;
        switch (newState) {
            case STATE_RESET:
                // Both views get their own height back before they are hidden, so the next pull or
                // refresh starts from wrap size rather than the last drag height.
                setPullHeight(headerLayout, -1);
                setPullHeight(footerLabel, -1);
                headerLayout.setVisibility(GONE);
                footerLabel.setVisibility(GONE);
                break;
            case STATE_PULLING:
                // Both labels get the text for their own side; only the view that onTouchEvent()
                // made visible shows it.
                headerLabel.setText("下拉刷新");
                footerLabel.setText("上拉加载更多");
                break;
            case STATE_RELEASE_TO_REFRESH:
                headerLabel.setText("松开刷新");
                footerLabel.setText("松开加载更多");
                break;
            case STATE_REFRESHING:
                if (fromTop) {
                    headerLabel.setText("正在刷新...");
                    // The pulled height drops back to the view's own height while refreshing.
                    setPullHeight(headerLayout, -1);
                    headerLayout.setVisibility(VISIBLE);
                    footerLabel.setVisibility(GONE);
                } else {
                    footerLabel.setText("正在加载...");
                    setPullHeight(footerLabel, -1);
                    footerLabel.setVisibility(VISIBLE);
                    headerLayout.setVisibility(GONE);
                }
                break;
            default:
                break;
        }
    }

    /** height -1: the view's own height. */
    private static void setPullHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A negative height means WRAP_CONTENT; layout params are set only when the height
        // changes, which avoids a layout request on every move at the same distance.
        int wanted = height < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
        if (params != null && params.height != wanted) {
            params.height = wanted;
            view.setLayoutParams(params);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // No gesture is taken from the child while pulls are disabled or a refresh runs.
        if (!pullToRefreshEnabled || state == STATE_REFRESHING) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is measured from the down position, not from the last move; a positive value
                // means downward.
                float dy = event.getY() - initialY;
                // With touchSlop 16, a finger down at y 100 that moves to 120 gives dy 20. That
                // starts a pull down if the mode allows it and the view is at its top; a drag in
                // any other case is left to the child.
                if (dy > touchSlop && (mode & MODE_PULL_DOWN_TO_REFRESH) != 0 && isReadyForPullDown()) {
                    beingDragged = true;
                    dragSide = MODE_PULL_DOWN_TO_REFRESH;
                } else if (dy < -touchSlop && (mode & MODE_PULL_UP_TO_REFRESH) != 0 && isReadyForPullUp()) {
                    beingDragged = true;
                    dragSide = MODE_PULL_UP_TO_REFRESH;
                }
                // Once true, this stays true until up or cancel, so later moves keep the pull.
                if (beingDragged) {
                    lastY = event.getY();
                    setState(STATE_PULLING);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the child; the following events arrive
        // in onTouchEvent().
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pullToRefreshEnabled || state == STATE_REFRESHING) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                // Claims the down only at an edge, so this view keeps receiving the gesture when
                // no child takes it.
                return isReadyForPullDown() || isReadyForPullUp();
            case MotionEvent.ACTION_MOVE:
                // Moves count only after onInterceptTouchEvent() has started a drag.
                if (!beingDragged) {
                    return false;
                }
                lastY = event.getY();
                // Down at 100 and now at 400 gives 300 / 2 = 150 px; with a 120 px threshold the
                // state becomes RELEASE_TO_REFRESH, and moving back to 300 gives 100 px and
                // PULLING again.
                int distance = (int) (Math.abs(lastY - initialY) / FRICTION);
                View pulled = dragSide == MODE_PULL_DOWN_TO_REFRESH ? headerLayout : footerLabel;
                pulled.setVisibility(VISIBLE);
                setPullHeight(pulled, distance);
                setState(distance >= refreshThreshold ? STATE_RELEASE_TO_REFRESH : STATE_PULLING);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!beingDragged) {
                    return false;
                }
                beingDragged = false;
                if (state == STATE_RELEASE_TO_REFRESH) {
                    // Saves the side so that setState() shows the refreshing label where the pull
                    // happened and hasPullFromTop() reports it.
                    currentMode = dragSide;
                    startRefresh();
                } else {
                    // A release short of the threshold resets the heights and hides the pulled
                    // view.
                    setState(STATE_RESET);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Told when a refresh starts.
     */
    public interface OnRefreshListener {
        /**
         * Called once per refresh, right after the state becomes refreshing; onRefreshComplete()
         * must follow later to hide the header or footer.
         */
        void onRefresh();
    }
}
