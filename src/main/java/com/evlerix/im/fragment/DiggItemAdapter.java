/*
 * List adapter that shows each DiggItem of the items list as a row with its display name and
 * avatar, using the contacts row layout. The constructor computes the avatar pixel size and its
 * URL size suffix once, and every row reuses them. Rows are recycled through a ViewHolder kept in
 * the row view's tag.
 */
package com.evlerix.im.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.model.DiggItem;
import com.evlerix.im.sdk.util.ChatIdCodec;
import com.evlerix.im.sdk.util.ImageLoader;

import java.util.ArrayList;

class DiggItemAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private ArrayList<DiggItem> items;
    private ArrayList<DiggItem> otherItems;

    private String avatarSuffix;
    private int avatarSize;

    public DiggItemAdapter(ArrayList<DiggItem> items, ArrayList<DiggItem> otherItems, Context context) {
        this.items = items;
        this.context = context;
        this.otherItems = otherItems;
        this.inflater = LayoutInflater.from(context);

        // The suffix derived from this size is appended to every avatar URL in getView.
        avatarSize = context.getResources()
                .getDimensionPixelSize(R.dimen.contacts_item_avatar_size);
        avatarSuffix = ChatIdCodec.getSizeSuffix(avatarSize);

        String[] showNames = new String[otherItems.size()];
        for (int i = 0; i < otherItems.size(); i++) {
            showNames[i] = otherItems.get(i).show_name;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is passed in; a recycled view already
        // carries its ViewHolder tag.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.contacts_user_list_item, null);

            holder.avatarView = (ImageView) convertView.findViewById(R.id.user_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Name and avatar are set on every call, so a recycled row never keeps the previous item's
        // data.
        holder.nameView.setText(items.get(position).show_name);

        String avatarUrl = items.get(position).avatar;
        avatarUrl = avatarUrl + avatarSuffix;
        holder.avatarView.setTag(avatarUrl);
        ImageLoader.displayImage(avatarUrl, holder.avatarView, avatarSize, avatarSize, R.drawable.avatar_person);

        return convertView;
    }

    class ViewHolder {
        ImageView avatarView;
        TextView nameView;
    }
}
