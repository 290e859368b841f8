/*
 * Shows each entry of the given list as a text row and reports taps through OnItemClickListener;
 * the list is held by reference, and a null list shows no rows.
 */
package com.evlerix.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlerix.im.R;

import java.util.List;

/**
 * A plain list of names (for example classes to choose from); a tap on a row reports its
 * position to the listener.
 */
public class ItemAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    final LayoutInflater inflater;
    final List<? extends CharSequence> items;
    OnItemClickListener listener;

    public ItemAdapter(Context context, List<? extends CharSequence> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change meaning when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows use the same layout as the ItemPicker cells, with item_name as the only bound
            // view.
            convertView = inflater.inflate(R.layout.select_item_from_popupwindow, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.item_name);
        // The CharSequence is set directly, so styled entries keep their spans.
        name.setText(items.get(position));
        // Rebuilt on every bind so the recycled row reports its new position.
        convertView.setOnClickListener(new ClassSelectListener(this, position));
        return convertView;
    }
}
