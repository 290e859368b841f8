/*
 * Click handler for a row in the search-by-class-id results that opens the join-application screen
 * for that row's class, passing the adapter's context, true, the class id and name, and null.
 */
package com.evlerix.im.ui;

import android.view.View;

import com.evlerix.im.util.ActivityNavigator;

class SearchByClassidItemClickListener implements View.OnClickListener {
    
    SearchByClassidItemClickListener(ClassCreateSearchByClassidActivity.ClassAdapter adapter,ClassCreateSearchByClassidActivity.ClassItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
    	ActivityNavigator.openClassCreateApplyJoin(adapter.context, true, item.classId,item.className,null);
    }
final ClassCreateSearchByClassidActivity.ClassAdapter adapter;
final ClassCreateSearchByClassidActivity.ClassItem item;
}
