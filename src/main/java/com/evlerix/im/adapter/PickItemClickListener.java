/*
 * Turns a list click into a picked index: it shifts the row position by a fixed offset and reports
 * it to the picker's listener, if one is set.
 */
package com.evlerix.im.adapter;

import android.view.View;
import android.widget.AdapterView;

class PickItemClickListener implements AdapterView.OnItemClickListener {
    final ItemPicker picker;
    final int offset;
    final int max;

    PickItemClickListener(ItemPicker itemPicker, int offset, int max) {
        this.picker = itemPicker;
        this.offset = offset;
        this.max = max;
    }

    // positions past max are reported as -1
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Example with offset 10 and max 12: position 2 gives 12, and position 3 gives 13, which
        // is reported as -1.
        int pos = offset + position;
        if (pos > max)
            pos = -1;
        if (picker.listener != null)
            picker.listener.onItemPicked(pos);
    }
}
