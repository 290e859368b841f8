/*
 * Backs a ListView of class posts. It maps each ClassState to one of four row layouts, fills each
 * row from the post's fields and the class member data, and wires taps on text, avatars,
 * attachments and action buttons. getItemViewType picks the row type, and getView passes the row
 * to that type's static holder bindView, which calls the shared buildContent and bindAttachments
 * helpers. One ActionClickListener per row dispatches delete, receive, like, comment and share
 * actions by view id; the share menu's items reuse it and need showShareMenu to have created
 * shareHelper first. A local broadcast removes deleted posts from the shared list.
 */
package com.evlerix.im.adapter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.base.App;
import com.evlerix.im.download.FileDownloader;
import com.evlerix.im.fragment.ClassStateFragment;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.manager.ShareHelper;
import com.evlerix.im.manager.VoicePlayer;
import com.evlerix.im.model.AttachmentItem;
import com.evlerix.im.model.ClassState;
import com.evlerix.im.model.DiggItem;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.ShareItem;
import com.evlerix.im.model.User;
import com.evlerix.im.repository.ClassMemberRepository;
import com.evlerix.im.sdk.util.DeviceInfo;
import com.evlerix.im.sdk.util.DialogHelper;
import com.evlerix.im.sdk.util.ImageLoader;
import com.evlerix.im.sdk.util.NetworkUtil;
import com.evlerix.im.task.DiggTask;
import com.evlerix.im.task.ReceiveTask;
import com.evlerix.im.ui.BaseActivity;
import com.evlerix.im.ui.BaseHandler;
import com.evlerix.im.ui.ParentStateActivity;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.DebouncedLinkMovement;
import com.evlerix.im.util.ImageSizeUtils;
import com.evlerix.im.util.LinkSpan;
import com.evlerix.im.util.TimeUtil;
import com.evlerix.im.util.UserPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * Rows are positions in the states list. When listType is 4, a blank ClassState is kept at index
 * 0, so in that mode position 0 is that inserted entry rather than a loaded post.
 */
public class ClassStateAdapter extends BaseAdapter {

    // 文本消息或者多消息或者图片消息或者语音或者视频
    private static final int TYPE_CLASS_STATE = 0;
    // 空消息
    private static final int TYPE_EMPTY = TYPE_CLASS_STATE + 1;

    // 未发布的动态
    private static final int TYPE_PUBLISHING = TYPE_EMPTY + 1;

    // 消息种类
    private static final int TYPE_EMPTY_ALT = -1;
    /**
     * These are SType codes stored on a ClassState, not row types. getItemViewType maps -1 to
     * TYPE_EMPTY and -2 to TYPE_PUBLISHING, and removeState skips entries whose SType is -1 before
     * comparing message ids.
     */
    private static final int TYPE_PUBLISHING_ALT = -2;

    // 网页链接
    private static final int TYPE_WEB_LINK = TYPE_PUBLISHING + 1;

    /**
     * Row types run from 0 to 3: TYPE_CLASS_STATE, TYPE_EMPTY, TYPE_PUBLISHING and TYPE_WEB_LINK.
     * This matches getViewTypeCount's 4; ListView requires every value from getItemViewType to be
     * below that count. MSG_REFRESH_VIEW is the only message StateHandler acts on.
     */
    private static final int MSG_REFRESH_VIEW = 1;

    /**
     * Static, so it is shared by every adapter instance and holds the activity passed to the most
     * recent constructor. Holders, AttachmentClickListener, the share menu and
     * ActionClickListener's publish shortcut read it.
     */
    static BaseActivity activity;

    /**
     * Created once from the constructor's activity and used by every holder and view factory to
     * inflate rows and attachment cells.
     */
    private LayoutInflater inflater;

    /**
     * Shared list that the rows index into. It is taken by reference from the constructor and
     * setStates, so removals and the listType 4 head insert also change the caller's list.
     */
    ArrayList<ClassState> states;
    /**
     * Mode code passed by the caller. The value 4 triggers the blank head entry, and ReceiveTask
     * and DiggTask receive it as a string.
     */
    int listType;
    /**
     * Current user's id, read once at construction. It decides whether the delete button shows and
     * whether the sender's tags come from ClassMemberRepository.getCurrentUser.
     */
    String userId;
    Resources resources;
    /**
     * Both avatar fields resolve to the same 40dp size. This one sizes the web-link thumbnail;
     * avatarDimension sizes avatars and feeds avatarSuffix.
     */
    int avatarSize;
    /**
     * The single-image cell is contentWidth wide and this tall. imageSuffix is built from this
     * height and appended to the remote URL of a lone image.
     */
    int imageMaxHeight;
    String imageSuffix;
    int avatarDimension;
    String avatarSuffix;
    /**
     * Gap in pixels between grid cells. It is applied as top margin on rows after the first and as
     * right margin on columns 0 and 1.
     */
    int spacing;
    /**
     * Side of a square cell in the three-column attachment grid, worked out in the constructor. It
     * also sizes a single voice or video cell.
     */
    int imageSize;
    int contentWidth;
    /**
     * Appended to remote image URLs in multi-attachment grids so the request matches imageSize. A
     * local filePath is used without a suffix.
     */
    String imageUrlSuffix;

    /**
     * Created anew in each showShareMenu call. The share-target cases in ActionClickListener
     * dereference it, so they only work after a menu has been opened.
     */
    private ShareHelper shareHelper;
    /**
     * Written by the comment case of ActionClickListener just before ParentStateActivity is asked
     * to show its input.
     */
    private ClassState selectedState = null;

    /**
     * Eight class border colors. IMClass.getConfigClassStateBorder returns the index used here, so
     * that index must be between 0 and 7 or the lookup throws.
     */
    int[] borderColors = {
            R.color.color_e34c4c,
            R.color.color_f18e2c,
            R.color.color_cdcd1a,
            R.color.color_84cc3b,
            R.color.color_03ad58,
            R.color.color_5578e1,
            R.color.color_a05be5,
            R.color.color_de3fb6,
    };

    /**
     * Posts MSG_REFRESH_VIEW messages to StateHandler, which calls notifyDataSetChanged on this
     * adapter.
     */
    private BaseHandler handler = new StateHandler(this);

    /**
     * Static fields that each new adapter overwrites. Every constructor call registers a fresh
     * receiver for the delete action with the app-wide LocalBroadcastManager.
     */
    public static LocalBroadcastManager broadcastManager;
    public static ClassStateReceiver stateReceiver;

    /**
     * Replaces the whole list and then repeats the constructor's head insert for listType 4. A
     * null list becomes a one-element list holding the blank entry. For other modes a null list is
     * kept, and getCount then reports 0.
     */
    public void setStates(ArrayList<ClassState> states) {
        this.states = states;
        if (listType == 4) {
            ClassState state = new ClassState();
            if (this.states == null) {
                this.states = new ArrayList<ClassState>(1);
            }
            this.states.add(0, state);
        }
        notifyDataSetChanged();
    }

    /** The post whose comment button was tapped last (ParentStateActivity comments on it). */
    public ClassState getSelectedState() {
        return selectedState;
    }

    /**
     * Appends a page of posts after the current ones without any head insert. states must already
     * be non-null, since addAll is called on it directly.
     */
    public void addStates(ArrayList<ClassState> states) {
        this.states.addAll(states);
        notifyDataSetChanged();
    }

    /**
     * Caches sizes, URL suffixes and the current user id that every bindView reads, so binding
     * does no resource lookups for these. It also registers the delete receiver. The clazz
     * argument is not read here.
     */
    public ClassStateAdapter(BaseActivity activity, ArrayList<ClassState> states, IMClass clazz, int type) {
        inflater = LayoutInflater.from(activity);
        ClassStateAdapter.activity = activity;
        listType = type;
        this.states = states;
        userId = UserPrefs.getUserId();

        resources = activity.getResources();
        // 40dp in pixels. For example, on a 3x-density screen this is 120 px.
        avatarSize = resources.getDimensionPixelSize(R.dimen.size_40dp);

        imageMaxHeight = resources.getDimensionPixelSize(R.dimen.size_200dp);
        // ImageSizeUtils builds the suffix from the pixel height, so a remote lone image is
        // requested at the height it is shown.
        imageSuffix = ImageSizeUtils.heightSuffix(imageMaxHeight);

        avatarDimension = resources.getDimensionPixelSize(R.dimen.size_40dp);

        avatarSuffix = ImageSizeUtils.sizeSuffix(avatarDimension);

        spacing = resources.getDimensionPixelSize(R.dimen.size_5dp);

        // Width left for post content once 85dp is removed for the avatar column and padding.
        // imageSize splits this into three cells with two gaps: with a 1080 px screen, 255 px
        // taken off and 15 px spacing, contentWidth is 825 and imageSize is (825 - 30) / 3 = 265.
        contentWidth = DeviceInfo.getScreenWidth(activity) - resources.getDimensionPixelSize(R.dimen.size_85dp);
        imageSize = (contentWidth - 2 * spacing) / 3;
        imageUrlSuffix = ImageSizeUtils.sizeSuffix(imageSize);

        // 列表类型为 4 时在首位插入一条空动态
        if (this.listType == 4) {
            ClassState state = new ClassState();
            if (this.states == null) {
                this.states = new ArrayList<ClassState>(1);
            }
            this.states.add(0, state);
        }
        // The receiver listens for the delete action and calls removeState with the post carried
        // in the "ClassState" extra.
        broadcastManager = LocalBroadcastManager.getInstance(App.getInstance());
        stateReceiver = new ClassStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yanchuan.im.internal.class_state_delete");
        broadcastManager.registerReceiver(stateReceiver, filter);
    }

    @Override
    public int getCount() {
        // A null list gives an empty ListView instead of a crash.
        return states == null ? 0 : states.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions are clamped to the nearest end: -1 reads index 0, and size reads
        // index size - 1. The list must hold at least one entry.
        if (position < 0) {
            position = 0;
        } else if (position >= states.size()) {
            position = states.size() - 1;
        }
        return (position < 0 || position >= states.size()) ? states.get(0) : states.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever entries are inserted or removed; the adapter
        // does not claim stable ids.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Empty placeholder rows are not clickable or selectable; all other row types are.
        return TYPE_EMPTY != getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each branch's bindView reuses convertView only through its own holder tag. ListView
        // passes a convertView created for the same view type, so the tag casts match.
        final int type = getItemViewType(position);
        if (type == TYPE_CLASS_STATE) {
            return ClassStateViewHolder.bindView(this, position, convertView, parent);
        } else if (TYPE_PUBLISHING == type) {
            return PublishingViewHolder.bindView(this, position, convertView, parent);
        } else if (TYPE_EMPTY == type) {
            return EmptyViewHolder.bindView(this, position, convertView, parent);
        } else if (TYPE_WEB_LINK == type) {
            return WebLinkViewHolder.bindView(this, position, convertView, parent);
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay equal to the number of distinct values getItemViewType can return, currently
        // four.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        final ClassState state = (ClassState) getItem(position);
        int type;
        // SType is checked before msgType, so a placeholder or unsent post with msgType 4 still
        // gets the empty or publishing layout, not the web-link one. For example, SType -2 with
        // msgType 4 gives TYPE_PUBLISHING.
        if (state.getSType() == TYPE_EMPTY_ALT) {
            type = TYPE_EMPTY;
        } else if (state.getSType() == TYPE_PUBLISHING_ALT) {
            type = TYPE_PUBLISHING;
        } else if (state.getMsgType() == 4) {
            type = TYPE_WEB_LINK;
        } else {
            type = TYPE_CLASS_STATE;
        }
        return type;
    }

    /**
     * Row for an empty placeholder. It only shows the entry's content text.
     */
    static class EmptyViewHolder {
        private View view;

        private TextView content;

        public EmptyViewHolder(ClassStateAdapter adapter, ViewGroup parent) {
            view = adapter.inflater.inflate(R.layout.empty_class_state_list_item, parent, false);
            content = (TextView) view.findViewById(R.id.content);
            view.setTag(this);
        }

        /**
         * Reuses the holder stored in the recycled view's tag, or inflates a new row. The text is
         * set on every bind so a recycled row never keeps an older message.
         */
        public static View bindView(final ClassStateAdapter adapter, int position, View convertView, ViewGroup parent) {
            EmptyViewHolder holder;
            if (null == convertView) {
                holder = new EmptyViewHolder(adapter, parent);
            } else {
                holder = (EmptyViewHolder) convertView.getTag();
            }
            String content = ((ClassState) adapter.getItem(position)).getContent();
            holder.content.setText(content);
            return holder.view;
        }
    }

    /**
     * Row for a post that has not finished publishing. It shows the post like a normal row, plus a
     * status strip that reports sending, offline or failure and offers a retry.
     */
    static class PublishingViewHolder {
        private View view;

        private TextView timeDivider;
        private ImageView avatar;
        private TextView label;
        private TextView name;
        private TextView atPerson;
        private TextView content;
        private GridLayout attachmentGrid;
        private TextView time;
        private View deleteButton;

        // 网页链接
        private LinearLayout webLinkLayout;
        private ImageView webThumb;
        private TextView webTitle;

        // 发送状态
        private View statusLayout;
        private TextView statusText;

        private TextView subject;

        public PublishingViewHolder(final ClassStateAdapter adapter, ViewGroup parent) {
            view = adapter.inflater.inflate(R.layout.publishing_class_state_list_item, parent, false);
            timeDivider = (TextView) view.findViewById(R.id.time_divider);
            avatar = (ImageView) view.findViewById(R.id.user_avatar);
            label = (TextView) view.findViewById(R.id.label);
            name = (TextView) view.findViewById(R.id.name);
            atPerson = (TextView) view.findViewById(R.id.at_person);
            content = (TextView) view.findViewById(R.id.content);
            attachmentGrid = (GridLayout) view.findViewById(R.id.gridLayout);
            time = (TextView) view.findViewById(R.id.time);
            deleteButton = view.findViewById(R.id.delete);

            // 网页链接
            webLinkLayout = (LinearLayout) view.findViewById(R.id.web_link_layout);
            webThumb = (ImageView) view.findViewById(R.id.web_thumb);
            webTitle = (TextView) view.findViewById(R.id.web_title);

            // 发送状态
            statusLayout = view.findViewById(R.id.publish_message_status_layout);
            statusText = (TextView) view.findViewById(R.id.publish_message_status);

            subject = (TextView) view.findViewById(R.id.subject);

            view.setTag(this);
        }

        /**
         * Binds an unsent post. Every view whose state differs between posts is set in both
         * branches, because the holder may come from a row that showed another post.
         */
        public static View bindView(final ClassStateAdapter adapter, int position, View convertView, ViewGroup parent) {
            PublishingViewHolder holder;
            if (null == convertView) {
                holder = new PublishingViewHolder(adapter, parent);
            } else {
                holder = (PublishingViewHolder) convertView.getTag();
            }

            final ClassState state = (ClassState) adapter.getItem(position);
            // The per-user, per-class setting picks one of the eight borderColors, and both the
            // class label and the @ line use that color.
            int classStateColor = IMClass.getConfigClassStateBorder(adapter.userId, state.getClassId());
            int color = adapter.resources.getColor(adapter.borderColors[classStateColor]);
            String content = state.getContent();
            // buildContent turns links in the text into icon-plus-label spans. The movement method
            // makes those spans and the plain-text spans respond to taps.
            holder.content.setText(buildContent(content, state, position));
            holder.content.setMovementMethod(DebouncedLinkMovement.getInstance());
            holder.content.setOnLongClickListener(new PublishingContentLongClickListener(state));
            String label = state.getClassName();
            holder.label.setTextColor(color);
            holder.label.setText(label);
            // INVISIBLE rather than GONE, so the label keeps its space when the class name is
            // empty.
            if (TextUtils.isEmpty(label)) {
                holder.label.setVisibility(View.INVISIBLE);
            } else {
                holder.label.setVisibility(View.VISIBLE);
            }
            // avatarSuffix is appended to the avatar URL so the server copy matches the 40dp size;
            // head_portrait is the placeholder.
            ImageLoader.displayAvatar(
                    state.getAvatar() + adapter.avatarSuffix,
                    holder.avatar,
                    adapter.avatarDimension,
                    adapter.avatarDimension,
                    R.drawable.head_portrait
            );
            holder.avatar.setOnClickListener(new PublishingAvatarClickListener(adapter, state));
            holder.name.setText(state.getSendUserName());
            String who = state.getToWhos();
            holder.atPerson.setTextColor(color);
            holder.atPerson.setVisibility(View.VISIBLE);
            holder.atPerson.setText(who);
            // 学科
            holder.subject.setVisibility(View.VISIBLE);
            String tages = "";
            // Looks up the sender's tags for the subject line. For the current user they come from
            // ClassMemberRepository; for anyone else by a linear search over the class members. If
            // the member list is empty or has no match, the subject stays "". The code expects
            // getClassMembers to return a non-null list.
            ArrayList<User> users = ClassDataManager.getClassMembers(state.getClassId());
            if (users.size() > 0) {
                if (adapter.userId.equals(state.getSend_user_id())) {
                    tages = ClassMemberRepository.getCurrentUser(state.getClassId()).getTags();
                } else {
                    for (int i = 0; i < users.size(); i++) {
                        if (users.get(i).getUserId().equals(state.getSend_user_id())) {
                            tages = users.get(i).getTags();
                            break;
                        }
                    }
                }
            }
            holder.subject.setText(tages);
            // Action
            ActionClickListener actionListener = adapter.new ActionClickListener(state, activity);
            holder.deleteButton.setOnClickListener(actionListener);
            long createDate = state.getCreationDate();
            // Hidden first, so only the offline and failed branches below show the status strip.
            holder.statusLayout.setVisibility(View.GONE);
            // Three cases. Sending while offline shows an offline notice with no tap action.
            // Sending while online puts the sending text in the time slot and keeps the strip
            // hidden. Any other send status shows the failure strip, whose tap runs
            // RepublishClickListener.
            if (state.getSendStatus() == ClassState.SEND_STATUS_SENDING) {
                if (!NetworkUtil.isConnected()) {
                    holder.time.setText("");
                    holder.statusText.setText("暂无网络连接，网络恢复后将自动上传");
                    holder.statusLayout.setBackgroundResource(R.drawable.transparent);
                    holder.statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_share_error_point, 0, R.drawable.icon_share_error_point, 0);
                    holder.statusLayout.setVisibility(View.VISIBLE);
                    holder.statusText.setOnClickListener(null);
                } else {
                    holder.time.setText("发送中");
                }
            } else {
                // The time slot is cleared so the failure strip is the only status shown.
                holder.time.setText("");
                holder.statusText.setText("发布异常，请点击重试");
                holder.statusLayout.setBackgroundResource(R.drawable.bg_publish_error);
                holder.statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_republish, 0);
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.statusText.setOnClickListener(new RepublishClickListener(state, adapter));
            }

            // The date divider always gets its text but is only shown when the post is flagged
            // isTop.
            holder.timeDivider.setText(TimeUtil.formatDate(createDate));
            if (state.isTop()) {
                holder.timeDivider.setVisibility(View.VISIBLE);
            } else {
                holder.timeDivider.setVisibility(View.GONE);
            }

            AttachmentItem[] attachmentItems = state.getAttachments();
            // msgType 4 is a web link. The grid is emptied and hidden, and the first attachment
            // supplies the thumbnail, title and tap target, which AttachmentClickListener opens at
            // index 0.
            if (state.getMsgType() == 4) {
                holder.attachmentGrid.removeAllViewsInLayout();
                holder.attachmentGrid.setVisibility(View.GONE);
                holder.webLinkLayout.setVisibility(View.VISIBLE);
                if (attachmentItems != null && attachmentItems.length > 0) {
                    // A blank thumbnail URL falls back to the app icon resource, so a recycled row
                    // does not keep the previous post's thumbnail.
                    if (!TextUtils.isEmpty(attachmentItems[0].attachmentUrl)) {
                        ImageLoader.displayImage(
                                attachmentItems[0].attachmentUrl,
                                holder.webThumb,
                                adapter.avatarSize,
                                adapter.avatarSize,
                                R.drawable.icon
                        );
                    } else {
                        holder.webThumb.setImageResource(R.drawable.icon);
                    }
                    holder.webTitle.setText(attachmentItems[0].title);
                    holder.webLinkLayout.setOnClickListener(new AttachmentClickListener(
                            attachmentItems, 0, ClassStateAdapter.activity
                    ));
                }
            } else {
                // Other message types show the attachment grid. bindAttachments clears it before
                // adding cells for this post.
                holder.attachmentGrid.setVisibility(View.VISIBLE);
                holder.webLinkLayout.setVisibility(View.GONE);
                adapter.bindAttachments(attachmentItems, holder.attachmentGrid);
            }
            return holder.view;
        }
    }

    /**
     * Row for a published post with text, attachments, view count, like count, comment, repost
     * and, for the author, delete.
     */
    static class ClassStateViewHolder {

        private View view;

        private TextView timeDivider;
        private ImageView avatar;
        private TextView label;
        private TextView name;
        private TextView atPerson;
        private TextView content;
        private GridLayout gridLayout;
        private TextView time;

        private View deleteButton;

        private TextView receiveNum;
        private TextView diggNum;
        private View redirectButton;

        private View divider;

        private TextView subject;

        public ClassStateViewHolder(ClassStateAdapter adapter, ViewGroup parent) {
            view = adapter.inflater.inflate(R.layout.class_state_list_item, parent, false);
            timeDivider = (TextView) view.findViewById(R.id.time_divider);
            avatar = (ImageView) view.findViewById(R.id.user_avatar);
            label = (TextView) view.findViewById(R.id.label);
            name = (TextView) view.findViewById(R.id.name);
            atPerson = (TextView) view.findViewById(R.id.at_person);
            content = (TextView) view.findViewById(R.id.content);
            time = (TextView) view.findViewById(R.id.time);
            deleteButton = view.findViewById(R.id.delete);

            receiveNum = (TextView) view.findViewById(R.id.receive_num);
            diggNum = (TextView) view.findViewById(R.id.digg_num);
            redirectButton = view.findViewById(R.id.redirect);

            gridLayout = (GridLayout) view.findViewById(R.id.gridLayout);

            divider = view.findViewById(R.id.divider);

            subject = (TextView) view.findViewById(R.id.subject);

            view.setTag(this);
        }

        /**
         * Binds a published post. One ActionClickListener is shared by delete, repost, comment and
         * like, and the listener picks the action from the tapped view's id.
         */
        public static View bindView(ClassStateAdapter adapter, int position, View convertView, ViewGroup parent) {
            ClassStateViewHolder holder;
            if (null == convertView) {
                holder = new ClassStateViewHolder(adapter, parent);
            } else {
                holder = (ClassStateViewHolder) convertView.getTag();
            }

            final ClassState state = (ClassState) adapter.getItem(position);
            int classStateColor = IMClass.getConfigClassStateBorder(adapter.userId, state.getClassId());
            int color = adapter.resources.getColor(adapter.borderColors[classStateColor]);
            String content = state.getContent();
            holder.content.setText(buildContent(content, state, position));
            holder.content.setMovementMethod(DebouncedLinkMovement.getInstance());
            holder.content.setOnLongClickListener(new ContentLongClickListener(state));
            String label = state.getClassName();
            holder.label.setTextColor(color);
            holder.label.setText(label);
            if (TextUtils.isEmpty(label)) {
                holder.label.setVisibility(View.INVISIBLE);
            } else {
                holder.label.setVisibility(View.VISIBLE);
            }
            ImageLoader.displayAvatar(
                    state.getAvatar() + adapter.avatarSuffix,
                    holder.avatar,
                    adapter.avatarDimension,
                    adapter.avatarDimension,
                    R.drawable.head_portrait
            );
            holder.avatar.setOnClickListener(new PublishingAvatarClickListener(adapter, state));
            holder.name.setText(state.getSendUserName());
            String who = state.getToWhos();
            holder.subject.setVisibility(View.VISIBLE);
            String tages = "";
            ArrayList<User> users = ClassDataManager.getClassMembers(state.getClassId());
            if (users.size() > 0) {
                if (adapter.userId.equals(state.getSend_user_id())) {
                    tages = ClassMemberRepository.getCurrentUser(state.getClassId()).getTags();
                } else {
                    for (int i = 0; i < users.size(); i++) {
                        if (users.get(i).getUserId().equals(state.getSend_user_id())) {
                            tages = users.get(i).getTags();
                            break;
                        }
                    }
                }
            }
            holder.subject.setText(tages);
            holder.atPerson.setText(who);
            // Action
            ActionClickListener actionListener = adapter.new ActionClickListener(state, activity);
            // Delete is offered only when the post's userId equals the current user's id.
            if (adapter.userId.equals(state.getUserId())) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setOnClickListener(actionListener);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
            holder.redirectButton.setOnClickListener(actionListener);
            // The comment button is not cached in the holder, so it is looked up by id on each
            // bind.
            holder.view.findViewById(R.id.comment).setOnClickListener(actionListener);
            long createDate = state.getCreationDate();
            // Published rows show formatted time here, while unsent rows use this slot for the
            // sending text.
            holder.time.setText(TimeUtil.formatTime(createDate));

            holder.timeDivider.setText(TimeUtil.formatDate(createDate));
            if (state.isTop()) {
                holder.timeDivider.setVisibility(View.VISIBLE);
            } else {
                holder.timeDivider.setVisibility(View.GONE);
            }

            AttachmentItem[] attachmentItems = state.getAttachments();
            adapter.bindAttachments(attachmentItems, holder.gridLayout);

            // Only the sender sees the view count. A positive count is shown minus one and zero is
            // shown as is: a count of 5 shows "4人浏览" and 0 shows "0人浏览". Other viewers get
            // INVISIBLE so the layout keeps its spacing.
            if (state.getSend_user_id().equals(UserPrefs.getUserId())) {
                holder.receiveNum.setVisibility(View.VISIBLE);
                int num = 0;
                if (state.getReceiveCount() > 0) {
                    num = state.getReceiveCount() - 1;
                } else {
                    num = state.getReceiveCount();
                }
                holder.receiveNum.setText(num + "人浏览");
            } else {
                holder.receiveNum.setVisibility(View.INVISIBLE);
            }
            DiggItem[] diggItems = state.getDiggItems();
            // The icon reflects whether the current user has liked the post; the text below
            // reflects how many likes the post has.
            if (state.isDigg()) {
                holder.diggNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_msg_digg, 0, 0, 0);
            } else {
                holder.diggNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_msg_undigg, 0, 0, 0);
            }
            // Counts above 999 are capped in the label: 1200 likes show "999+个赞" and 12 show
            // "12个赞". A null like array shows the plain "点赞" label instead of a zero count.
            if (null != diggItems) {
                String diggNum = "";
                if (diggItems.length > 999) {
                    diggNum = "999+个赞";
                } else {
                    diggNum = diggItems.length + "个赞";
                }
                holder.diggNum.setText(diggNum);
            } else {
                holder.diggNum.setText("点赞");
            }
            // Both branches attach the same listener. ActionClickListener negates isDigg to decide
            // whether the task likes or unlikes.
            if (!state.isDigg()) {
                holder.diggNum.setOnClickListener(actionListener);
            } else {
                holder.diggNum.setOnClickListener(actionListener);
            }
            // Repost is offered only for msgType 1. For other types the listener is cleared, so a
            // recycled row cannot open the share menu for this post.
            if (state.getMsgType() == 1) {
                holder.redirectButton.setVisibility(View.VISIBLE);
                holder.redirectButton.setOnClickListener(actionListener);
            } else {
                holder.redirectButton.setVisibility(View.GONE);
                holder.redirectButton.setOnClickListener(null);
            }
            return holder.view;
        }
    }

    /**
     * Row for a published web-link post (msgType 4). It has the link box instead of a grid and no
     * repost or comment button.
     */
    static class WebLinkViewHolder {

        private View view;

        private TextView timeDivider;
        private ImageView avatar;
        private TextView label;
        private TextView name;
        private TextView atPerson;
        private TextView content;
        private TextView time;

        private View deleteButton;

        private TextView receiveNum;
        private TextView diggNum;

        private View divider;

        // 网页链接
        private LinearLayout webLinkLayout;
        private ImageView webThumb;
        private TextView webTitle;

        private TextView subject;

        public WebLinkViewHolder(ClassStateAdapter adapter, ViewGroup parent) {
            view = adapter.inflater.inflate(R.layout.weblink_class_state_list_item, parent, false);
            timeDivider = (TextView) view.findViewById(R.id.time_divider);
            avatar = (ImageView) view.findViewById(R.id.user_avatar);
            label = (TextView) view.findViewById(R.id.label);
            name = (TextView) view.findViewById(R.id.name);
            atPerson = (TextView) view.findViewById(R.id.at_person);
            content = (TextView) view.findViewById(R.id.content);
            time = (TextView) view.findViewById(R.id.time);
            deleteButton = view.findViewById(R.id.delete);

            receiveNum = (TextView) view.findViewById(R.id.receive_num);
            diggNum = (TextView) view.findViewById(R.id.digg_num);

            // 网页链接
            webLinkLayout = (LinearLayout) view.findViewById(R.id.web_link_layout);
            webThumb = (ImageView) view.findViewById(R.id.web_thumb);
            webTitle = (TextView) view.findViewById(R.id.web_title);

            divider = view.findViewById(R.id.divider);

            subject = (TextView) view.findViewById(R.id.subject);

            view.setTag(this);
        }

        /**
         * Follows the same binding steps as the published row, except that the first attachment
         * fills the link box instead of the grid.
         */
        public static View bindView(ClassStateAdapter adapter, int position, View convertView, ViewGroup parent) {
            WebLinkViewHolder holder;
            if (null == convertView) {
                holder = new WebLinkViewHolder(adapter, parent);
            } else {
                holder = (WebLinkViewHolder) convertView.getTag();
            }

            final ClassState state = (ClassState) adapter.getItem(position);
            int classStateColor = IMClass.getConfigClassStateBorder(adapter.userId, state.getClassId());
            int color = adapter.resources.getColor(adapter.borderColors[classStateColor]);
            String content = state.getContent();
            // The second setText, with buildContent's spans, is the text that stays on the view.
            holder.content.setText(ImageSizeUtils.formatText(content));
            holder.content.setText(buildContent(content, state, position));
            holder.content.setMovementMethod(DebouncedLinkMovement.getInstance());
            holder.content.setOnLongClickListener(new WebLinkContentLongClickListener(state));
            String label = state.getClassName();
            holder.label.setTextColor(color);
            holder.label.setText(label);
            if (TextUtils.isEmpty(label)) {
                holder.label.setVisibility(View.INVISIBLE);
            } else {
                holder.label.setVisibility(View.VISIBLE);
            }
            ImageLoader.displayAvatar(
                    state.getAvatar() + adapter.avatarSuffix,
                    holder.avatar,
                    adapter.avatarDimension,
                    adapter.avatarDimension,
                    R.drawable.head_portrait
            );
            // The avatar uses WebLinkAvatarClickListener, unlike the other two post rows.
            holder.avatar.setOnClickListener(new WebLinkAvatarClickListener(adapter, state));
            holder.name.setText(state.getSendUserName());
            String who = state.getToWhos();
            holder.subject.setVisibility(View.VISIBLE);
            String tages = "";
            ArrayList<User> users = ClassDataManager.getClassMembers(state.getClassId());
            if (users.size() > 0) {
                if (adapter.userId.equals(state.getSend_user_id())) {
                    tages = ClassMemberRepository.getCurrentUser(state.getClassId()).getTags();
                } else {
                    for (int i = 0; i < users.size(); i++) {
                        if (users.get(i).getUserId().equals(state.getSend_user_id())) {
                            tages = users.get(i).getTags();
                            break;
                        }
                    }
                }
            }
            holder.subject.setText(tages);
            holder.atPerson.setText(who);
            // Action
            ActionClickListener actionListener = adapter.new ActionClickListener(state, activity);
            // Same ownership rule as the published row: only the post's author sees delete.
            if (adapter.userId.equals(state.getUserId())) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setOnClickListener(actionListener);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
            long createDate = state.getCreationDate();
            holder.time.setText(TimeUtil.formatTime(createDate));

            holder.timeDivider.setText(TimeUtil.formatDate(createDate));
            if (state.isTop()) {
                holder.timeDivider.setVisibility(View.VISIBLE);
            } else {
                holder.timeDivider.setVisibility(View.GONE);
            }

            AttachmentItem[] attachmentItems = state.getAttachments();
            // With no attachments, the link box is not rebound and has no new tap target for this
            // post.
            if (attachmentItems != null && attachmentItems.length > 0) {
                if (!TextUtils.isEmpty(attachmentItems[0].attachmentUrl)) {
                    ImageLoader.displayImage(
                            attachmentItems[0].attachmentUrl,
                            holder.webThumb,
                            adapter.avatarSize,
                            adapter.avatarSize,
                            R.drawable.icon
                    );
                } else {
                    holder.webThumb.setImageResource(R.drawable.icon);
                }
                holder.webTitle.setText(attachmentItems[0].title);
                holder.webLinkLayout.setOnClickListener(new AttachmentClickListener(
                        attachmentItems, 0, ClassStateAdapter.activity
                ));
            }

            // Same view-count rule as the published row: the sender sees the count minus one when
            // it is positive.
            if (state.getSend_user_id().equals(UserPrefs.getUserId())) {
                holder.receiveNum.setVisibility(View.VISIBLE);
                int num = 0;
                if (state.getReceiveCount() > 0) {
                    num = state.getReceiveCount() - 1;
                } else {
                    num = state.getReceiveCount();
                }
                holder.receiveNum.setText(num + "人浏览");
            } else {
                holder.receiveNum.setVisibility(View.INVISIBLE);
            }
            // Same like-label rules as the published row: capped at "999+个赞", and "点赞" when the
            // like array is null.
            DiggItem[] diggItems = state.getDiggItems();
            if (state.isDigg()) {
                holder.diggNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_msg_digg, 0, 0, 0);
            } else {
                holder.diggNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_msg_undigg, 0, 0, 0);
            }
            if (null != diggItems) {
                String diggNum = "";
                if (diggItems.length > 999) {
                    diggNum = "999+个赞";
                } else {
                    diggNum = diggItems.length + "个赞";
                }
                holder.diggNum.setText(diggNum);
            } else {
                holder.diggNum.setText("点赞");
            }
            if (!state.isDigg()) {
                holder.diggNum.setOnClickListener(actionListener);
            } else {
                holder.diggNum.setOnClickListener(actionListener);
            }
            return holder.view;
        }
    }

    /**
     * Builds the row text so that each link matched by ImageSizeUtils.urlPattern() becomes a link
     * icon followed by the fixed label "网页链接", which carries a LinkSpan to the original address.
     * The plain text between links gets a black ColorClickableSpan that forwards taps to
     * ContentClickListener. plainStart tracks the current output length, which drifts from input
     * indices once a link of a different length is replaced.
     */
    private static Spanned buildContent(String content, final ClassState state, int position) {
        int plainStart = 0;
        // One listener per call is shared by all plain-text spans of this post.
        ContentClickListener contentListener = new ContentClickListener(state, position);
        Spanned spanned;
        // Null or empty content gives an empty Spanned, so no spans are built.
        if (TextUtils.isEmpty(content)) {
            spanned = new SpannableString("");
        } else {
            SpannableStringBuilder spanableInfo = new SpannableStringBuilder();
            // Worked example: for a 10-char text whose only match spans input [3, 8), the first
            // pass appends input [0, 3) with a plain span [0, 3), puts the image at [3, 4) and the
            // label link at [4, 8), and sets plainStart and lastIndex to 8. After the loop, input
            // [8, 10) is appended with a plain span [8, 10).
            Matcher matcher = ImageSizeUtils.urlPattern().matcher(content);
            App app = App.getInstance();
            int lastIndex = 0;
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                String address = content.substring(start, end);
                spanableInfo.append(content.substring(lastIndex, start));
                // The span has to be set after the append, because setSpan needs the range to lie
                // inside the current length. In output terms the range is [plainStart, plainStart + plain length).
                spanableInfo.setSpan(new ColorClickableSpan(contentListener, Color.BLACK), plainStart, plainStart + (start - lastIndex), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                plainStart = plainStart + (start - lastIndex);
                int starLink = spanableInfo.length();
                // The single character only reserves a place for the ImageSpan; its glyph is
                // replaced by the icon.
                spanableInfo.append("a");
                ImageSpan span = new ImageSpan(app, R.drawable.icon_link);
                spanableInfo.setSpan(span, starLink, starLink + 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                String des = "网页链接";
                spanableInfo.append(des);
                // The four label characters sit at [starLink + 1, starLink + 5). The color
                // argument is passed to LinkSpan as given.
                LinkSpan clickStateLink = new LinkSpan(-14636602, address);
                spanableInfo.setSpan(clickStateLink, starLink + 1, starLink + 5, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Adds 1 for the icon placeholder and 4 for the label, so plainStart again equals
                // the output length.
                plainStart = plainStart + 5;
                lastIndex = end;
            }
            // The text after the last link, or the whole text when nothing matched, gets the final
            // plain span. An empty tail gives a zero-length span.
            spanableInfo.append(content.substring(lastIndex, content.length()));
            spanableInfo.setSpan(new ColorClickableSpan(contentListener, Color.BLACK), plainStart, plainStart + (content.length() - lastIndex), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanned = spanableInfo;
        }
        return spanned;
    }

    public static void ignoreState(ClassState state) {
    }

    /**
     * Fills the grid with cells for the attachments. A single image spans contentWidth by
     * imageMaxHeight. A single voice or video is an imageSize square. Several attachments form a
     * three-column grid of imageSize squares. The grid is always cleared first, so a recycled grid
     * holds no old cells; a null or empty array leaves it empty.
     */
    private void bindAttachments(AttachmentItem[] attachmentItems, GridLayout gridLayout) {

        if (gridLayout != null) {
            gridLayout.removeAllViewsInLayout();
            if (attachmentItems != null && attachmentItems.length > 0) {
                if (attachmentItems.length == 1) {
                    AttachmentItem attachmentItem = attachmentItems[0];
                    // 图片
                    if (attachmentItem.msg_type == 1) {
                        // A local filePath wins over the remote URL and is loaded without a
                        // suffix. A remote URL gets imageSuffix. With neither, no cell is added.
                        String imgPath = null;
                        if (!TextUtils.isEmpty(attachmentItem.filePath)) {
                            imgPath = attachmentItem.filePath;
                            ImageView imageView = createImageView(inflater, gridLayout);
                            ImageLoader.displayImage(
                                    imgPath,
                                    imageView,
                                    -1,
                                    imageMaxHeight,
                                    R.drawable.icon_default_img
                            );
                            GridLayout.Spec row = GridLayout.spec(0);
                            GridLayout.Spec col = GridLayout.spec(0);
                            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(row, col);
                            layoutParams.width = contentWidth;
                            layoutParams.height = imageMaxHeight;
                            imageView.setLayoutParams(layoutParams);
                            gridLayout.addView(imageView);
                            imageView.setOnClickListener(
                                    new AttachmentClickListener(attachmentItems, 0, activity)
                            );
                        } else if (!TextUtils.isEmpty(attachmentItem.attachmentUrl)) {
                            // Remote single image: imageSuffix asks for the copy at
                            // imageMaxHeight, and the -1 width passed to the loader leaves width
                            // open.
                            imgPath = attachmentItem.attachmentUrl;
                            ImageView imageView = createImageView(inflater, gridLayout);
                            ImageLoader.displayImage(
                                    imgPath + imageSuffix,
                                    imageView,
                                    -1,
                                    imageMaxHeight,
                                    R.drawable.icon_default_img
                            );
                            GridLayout.Spec row = GridLayout.spec(0);
                            GridLayout.Spec col = GridLayout.spec(0);
                            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(row, col);
                            layoutParams.width = contentWidth;
                            layoutParams.height = imageMaxHeight;
                            imageView.setLayoutParams(layoutParams);
                            gridLayout.addView(imageView);
                            imageView.setOnClickListener(
                                    new AttachmentClickListener(attachmentItems, 0, activity)
                            );
                        }
                    } else {
                        // 语音或者视频
                        View av = createAudioVideoView(
                                inflater,
                                gridLayout,
                                attachmentItem.duration,
                                attachmentItem.msg_type == 2
                        );
                        // msg_type 2 gets the voice icon; any other non-image type gets the video
                        // icon. The click listener is attached both before and after the layout
                        // params are set.
                        av.setOnClickListener(new AttachmentClickListener(attachmentItems, 0, activity));

                        GridLayout.Spec row = GridLayout.spec(0);
                        GridLayout.Spec col = GridLayout.spec(0);
                        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(row, col);
                        // The single audio or video cell uses the grid cell size, not the wide
                        // single-image size.
                        layoutParams.width = imageSize;
                        layoutParams.height = imageSize;
                        av.setLayoutParams(layoutParams);
                        gridLayout.addView(av);
                        av.setOnClickListener(new AttachmentClickListener(attachmentItems, 0, activity));
                    }
                } else {
                    // 多个附件
                    int itemCount = 0;
                    // itemCount advances for every array slot, including null entries and images
                    // with no path, so a skipped entry leaves its cell empty. Each tap target's
                    // index therefore equals its array index in AttachmentClickListener.
                    for (AttachmentItem attachmentItem : attachmentItems) {
                        View view = null;
                        if (attachmentItem != null && attachmentItem.msg_type == 1) {
                            String imgPath = null;
                            if (!TextUtils.isEmpty(attachmentItem.filePath)) {
                                imgPath = attachmentItem.filePath;
                            } else if (!TextUtils.isEmpty(attachmentItem.attachmentUrl)) {
                                // Remote images in the grid get imageUrlSuffix so the server
                                // returns imageSize copies; local files are used as they are.
                                imgPath = attachmentItem.attachmentUrl + imageUrlSuffix;
                            }
                            if (!TextUtils.isEmpty(imgPath)) {
                                ImageView imageView = createImageView(inflater, gridLayout);
                                ImageLoader.displayImage(
                                        imgPath,
                                        imageView,
                                        -1,
                                        imageSize,
                                        R.drawable.icon_default_img
                                );
                                view = imageView;
                            }
                        } else if (attachmentItem != null) {
                            // Any non-image, non-null attachment becomes a voice or video cell; as
                            // in the single case, only msg_type 2 is treated as voice.
                            view = createAudioVideoView(
                                    inflater,
                                    gridLayout,
                                    attachmentItem.duration,
                                    attachmentItem.msg_type == 2
                            );
                        }
                        if (view != null) {
                            // Row-major placement in three columns: item 4 goes to row 1, column 1
                            // and gets both a top and a right margin; item 5 goes to row 1, column
                            // 2 with no right margin, so the row fits contentWidth.
                            int row = itemCount / 3;
                            int col = itemCount % 3;
                            GridLayout.Spec rowSpec = GridLayout.spec(row);
                            GridLayout.Spec colSpec = GridLayout.spec(col);
                            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, colSpec);
                            if (row != 0) {
                                layoutParams.topMargin = spacing;
                            }
                            if (col != 2) {
                                layoutParams.rightMargin = spacing;
                            }
                            layoutParams.width = imageSize;
                            layoutParams.height = imageSize;
                            view.setLayoutParams(layoutParams);
                            gridLayout.addView(view);
                            view.setOnClickListener(new AttachmentClickListener(
                                    attachmentItems, itemCount, activity
                            ));
                        }
                        itemCount++;
                    }
                }
            }
        }
    }

    /**
     * Inflates without attaching (false), so the caller's GridLayout.LayoutParams decide the cell
     * size when it adds the view.
     */
    ImageView createImageView(LayoutInflater inflater, ViewGroup parent) {
        return (ImageView) inflater.inflate(R.layout.state_image_layout, parent, false);
    }

    /**
     * Builds a voice or video tile on its own layout: the icon is chosen by isVoice, and the
     * duration is shown in seconds followed by " S".
     */
    View createSingleAudioVideoView(LayoutInflater inflater, ViewGroup parent, int duration, boolean isVoice) {
        View view = inflater.inflate(
                R.layout.state_single_audio_video_layout, parent, false
        );
        int res = isVoice ? R.drawable.icon_voice : R.drawable.icon_video;
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageResource(res);
        TextView timeText = (TextView) view.findViewById(R.id.time);
        timeText.setText(duration + " S");
        return view;
    }

    /**
     * Grid version of the voice or video tile. It uses the same icon choice and "N S" duration
     * label as the single layout.
     */
    View createAudioVideoView(LayoutInflater inflater, ViewGroup parent, int duration, boolean isVoice) {
        View view = inflater.inflate(
                R.layout.state_audio_video_layout, parent, false
        );
        int res = isVoice ? R.drawable.icon_voice : R.drawable.icon_video;
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageResource(res);
        TextView timeText = (TextView) view.findViewById(R.id.time);
        timeText.setText(duration + " S");
        return view;
    }

    /**
     * Static gate shared by all adapters: a like tap clears it, and while it is false any further
     * like tap returns at once. The code that sets it true again is not in this class.
     */
    public static boolean clickEnabled = true;
    /**
     * The open share menu, or null. dismissShareMenu resets it, so a second showShareMenu closes
     * the first menu.
     */
    private Dialog shareDialog = null;

    /**
     * Inner class, so it reads and writes the adapter's listType, selectedState and shareHelper.
     * One instance serves every tappable control of a row or a share menu, and onClick picks the
     * action from the view id.
     */
    class ActionClickListener implements View.OnClickListener {

        ClassState state;
        BaseActivity activity;

        public ActionClickListener(ClassState state, BaseActivity activity) {
            this.state = state;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {

            int id = v.getId();
            switch (id) {
                // Two ids lead to the same confirm dialog; DeleteConfirmListener gets this
                // listener and so gets the post.
                case R.id.delete:
                case R.id.delete_msg:
                    DialogHelper.createBuilder(activity).setMessage(
                            "确定删除此动态吗？"
                    ).setPositiveButton(R.string.confirm, new DeleteConfirmListener(this))
                            .setNegativeButton(R.string.cancel, null).create().show();
                    break;
                case R.id.receive_num:
                    // A post already marked as received only shows a toast. Otherwise a
                    // non-cancelable progress dialog blocks the screen while ReceiveTask runs with
                    // the mode, message id and class id.
                    if (state.isReceived()) {
                        ActivityNavigator.showToast("您已经确认收到了");
                    } else {
                        Dialog dialog = activity.createProgressDialog(null, null);
                        dialog.setCancelable(false);
                        new ReceiveTask(
                                activity,
                                String.valueOf(listType),
                                state.getMsgId(),
                                state.getClassId(),
                                dialog,
                                new ReceiveCallback(this)
                        ).execute(new Integer[0]);
                    }
                    break;
                case R.id.digg_num:
                    // Only one like request at a time: the first tap clears clickEnabled before
                    // the task starts, and taps made while it is false are dropped.
                    if (clickEnabled) {
                        clickEnabled = false;
                    } else {
                        return;
                    }
                    // The request asks for the opposite of the current liked flag, so one button
                    // both likes and unlikes.
                    boolean digg = !state.isDigg();
                    new DiggTask(
                            activity,
                            String.valueOf(listType),
                            state.getMsgId(),
                            state.getClassId(),
                            null,
                            new DiggCallback(this),
                            digg
                    ).execute(new Integer[0]);
                    break;
                case R.id.comment:
                    // selectedState must be set before showCommentInput, because
                    // ParentStateActivity reads the target post through getSelectedState. Other
                    // activities still get selectedState updated but show no input.
                    selectedState = state;
                    if (activity instanceof ParentStateActivity) {
                        ((ParentStateActivity) activity).showCommentInput();
                    }
                    break;
                case R.id.redirect:
                    showShareMenu(state);
                    break;
                case R.id.share_state_layout:
                    // Only teachers may repost, and only msgType 1 posts produce the publish
                    // screen. The menu is closed in every case.
                    if (App.isTeacher) {
                        if (state.getMsgType() == 1) {
                            AttachmentItem item = new AttachmentItem(state.getShareImageUrl(), state.getShareContent(), state.getShareStateUrl(), 4);
                            ActivityNavigator.openPublishAllStateWithAttachment(ClassStateAdapter.activity, item);
                        }
                    } else {
                        ActivityNavigator.showToast("亲，只有老师才能发言传动态哦！");
                    }
                    dismissShareMenu();
                    break;
                case R.id.share_friend_layout:
                    // Shares to an in-app chat as plain text: the share text, a space, then the
                    // post's share link.
                    ShareItem shareItem = new ShareItem();
                    shareItem.shareType = ShareItem.TYPE_TEXT;
                    shareItem.shareContent = state.getShareContent() + " " + state.getShareStateUrl();
                    ActivityNavigator.shareToNewChat(ClassStateAdapter.activity, shareItem);
                    dismissShareMenu();
                    break;
                case R.id.share_friend_circle_layout:
                    // Each third-party target gets the share text as both title and description,
                    // plus the post link and share image, through the helper made when the menu
                    // opened.
                    shareHelper.shareToMoments(state.getShareContent(), state.getShareContent(), state.getShareStateUrl(), state.getShareImageUrl());
                    dismissShareMenu();
                    break;
                case R.id.share_wechat_layout:
                    shareHelper.shareToWechat(state.getShareContent(), state.getShareContent(), state.getShareStateUrl(), state.getShareImageUrl());
                    dismissShareMenu();
                    break;
                case R.id.share_QQ_zone_layout:
                    shareHelper.shareToQzone(state.getShareContent(), state.getShareContent(), state.getShareStateUrl(), state.getShareImageUrl());
                    dismissShareMenu();
                    break;
                case R.id.share_QQ_friend_layout:
                    shareHelper.shareToQQ(state.getShareContent(), state.getShareContent(), state.getShareStateUrl(), state.getShareImageUrl());
                    dismissShareMenu();
                    break;
                // Cancel only closes the menu.
                case R.id.popwindowCancel:
                    dismissShareMenu();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the attachment at a given index. An image opens the image viewer over every image in
     * the same array, voice plays locally or after a download, video plays from a local file or a
     * URL, and a web link opens the detail web view.
     */
    static class AttachmentClickListener implements View.OnClickListener {

        /**
         * Reused across clicks and cleared at the start of each image tap, so the viewer list
         * never repeats paths from an earlier tap.
         */
        ArrayList<String> paths = new ArrayList<String>();
        AttachmentItem[] items;
        int position;
        BaseActivity activity;

        public AttachmentClickListener(AttachmentItem[] items, int position, BaseActivity activity) {
            this.items = items;
            this.position = position;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // A null array or an index outside the array makes the tap do nothing.
            if (items == null || position < 0 || position >= items.length) {
                return;
            }
            AttachmentItem item = items[position];
            if (item.msg_type == 1) {
                paths.clear();
                String cuPath = null;
                int index = 0;
                // Collects the path of every image in order, preferring the local file to the URL,
                // and records the tapped image's own path. index counts every slot, so it lines up
                // with the position set in bindAttachments.
                for (AttachmentItem attachment : items) {
                    String path = null;
                    if (attachment != null && attachment.msg_type == 1) {
                        if (!TextUtils.isEmpty(attachment.filePath)) {
                            path = attachment.filePath;
                        } else if (!TextUtils.isEmpty(attachment.attachmentUrl)) {
                            path = attachment.attachmentUrl;
                        }
                        if (!TextUtils.isEmpty(path)) {
                            paths.add(path);
                            if (position == index) {
                                cuPath = path;
                            }
                        }
                    }
                    index++;
                }
                // The viewer opens only if the tapped image has a path. Otherwise the tap does
                // nothing, even when other images have paths.
                if (paths.size() > 0 && !TextUtils.isEmpty(cuPath)) {
                    ActivityNavigator.openImageViewer(
                            paths.toArray(new String[paths.size()]),
                            cuPath,
                            activity
                    );
                }
            } else if (item.msg_type == 2) {
                // The tapped cell's duration label is passed on so the play listener or download
                // callback can update it for this cell.
                TextView timeText = (TextView) v.findViewById(R.id.time);
                VoicePlayer player = VoicePlayer.getInstance();
                // A local file plays straight away with a listener bound to this cell; only when
                // there is no local file is the remote URL downloaded first.
                if (!TextUtils.isEmpty(item.filePath)) {
                    player.setListener(new VoicePlayListener(this, timeText, item));
                    player.play(item.filePath, item.duration);
                } else if (!TextUtils.isEmpty(item.attachmentUrl)) {
                    FileDownloader.getInstance().download(
                            item.attachmentUrl,
                            new VoiceDownloadCallback(this, timeText, item)
                    );
                }
            } else if (item.msg_type == 3) {
                if (!TextUtils.isEmpty(item.filePath)) {
                    File file = new File(item.filePath);
                    // A local video plays only if the file exists and is not empty, and it is
                    // passed as a file URI string. A remote URL is handed over as it is.
                    if (file.exists() && file.length() > 0) {
                        ActivityNavigator.playVideo(v.getContext(), Uri.fromFile(file).toString());
                    }
                } else if (!TextUtils.isEmpty(item.attachmentUrl)) {
                    ActivityNavigator.playVideo(v.getContext(), item.attachmentUrl);
                }
            } else if (item.msg_type == 4) {
                ActivityNavigator.openDetailWebViewWithAttachment(activity, item);
            }
        }
    }

    /**
     * Removes the given post off the UI thread, re-runs ClassStateFragment.decorateStates on the
     * shortened list, then refreshes the list on the UI thread in onPostExecute.
     */
    class RemoveStateTask extends AsyncTask<ClassState, Void, Void> {

        @Override
        protected Void doInBackground(ClassState... params) {
            return removeStateInBackground(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            refreshList(aVoid);
        }

        protected Void removeStateInBackground(ClassState[] params) {
            // params[0] is removed by object equality from the adapter's own list, reached through
            // adapterRef.
            ClassStateAdapter.this.adapterRef.states.remove(params[0]);
            ClassStateFragment.decorateStates(ClassStateAdapter.this.adapterRef.states, false);
            return null;
        }

        /**
         * Runs on the UI thread, where notifyDataSetChanged must be called.
         */
        protected void refreshList(Void aVoid) {
            super.onPostExecute(aVoid);
            ClassStateAdapter.this.adapterRef.notifyDataSetChanged();
        }
    }

    private ClassStateAdapter adapterRef = this;


    /**
     * Registered in the constructor for the delete action. It reads the deleted post from the
     * "ClassState" serializable extra.
     */
    public class ClassStateReceiver extends BroadcastReceiver {

        ClassStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again, so intents with any other action are ignored.
            if ("com.yanchuan.im.internal.class_state_delete".equals(intent.getAction())) {
                removeState((ClassState) intent.getSerializableExtra("ClassState"));
            }
        }
    }

    /**
     * Removes every entry whose message id equals the deleted post's id, compared by msgId rather
     * than by object, because the broadcast carries a deserialized copy. It then starts a
     * RefreshThread for this adapter.
     */
    void removeState(ClassState state) {
        for (int i = 0; i < states.size(); i++) {
            // Entries with SType -1 are skipped before getMsgId is read.
            if (states.get(i).getSType() != TYPE_EMPTY_ALT && states.get(i).getMsgId().equals(state.getMsgId())) {
                states.remove(i);
            }
        }
        new RefreshThread(ClassStateAdapter.this).start();
    }

    /**
     * A clickable span that forwards taps to a View.OnClickListener. The plain text of a post can
     * then open the post while staying black.
     */
    static class ColorClickableSpan extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener listener;
        private int color;

        public ColorClickableSpan(View.OnClickListener listener, int color) {
            this.listener = listener;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }

        /**
         * Only sets the color and does not call the ClickableSpan default, so the text gets no
         * underline or link color.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
        }
    }

    /**
     * Builds spanned text off the main thread and shows it only if the TextView still carries the
     * same tag.
     */
    static class TextLoadTask extends AsyncTask<Void, Void, CharSequence> {
        TextView textView;
        String tag;

        public TextLoadTask(TextView textView, String tag) {
            this.textView = textView;
            this.tag = tag;
        }

        @Override
        protected CharSequence doInBackground(Void... params) {
            return loadText(params);
        }

        @Override
        protected void onPostExecute(CharSequence charSequence) {
            showText(charSequence);
        }

        protected CharSequence loadText(Void[] params) {
            return ImageSizeUtils.loadSpannedText(tag);
        }

        protected void showText(CharSequence charSequence) {
            super.onPostExecute(charSequence);
            // The tag check stops a late result from writing into a view that has since been
            // reused for another item. The view's tag must be non-null.
            if (textView.getTag().equals(tag)) {
                textView.setText(charSequence);
            }
        }
    }

    /**
     * Handles messages for the adapter: MSG_REFRESH_VIEW refreshes the list and other message
     * codes are ignored.
     */
    static class StateHandler extends BaseHandler<ClassStateAdapter> {

        public StateHandler(ClassStateAdapter target) {
            super(target);
        }

        @Override
        public void handleMessage(ClassStateAdapter target, Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_VIEW:
                    target.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens a bottom, full-width share sheet for the post. All its buttons share one
     * ActionClickListener for the post, and a new ShareHelper is created so the share cases have a
     * helper bound to the current activity.
     */
    void showShareMenu(ClassState state) {
        // Closes any menu already open, so only one share dialog exists at a time.
        this.dismissShareMenu();
        View view = LayoutInflater.from(activity).inflate(R.layout.share_menu, null);
        int width = DeviceInfo.getScreenWidth(activity);
        shareDialog = new Dialog(activity, R.style.popup_dialog);
        Window win = shareDialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // Width and height are set on the window attributes, and the sheet is anchored to the
        // bottom center.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        win.setAttributes(lp);
        shareDialog.setCanceledOnTouchOutside(true);
        // Must be called before setContentView, because Android rejects feature requests after the
        // content is added.
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        shareDialog.setOnDismissListener(new ShareDialogDismissListener(this));
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.setOnCancelListener(new ShareDialogCancelListener(this));
        if (view != null) {
            ActionClickListener clickListener = new ActionClickListener(state, activity);
            view.findViewById(R.id.share_state_layout).setOnClickListener(clickListener);//转发状态
            view.findViewById(R.id.share_friend_layout).setOnClickListener(clickListener);//转发好友
            view.findViewById(R.id.share_friend_circle_layout).setOnClickListener(clickListener);//转发微信朋友圈
            view.findViewById(R.id.share_wechat_layout).setOnClickListener(clickListener);
            view.findViewById(R.id.share_QQ_zone_layout).setOnClickListener(clickListener);
            view.findViewById(R.id.share_QQ_friend_layout).setOnClickListener(clickListener);
            view.findViewById(R.id.popwindowCancel).setOnClickListener(clickListener);
        }
        // Created before show so it is ready by the time any share button can be tapped.
        shareHelper = new ShareHelper(activity);
        shareDialog.show();
    }

    /**
     * Safe to call when no menu exists. It closes a showing dialog and always drops the reference,
     * so the next showShareMenu starts fresh.
     */
    private void dismissShareMenu() {
        boolean showing = shareDialog != null && shareDialog.isShowing();
        if (showing) {
            shareDialog.dismiss();
        }
        shareDialog = null;
    }
}
