package com.evlerix.im.fragment;

import com.evlerix.im.model.ClassState;
import com.evlerix.im.sdk.util.NetworkUtil;
import com.evlerix.im.sdk.libwidget.pulltorefresh.PullToRefreshBase;
import com.evlerix.im.util.ActivityNavigator;

/**
 * Decides between a fresh load and the next page when the pull-to-refresh list calls onRefresh().
 */
class ClassStateRefreshListener implements PullToRefreshBase.OnRefreshListener {

    final ClassStateFragment owner;

    ClassStateRefreshListener(ClassStateFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        if (NetworkUtil.isNetworkAvailable()) {
            // hasPullFromTop() true reloads from the top; otherwise the next page starts after the
            // last row's msgId.
            if (owner.refreshListView.hasPullFromTop()) {
                owner.loadStatesFor(null);
            } else if (owner.stateAdapter != null && owner.stateAdapter.getCount() > 0) {
                ClassState state = (ClassState) owner.stateAdapter.getItem(owner.stateAdapter.getCount() - 1);
                owner.loadStatesFor(state.getMsgId());
            }
        } else {
            // Without network, onRefreshComplete() is called and a toast is shown instead of loading.
            owner.refreshListView.onRefreshComplete();
            ActivityNavigator.showToast("暂无网络，请联网重试！");
        }
    }

}
