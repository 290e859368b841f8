/*
 * Keeps one liker row's avatar and name views together, so the list adapter can reuse them.
 */
package com.evlerix.im.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of the liker list (DiggAdapter).
 */
class DiggViewHolder {
    ImageView avatar;
    TextView name;
}
