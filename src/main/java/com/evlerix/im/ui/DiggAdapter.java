/*
 * Backs the list of users who liked a post, with one row per liker showing the display name and
 * avatar. The constructor works out the avatar pixel size and the matching thumbnail URL suffix
 * once, and passes all display names to ContactIndexer. getView reuses recycled row views through
 * a DiggViewHolder stored in each view's tag.
 */
package com.evlerix.im.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.model.DiggItem;
import com.evlerix.im.sdk.image.ImageDisplayer;
import com.evlerix.im.sdk.image.ImageUrlHelper;
import com.evlerix.im.util.ContactIndexer;

import java.util.ArrayList;

/**
 * 赞详情的数据适配器
 */
class DiggAdapter extends BaseAdapter {
    private ArrayList<DiggItem> items;
    private LayoutInflater inflater;
    private Context context;
    private int avatarSize;
    /**
     * Suffix that is appended to every avatar URL to ask for a thumbnail at avatarSize pixels.
     */
    private String avatarThumbParams;

    public DiggAdapter(Context context, ArrayList<DiggItem> objects) {
        this.items = objects;
        this.context = context;
        inflater = LayoutInflater.from(context);
        Resources res = context.getResources();
        avatarSize = res.getDimensionPixelSize(R.dimen.contacts_item_avatar_size);
        avatarThumbParams = ImageUrlHelper.buildThumbParams(avatarSize);
        // Display names go to ContactIndexer in list order. An empty list passes an empty array.
        String[] userArray = new String[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            userArray[i] = objects.get(i).show_name;
        }
        ContactIndexer.getInstance().buildNameIndex(userArray, 0);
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
        // The position doubles as the id, so ids change whenever items shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DiggViewHolder holder;
        // A row is inflated only when there is no recycled view to reuse, so findViewById runs
        // once per row view and not once per bind.
        if (convertView == null) {
            holder = new DiggViewHolder();
            convertView = inflater.inflate(R.layout.contacts_user_list_item, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (DiggViewHolder) convertView.getTag();
        }
        final DiggItem item = items.get(position);
        String name = item.show_name;
        holder.name.setText(name);
        // The thumbnail suffix is appended directly to the stored avatar URL.
        String url = item.avatar + avatarThumbParams;
        // The tag records which URL this ImageView is currently bound to, since a recycled view
        // gets a new URL on each bind.
        holder.avatar.setTag(url);
        ImageDisplayer.displayImage(url, holder.avatar, avatarSize, avatarSize, R.drawable.avatar_person);
        return convertView;
    }
}
