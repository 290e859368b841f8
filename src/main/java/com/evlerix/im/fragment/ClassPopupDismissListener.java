/*
 * Restores the title's down arrow whenever the class picker popup closes, whether by a row tap, an
 * outside touch or an explicit dismiss.
 */
package com.evlerix.im.fragment;

import android.widget.PopupWindow;

import com.evlerix.im.R;

class ClassPopupDismissListener implements PopupWindow.OnDismissListener {

    final ClassStateFragment owner;

    ClassPopupDismissListener(ClassStateFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        owner.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.icon_arrows_down, 0);
    }

}
