/*
 * Handles a tap on a row of the class picker popup. It records the row, closes the popup (whose
 * dismiss listener restores the title arrow) and switches the fragment to the chosen class, or to
 * all classes for row 0.
 */
package com.evlerix.im.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.evlerix.im.model.IMClass;

class ClassPopupItemClickListener implements AdapterView.OnItemClickListener {

    final ClassStateFragment owner;

    ClassPopupItemClickListener(ClassStateFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // selectedIndex counts the "all" row at position 0, so class k of classList is stored as
        // k+1; ClassFilterAdapter compares rows against it for highlighting.
        owner.selectedIndex = position;
        owner.classPopup.dismiss();
        // classAdapter stays set after dismiss(), because only dismissClassPopup clears the popup
        // field. Row 0 yields null, which setCurrentClass treats as the all-classes feed.
        IMClass cls = (IMClass) owner.classAdapter.getItem(position);
        if (cls == null) {
            owner.setCurrentClass(null);
        } else {
            owner.setCurrentClass(cls);
        }
    }
}
