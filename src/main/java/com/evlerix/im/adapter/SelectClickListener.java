/*
 * Passes the class stored in the tapped check icon's tag to the adapter's toggleClassSelection.
 */
package com.evlerix.im.adapter;

import android.view.View;

import com.evlerix.im.model.IMClass;

final class SelectClickListener implements View.OnClickListener {
	final PickClassAdapter adapter;

	SelectClickListener(PickClassAdapter a) {
		adapter=a ;
	}

	@Override
	public void onClick(View v) {
		adapter. toggleClassSelection((IMClass) v.getTag());
		
	}

}
