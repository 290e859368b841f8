/*
 * Feeds a chat list view from one flat row list that mixes String time labels and IMMessage
 * objects. A String row is drawn as a label, and a message row is drawn as an incoming or outgoing
 * bubble chosen by its getChatInOut value. setMessages replaces the rows, prependMessages puts an
 * older batch in front, and addMessage appends one message at the end; each adds a label wherever
 * a message compares later than the one before it. The three nested holders inflate their layout
 * once, keep themselves in the root's tag, and are rebound for every recycled row.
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
import com.evlerix.im.model.User;
import com.evlerix.im.sdk.util.ChatIdCodec;
import com.evlerix.im.sdk.util.ImageLoader;
import com.evlerix.im.ui.BaseActivity;
import com.evlerix.im.util.TimeUtil;
import com.evlerix.im.view.ChatInContentLayout;
import com.evlerix.im.view.ChatOutContentLayout;
import com.evlerix.im.view.IMMsgSendImageView;
import com.evlerix.im.view.IMSoundImageView;
import com.evlerix.im.view.IMVideoImageView;
import com.evlerix.im.view.MsgTextView;

import java.util.ArrayList;

public class ChatMessageAdapter extends BaseAdapter {
    public static final int VIEW_TYPE_IN = 0;
    public static final int VIEW_TYPE_OUT = 1;
    public static final int VIEW_TYPE_TIME = 2;
    BaseActivity activity;
    /**
     * Size query for image and video URLs; the constructor passes it through
     * ChatIdCodec.formatImageSize with imageWidthMax before any row is bound.
     */
    String imageUrlFormat = "?imageView2/0/w/%d/h/%d";

    int imageWidthMax;
    String avatarSizeParam;
    boolean showNames = false;
    private LayoutInflater inflater;
    /**
     * Rows in display order; every element is either a String label or an IMMessage, and
     * getItemViewType tells them apart with instanceof.
     */
    private ArrayList<Object> items;
    /**
     * Holds construction time until setMessages or buildItems overwrite it with the time of the
     * first message in the list passed in; addMessage never changes it.
     */
    long lastMsgTime = System.currentTimeMillis();
    /**
     * Read only by InMessageHolder.bindView: when false, incoming avatars get ProfileClickListener
     * in place of AvatarClickListener.
     */
    boolean canOpenProfile;

    public ChatMessageAdapter(BaseActivity activity,
                              ArrayList<IMMessage> messages, boolean showNames,
                              boolean canOpenProfile) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        // Replaced at once by setMessages, which also empties the caller's list.
        items = new ArrayList<Object>(messages);
        setMessages(messages);
        this.showNames = showNames;
        this.canOpenProfile = canOpenProfile;

        // Pixel size of the 50dp dimension, turned into the size parameter appended to every
        // avatar URL.
        int avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.size_50dp);

        imageWidthMax = activity.getResources().getDimensionPixelSize(R.dimen.chat_image_width_max);
        imageUrlFormat = ChatIdCodec.formatImageSize(imageUrlFormat, imageWidthMax);

        avatarSizeParam = ChatIdCodec.getImageSizeParam(avatarSize);
    }

    // time labels (Strings) are inserted before the first message and between messages that compare as later
    public void setMessages(ArrayList<IMMessage> messages) {
        ArrayList<Object> newItems = new ArrayList<Object>(messages.size());
        IMMessage lastMessage = null;
        if (messages.size() > 0) {
            newItems.add(TimeUtil.formatMsgTime(messages.get(0).getMsgTime()));
        }
        for (IMMessage msg : messages) {
            // The first message only records lastMsgTime, since its label was already added above.
            if (lastMessage == null) {
                lastMsgTime = msg.getMsgTime();
                lastMessage = msg;
            } else {
                // Example: messages A, B, C, where only C compares later than B, give the rows
                // label, A, B, label, C.
                if (msg.compareTo(lastMessage) > 0) {
                    newItems.add(TimeUtil.formatMsgTime(msg.getMsgTime()));
                }
                lastMessage = msg;
            }
            newItems.add(msg);
        }
        // The caller's list is emptied. No notifyDataSetChanged is called here, so a caller that
        // replaces rows after construction has to notify the list itself.
        messages.clear();
        items = newItems;
    }

    /**
     * Builds rows for an older batch and leaves items unchanged, only reading items.get(1); it
     * also sets lastMsgTime and empties the list passed in.
     */
    public ArrayList<Object> buildItems(ArrayList<IMMessage> messages) {
        ArrayList<Object> newItems = new ArrayList<Object>(messages.size());
        if (messages.size() > 0) {
            newItems.add(TimeUtil.formatMsgTime(messages.get(0).getMsgTime()));
        }
        IMMessage lastMessage = null;
        for (Object object : messages) {
            IMMessage msg = (IMMessage) object;
            if (lastMessage == null) {
                lastMsgTime = msg.getMsgTime();
            } else {
                if (msg.compareTo(lastMessage) > 0) {
                    newItems.add(TimeUtil.formatMsgTime(msg.getMsgTime()));
                }
            }
            newItems.add(object);
            lastMessage = msg;
        }
        // items.get(1) must be the oldest existing message, behind its leading time label. If it
        // compares later than the last new message, a label is added so the old messages keep a
        // separator.
        if (lastMessage != null && items.size() > 1
                && ((IMMessage) items.get(1)).compareTo(lastMessage) > 0) {
            newItems.add(TimeUtil.formatMsgTime(lastMessage.getMsgTime()));
        }
        messages.clear();
        return newItems;
    }

    /**
     * Swaps the old leading label for the new rows and returns how many were inserted, which is
     * also the new index of the former first message. For example, two new messages with one
     * leading label and a trailing label give 4, so that message moves to index 4. An empty batch
     * just drops the old label and returns 0; on an empty items, remove(0) throws
     * IndexOutOfBoundsException.
     */
    public int prependMessages(ArrayList<IMMessage> messages) {
        ArrayList<Object> newItems = buildItems(messages);
        items.remove(0);
        items.addAll(0, newItems);
        notifyDataSetChanged();
        return newItems.size();
    }

    /**
     * The last row is always a message, because labels are only placed ahead of a message. On an
     * empty list the first message gets a leading label, as in setMessages.
     */
    public void addMessage(IMMessage message) {
        IMMessage lastMessage = null;
        if (items.size() > 0)
            lastMessage = (IMMessage) items.get(items.size() - 1);

        if (lastMessage == null || message.compareTo(lastMessage) > 0) {
            items.add(TimeUtil.formatMsgTime(message.getMsgTime()));
        }
        items.add(message);
        // Unlike setMessages, this method notifies the list itself.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever rows are prepended.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Label rows can't be clicked or selected.
        return getItemViewType(position) != VIEW_TYPE_TIME;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView = convertView;
        // Any other type matches no case and returns convertView as it came in.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_IN:
                contentView = InMessageHolder.bindView(this, position,
                        convertView, parent);
                break;
            case VIEW_TYPE_OUT:
                contentView = OutMessageHolder.bindView(this, position,
                        convertView, parent);
                break;
            case VIEW_TYPE_TIME:
                contentView = TimeSpanHolder.bindView(this, position,
                        convertView, parent);
                break;
        }
        return contentView;
    }

    @Override
    public int getViewTypeCount() {
        // One type each for incoming, outgoing and label rows, matching the constants 0 to 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        if (object instanceof String) {
            return VIEW_TYPE_TIME;
        }
        IMMessage msg = (IMMessage) object;
        // The list expects types from 0 to getViewTypeCount() - 1, and getView binds only 0 and 1
        // for messages, so getChatInOut has to return VIEW_TYPE_IN or VIEW_TYPE_OUT.
        return msg.getChatInOut();
    }

    /**
     * Views of one incoming row, looked up once at inflation and stored as the root's tag, so
     * recycled rows skip findViewById.
     */
    static class InMessageHolder {
        private View root;
        private TextView name;
        private ImageView avatar;
        private ChatInContentLayout content;
        private MsgTextView text;
        private IMMsgSendImageView image;
        private IMSoundImageView sound;
        private IMVideoImageView video;

        public InMessageHolder(ChatMessageAdapter adapter, ViewGroup parent) {
            root = adapter.inflater.inflate(R.layout.chat_in, parent, false);
            avatar = (ImageView) root.findViewById(R.id.user_avatar);
            name = (TextView) root.findViewById(R.id.user_name);
            content = (ChatInContentLayout) root.findViewById(R.id.chat_in_content_layout);
            text = (MsgTextView) root.findViewById(R.id.msg_content);
            image = (IMMsgSendImageView) root.findViewById(R.id.msg_image);
            sound = (IMSoundImageView) root.findViewById(R.id.msg_sound);
            video = (IMVideoImageView) root.findViewById(R.id.msg_video);
            root.setTag(this);
        }

        public static View bindView(ChatMessageAdapter adapter, int position,
                                    View convertView, ViewGroup parent) {
            InMessageHolder holder;
            // The list only hands back a view of the same type, so the tag on convertView is an
            // InMessageHolder.
            if (convertView == null) {
                holder = new InMessageHolder(adapter, parent);
            } else {
                holder = (InMessageHolder) convertView.getTag();
            }

            IMMessage msg = (IMMessage) adapter.getItem(position);
            User user = msg.getUser();
            // With a null user, the avatar and name views keep what the recycled row last showed.
            if (user != null) {
                String url = user.getAvatar() + adapter.avatarSizeParam;
                // Without an avatar the placeholder is shown, not the bare size parameter.
                if (TextUtils.isEmpty(user.getAvatar())) {
                    holder.avatar
                            .setImageResource(R.drawable.avatar_person);
                } else {
                    ImageLoader.loadImage(url, holder.avatar,
                            R.drawable.avatar_person);
                }
                if (adapter.showNames) {
                    holder.name.setVisibility(View.VISIBLE);
                    holder.name.setText(user.getShowName());
                } else {
                    holder.name.setVisibility(View.GONE);
                }
            }
            // A new listener is created on every bind, so it holds this row's user and not the
            // user of a recycled row.
            holder.avatar.setOnClickListener(new AvatarClickListener(user, adapter));
            // All four content views are hidden first because a recycled row may still show the
            // previous message's kind; a type outside the four leaves them all hidden.
            holder.text.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.sound.setVisibility(View.GONE);
            holder.video.setVisibility(View.GONE);
            if (msg.getMsgType() == IMMessage.MSG_TYPE_TEXT) {
                // Each kind sets the layout mode, so a recycled row that was in video mode is
                // reset.
                holder.content.setNormalMode();
                holder.text.setVisibility(View.VISIBLE);
                holder.text.setContent(msg.getContent());
            } else if (msg.getMsgType() == IMMessage.MSG_TYPE_IMAGE) {
                holder.content.setNormalMode();
                holder.image.setVisibility(View.VISIBLE);
                holder.image.bindMessage(msg, adapter.imageUrlFormat,
                        adapter.imageWidthMax);
            } else if (msg.getMsgType() == IMMessage.MSG_TYPE_VOICE) {
                holder.content.setNormalMode();
                holder.sound.setVisibility(View.VISIBLE);
                holder.sound.bindMessage(msg);
            } else if (msg.getMsgType() == IMMessage.MSG_TYPE_VIDEO) {
                holder.content.setVideoMode();
                holder.video.setVisibility(View.VISIBLE);
                holder.video.bindMessage(msg, adapter.imageUrlFormat,
                        adapter.imageWidthMax);
            }
            // When canOpenProfile is false, this replaces the listener set above, so a tap opens
            // user info for a result instead.
            if (!adapter.canOpenProfile) {
                holder.avatar.setOnClickListener(new ProfileClickListener(adapter, user));
            }
            return holder.root;
        }
    }

    /**
     * Same binding as InMessageHolder, but it inflates chat_out with a ChatOutContentLayout; its
     * avatar always gets OutAvatarClickListener, and canOpenProfile is never read.
     */
    static class OutMessageHolder {
        private View root;
        private TextView name;
        private ImageView avatar;
        private ChatOutContentLayout content;
        private MsgTextView text;
        private IMMsgSendImageView image;
        private IMSoundImageView sound;
        private IMVideoImageView video;

        public OutMessageHolder(ChatMessageAdapter adapter, ViewGroup parent) {
            root = adapter.inflater.inflate(R.layout.chat_out, parent,
                    false);
            avatar = (ImageView) root.findViewById(R.id.user_avatar);
            name = (TextView) root.findViewById(R.id.user_name);
            content = (ChatOutContentLayout) root.findViewById(R.id.chat_out_content_layout);
            text = (MsgTextView) root.findViewById(R.id.msg_content);
            image = (IMMsgSendImageView) root.findViewById(R.id.msg_image);
            sound = (IMSoundImageView) root.findViewById(R.id.msg_sound);
            video = (IMVideoImageView) root.findViewById(R.id.msg_video);
            root.setTag(this);
        }

        public static View bindView(ChatMessageAdapter adapter, int position,
                                    View convertView, ViewGroup parent) {
            OutMessageHolder holder;
            if (convertView == null) {
                holder = new OutMessageHolder(adapter, parent);
            } else {
                holder = (OutMessageHolder) convertView.getTag();
            }
            // Same reset-then-show pattern as the incoming row: every per-row field is set again
            // on each bind.
            IMMessage msg = (IMMessage) adapter.getItem(position);
            User user = msg.getUser();
            if (user != null) {
                String url = user.getAvatar() + adapter.avatarSizeParam;
                if (TextUtils.isEmpty(user.getAvatar())) {
                    holder.avatar
                            .setImageResource(R.drawable.avatar_person);
                } else {
                    ImageLoader.loadImage(url, holder.avatar,
                            R.drawable.avatar_person);
                }
                if (adapter.showNames) {
                    holder.name.setVisibility(View.VISIBLE);
                    holder.name.setText(user.getShowName());
                } else {
                    holder.name.setVisibility(View.GONE);
                }
            }
            holder.avatar.setOnClickListener(new OutAvatarClickListener(user, adapter));
            holder.text.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.sound.setVisibility(View.GONE);
            holder.video.setVisibility(View.GONE);
            if (msg.getMsgType() == IMMessage.MSG_TYPE_TEXT) {
                holder.content.setNormalMode();
                holder.text.setVisibility(View.VISIBLE);
                holder.text.setContent(msg.getContent());
            } else if (msg.getMsgType() == IMMessage.MSG_TYPE_IMAGE) {
                holder.content.setNormalMode();
                holder.image.setVisibility(View.VISIBLE);
                holder.image.bindMessage(msg, adapter.imageUrlFormat,
                        adapter.imageWidthMax);
            } else if (msg.getMsgType() == IMMessage.MSG_TYPE_VOICE) {
                holder.content.setNormalMode();
                holder.sound.setVisibility(View.VISIBLE);
                holder.sound.bindMessage(msg);
            } else if (msg.getMsgType() == IMMessage.MSG_TYPE_VIDEO) {
                holder.content.setVideoMode();
                holder.video.setVisibility(View.VISIBLE);
                holder.video.bindMessage(msg, adapter.imageUrlFormat,
                        adapter.imageWidthMax);
            }
            return holder.root;
        }
    }

    /**
     * Row for a String label: it inflates chat_time_span and shows the text in its title view.
     */
    static class TimeSpanHolder {
        private View root;
        private TextView timeText;

        public TimeSpanHolder(ChatMessageAdapter adapter, ViewGroup parent) {
            root = adapter.inflater.inflate(R.layout.chat_time_span, parent, false);
            timeText = (TextView) root.findViewById(R.id.title);
            root.setTag(this);
        }

        public static View bindView(ChatMessageAdapter adapter, int position,
                                    View convertView, ViewGroup parent) {
            TimeSpanHolder holder;
            if (convertView == null) {
                holder = new TimeSpanHolder(adapter, parent);
            } else {
                holder = (TimeSpanHolder) convertView.getTag();
            }

            // The cast holds because getView only sends VIEW_TYPE_TIME rows here, and those are
            // Strings.
            String timeLabel = (String) adapter.getItem(position);
            holder.timeText.setText(timeLabel);

            return holder.root;
        }
    }

}
