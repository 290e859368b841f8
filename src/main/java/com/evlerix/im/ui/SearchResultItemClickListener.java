package com.evlerix.im.ui;

import android.view.View;

import com.evlerix.im.util.ActivityNavigator;

/**
 * Opens the apply-to-join screen for the tapped result, using that row's class and apply info. The
 * adapter's context must be a BaseActivity.
 */
class SearchResultItemClickListener implements View.OnClickListener {
    
	SearchResultItemClickListener(ClassCreateSearchResultActivity.ResultAdapter outerHolder,ClassCreateSearchResultActivity.ResultItem itemHolder) {
        this.outerHolder = outerHolder;
        this.itemHolder = itemHolder;
    }

    @Override
    public void onClick(View paramView) {

    	ActivityNavigator.openClassCreateApplyJoin((BaseActivity) outerHolder.context, true, itemHolder.classInfo,itemHolder.applyInfo,null);

    }
final ClassCreateSearchResultActivity.ResultAdapter outerHolder;
final ClassCreateSearchResultActivity.ResultItem itemHolder;
}
