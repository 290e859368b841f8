/*
 * Splits the item list into pages of pageSize and builds a standalone GridView for a page on
 * request; the page's PageAdapter shows its slice followed by the delete key. Taps go to
 * PickItemClickListener with the page's first and last overall item index, and the chosen index
 * reaches the listener set through setOnItemPickedListener.
 */
package com.evlerix.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.evlerix.im.R;

import java.util.List;

/**
 * A paged grid picker: each page shows up to pageSize items followed by one delete key. A tap
 * reports the overall index of the item, or -1 for the delete key (and for any cell past the
 * last item).
 */
public class ItemPicker {

    public interface OnItemPickedListener {
        void onItemPicked(int index);
    }

    /**
     * The text of the delete key.
     */
    static final String DELETE_KEY = "⌫";

    final Context context;
    final List<? extends CharSequence> items;
    final int pageSize;
    OnItemPickedListener listener;

    public ItemPicker(Context context, List<? extends CharSequence> items, int pageSize) {
        this.context = context;
        this.items = items;
        this.pageSize = pageSize;
    }

    public void setOnItemPickedListener(OnItemPickedListener listener) {
        this.listener = listener;
    }

    public int getPageCount() {
        // Ceiling division: 20 items with pageSize 8 give 3 pages; an empty list still gives 1
        // page holding only the delete key. pageSize must be positive.
        return items.size() == 0 ? 1 : (items.size() + pageSize - 1) / pageSize;
    }

    /**
     * The grid of one page, ready to be put into a pager.
     */
    public GridView createPage(int page, int columns) {
        final int offset = page * pageSize;
        // The last page holds what remains: with 20 items and pageSize 8, page 2 has offset 16 and
        // count 4; a page past the end gets a negative count, clamped to 0 for the adapter.
        final int count = Math.min(pageSize, items.size() - offset);
        GridView grid = new GridView(context);
        grid.setNumColumns(columns);
        grid.setAdapter(new PageAdapter(offset, Math.max(count, 0)));
        // Cells up to the page's last item are passed on; the delete key after them gives -1.
        grid.setOnItemClickListener(new PickItemClickListener(this, offset, offset + count - 1));
        return grid;
    }

    class PageAdapter extends BaseAdapter {
        final int offset;
        final int count;

        PageAdapter(int offset, int count) {
            this.offset = offset;
            this.count = count;
        }

        @Override
        public int getCount() {
            // One extra cell for the delete key: a page of 4 items has 5 cells and position 4 is
            // the key.
            return count + 1;
        }

        @Override
        public Object getItem(int position) {
            return position < count ? items.get(offset + position) : DELETE_KEY;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.select_item_from_popupwindow, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.item_name)).setText((CharSequence) getItem(position));
            return convertView;
        }
    }
}
