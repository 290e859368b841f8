/*
 * Shows who liked an item: a title with the like count and a list with a letter index beside it.
 * The list comes from the launching intent. A local broadcast receiver can replace it later with
 * items delivered by the receive-detail-finish action. `ContactIndexer` is a shared singleton that
 * the letter index reads section positions from, and it is reset when the user backs out.
 */
package com.evlerix.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.model.DiggAndReceiveItems;
import com.evlerix.im.model.DiggItem;
import com.evlerix.im.helper.pinyin.PinyinHelper;
import com.evlerix.im.util.ContactIndexer;
import com.evlerix.im.view.LetterListView;

import java.util.ArrayList;

public class DiggestDetailActivity extends BaseActivity implements OnClickListener{
	
	private TextView titleView;
	private TextView showTitleView;
	ArrayList<DiggItem> diggItems;
	private DiggAdapter diggAdapter;

	private ListView contactsList;
	private LetterListView letterList;
	
	/**
	 * Registered with `LocalBroadcastManager` in `onCreate` and unregistered in `onDestroy`.
	 */
	DiggDetailReceiver receiver;
	String classId;
	
	private LocalBroadcastManager broadcastManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diggest_detail);
		initViews();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.yanchuan.im.internal.diggest_receive_detail_finish");
		receiver = new DiggDetailReceiver();
		broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(receiver, filter);
		// The list may be null. In that case nothing shows until the receiver delivers items.
		diggItems = (ArrayList<DiggItem>) getIntent().getSerializableExtra("diggItems");
		classId = getIntent().getStringExtra("classId");
		if(diggItems != null){
			showDiggs();
		}
	}
	/**
	 * Both titles show the item count. A new adapter is set on every call, so new data replaces
	 * the list.
	 */
	public void showDiggs(){
		showTitleView.setText("哇！被赞了" + diggItems.size() + "次呢");
		titleView.setText("赞" + diggItems.size());
		diggAdapter= new DiggAdapter(this, diggItems);
		contactsList.setAdapter(diggAdapter);
	}
	@Override
	public void onBackPressed() {
		// Clears the shared indexer state before leaving, so the next screen that uses it starts
		// empty.
		ContactIndexer.reset();
		finish();
		overridePendingTransition(R.anim.stay, R.anim.push_right_out);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The manager is set in `onCreate`, so this check only skips cleanup when creation did not
		// reach that point.
		if(broadcastManager != null){
			broadcastManager.unregisterReceiver(receiver);
		}
	}
	public void initViews(){
		View banner = findViewById(R.id.banner);
		banner.findViewById(R.id.back_layout).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		showTitleView = (TextView) findViewById(R.id.showDiggestTitle);
		contactsList = (ListView) findViewById(R.id.contacts_list);
		letterList = (LetterListView) findViewById(R.id.contacts_letter_list);
		letterList.setLetterScrollListener(new LetterSelectListener());
		contactsList.setOnItemClickListener(new DiggItemClickListener(this));
	}
	
	/**
	 * Jumps the list to the first row of the touched letter's section. A position of -1 means the
	 * indexer has no such section, and nothing happens.
	 */
	private class LetterSelectListener implements LetterListView.LetterScrollListener{

		@Override
		public void scrollToLetter(String letter) {
			ContactIndexer indexer = ContactIndexer.getInstance();
			int position = indexer.getSectionPosition(letter);
			if(position != -1){
				contactsList.setSelection(position );
				letterList.showLetter(indexer.getSectionTitle(position));
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		default:
			break;
		}
	}	
	private PinyinHelper pinyinHelper = null;
	/**
	 * Handles only the receive-detail-finish action and reads a `DiggAndReceiveItems` from the
	 * "digAndReceiveItems" extra.
	 */
	class DiggDetailReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {

			if("com.yanchuan.im.internal.diggest_receive_detail_finish".equals(intent.getAction())){
				DiggAndReceiveItems detail = (DiggAndReceiveItems)intent.getSerializableExtra("digAndReceiveItems");
				// A null or empty items array leaves the current list and titles unchanged.
				if(detail.diggItems != null && detail.diggItems.length > 0){
					// The array is copied into a new list, replacing whatever the intent supplied,
					// before the view is redrawn.
					diggItems = new ArrayList<DiggItem>();
					for(DiggItem item : detail.diggItems){
						diggItems.add(item);
					}
					showDiggs();
				}
			}
		}
	}
}
