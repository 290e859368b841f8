package com.evlerix.im.ui;

import android.view.View;

import com.evlerix.im.util.ActivityNavigator;

/**
 * Opens the apply-to-join screen for the tapped row, using that row's class and apply info. The
 * adapter's context must be a BaseActivity.
 */
class SearchByClassidItemClickListener implements View.OnClickListener {
    
    SearchByClassidItemClickListener(ClassCreateSearchByClassidActivity.ClassAdapter outerHolder,ClassCreateSearchByClassidActivity.ClassItem itemHolder) {
        this.outerHolder = outerHolder;
        this.itemHolder = itemHolder;
    }

    @Override
    public void onClick(View paramView) {
    	ActivityNavigator.openClassCreateApplyJoin((BaseActivity) outerHolder.context, true, itemHolder.classInfo,itemHolder.applyInfo,null);
    }
final ClassCreateSearchByClassidActivity.ClassAdapter outerHolder;
final ClassCreateSearchByClassidActivity.ClassItem itemHolder;
}
