/*
 * Click handler for a search result row; it opens the join-application screen from the adapter's
 * context with true, the item's class id and name, and null as the last argument.
 */
package com.evlerix.im.ui;

import android.view.View;

import com.evlerix.im.util.ActivityNavigator;

class SearchResultItemClickListener implements View.OnClickListener {
    
	SearchResultItemClickListener(ClassCreateSearchResultActivity.ResultAdapter adapter,ClassCreateSearchResultActivity.ResultItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {

    	ActivityNavigator.openClassCreateApplyJoin(adapter.context, true, item.classId,item.className,null);

    }
final ClassCreateSearchResultActivity.ResultAdapter adapter;
final ClassCreateSearchResultActivity.ResultItem item;
}
