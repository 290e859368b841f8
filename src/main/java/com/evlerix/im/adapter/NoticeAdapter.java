/*
 * Binds the rows of the given notice list, which removeItem edits in place. Each row shows a
 * title, the content, the formatted time and an icon or avatar chosen by the notice's type, plus a
 * divider when the notice is flagged bottom. Views are reused through a ViewHolder kept as the
 * row's tag.
 */
package com.evlerix.im.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.model.IMMessage;
import com.evlerix.im.model.Notice;
import com.evlerix.im.model.User;
import com.evlerix.im.sdk.util.ChatIdCodec;
import com.evlerix.im.sdk.util.ImageLoader;
import com.evlerix.im.ui.BaseActivity;
import com.evlerix.im.util.ImageSizeUtils;
import com.evlerix.im.util.TimeUtil;

import java.util.ArrayList;

/**
 * Rows of the recent-conversation list: system messages (type 5) and class notices (type 4) first,
 * then chats with users, rooms and public accounts (type 3). Only the chat rows can be deleted.
 */
public class NoticeAdapter extends BaseAdapter {

    private static final int TYPE_SYSTEM = 5;
    private static final int TYPE_NOTIFIED = 4;
    private static final int TYPE_CHAT = 3;

    final BaseActivity activity;
    final LayoutInflater inflater;
    final ArrayList<Notice> notices;
    final int avatarSize;
    final String avatarSuffix;

    public NoticeAdapter(BaseActivity activity, ArrayList<Notice> notices) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.notices = notices == null ? new ArrayList<Notice>() : notices;
        this.avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.size_40dp);
        this.avatarSuffix = ImageSizeUtils.getSizeSuffix(avatarSize);
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isDeletable(int position) {
        // Out-of-range positions report false instead of throwing.
        return position >= 0 && position < notices.size() && notices.get(position).getType() == TYPE_CHAT;
    }

    public void removeItem(int position) {
        if (position >= 0 && position < notices.size()) {
            // Removes from the caller's own list, so its owner sees the removal, then redraws.
            notices.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.recent_list_item, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Notice notice = notices.get(position);
        holder.title.setText(titleOf(notice));
        holder.content.setText(notice.getContent());
        // A time of 0 or less counts as unset and clears the text, so a recycled row does not keep
        // an old time.
        holder.time.setText(notice.getNoticeTime() > 0 ? TimeUtil.formatTime(notice.getNoticeTime()) : "");
        if (notice.getType() == TYPE_SYSTEM) {
            holder.avatar.setImageResource(R.drawable.icon_system_notice);
        } else if (notice.getType() == TYPE_NOTIFIED) {
            holder.avatar.setImageResource(R.drawable.icon_class_notice);
        } else if (notice.getNoticeType() == IMMessage.CHAT_TYPE_ROOM) {
            holder.avatar.setImageResource(R.drawable.icon_chat_room_avatar_big);
        } else {
            String avatar = notice.getAvatar();
            User user = (User) notice.getUser();
            // The notice's own avatar URL wins; the stored user's avatar is used only when the
            // notice has none, and the default portrait when neither exists.
            if (TextUtils.isEmpty(avatar) && user != null) {
                avatar = user.getAvatar();
            }
            if (TextUtils.isEmpty(avatar)) {
                holder.avatar.setImageResource(R.drawable.head_portrait);
            } else {
                ImageLoader.displayAvatar(avatar + avatarSuffix, holder.avatar, avatarSize, avatarSize, R.drawable.head_portrait);
            }
        }
        // The last system/notice row is marked bottom: a wider gap separates it from the chats.
        holder.divider.setVisibility(notice.isBottom() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private String titleOf(Notice notice) {
        // String.valueOf turns any non-null title into text for the comparison and the return
        // value.
        String title = notice.getTitle() == null ? null : String.valueOf(notice.getTitle());
        User user = (User) notice.getUser();
        // ChatIdCodec.decode must return non-null for the sender, since equals is called on its
        // result.
        if (user != null && ChatIdCodec.decode(notice.getFrom()).equals(title)) {
            return user.getShowName(); // titled with the bare id before the contact was stored
        }
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        // An empty or null title falls back to the fixed caption of a system or notice row, then
        // to the attached user's name, then to an empty string.
        if (notice.getType() == TYPE_SYSTEM) {
            return "系统消息";
        }
        if (notice.getType() == TYPE_NOTIFIED) {
            return "班级通知";
        }
        return user != null ? user.getShowName() : "";
    }

    static class ViewHolder {
        final ImageView avatar;
        final TextView title;
        final TextView content;
        final TextView time;
        final View divider;

        /**
         * Looks the row's views up once and stores itself as the tag, which getView reads back for
         * recycled rows.
         */
        ViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.user_avatar);
            title = (TextView) view.findViewById(R.id.title);
            content = (TextView) view.findViewById(R.id.content);
            time = (TextView) view.findViewById(R.id.time);
            divider = view.findViewById(R.id.divider);
            view.setTag(this);
        }
    }
}
