/*
 * Lets the user compose and publish a class status post: text, recipients chosen per class, and
 * attachments (images, one audio or video clip, or a shared web link). onCreate wires the views
 * and then fills the draft from any incoming share intent. Picker and camera results come back
 * through onActivityResult, which either rebuilds the recipient JSON in updateRecipients or adds
 * attachment views. publish validates the draft, wraps the recipients and attachments in an
 * UploadClassStateItem and saves it on a background task. That task then starts the upload and
 * closes the screen.
 */
package com.evlerix.im.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.base.StateCache;
import com.evlerix.im.repository.ClassMemberRepository;
import com.evlerix.im.model.AttachmentItem;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.ShareItem;
import com.evlerix.im.model.UploadClassStateItem;
import com.evlerix.im.model.User;
import com.evlerix.im.record.audiorecord.AudioRecordLauncher;
import com.evlerix.im.record.videorecord.VideoRecordLauncher;
import com.evlerix.im.sdk.base.CacheManager;
import com.evlerix.im.sdk.image.ImageType;
import com.evlerix.im.sdk.util.ChatIdCodec;
import com.evlerix.im.sdk.util.DialogHelper;
import com.evlerix.im.sdk.util.FileCopier;
import com.evlerix.im.sdk.util.FileUtil;
import com.evlerix.im.sdk.util.GalleryUtil;
import com.evlerix.im.sdk.util.ImageLoader;
import com.evlerix.im.sdk.util.NetworkUtil;
import com.evlerix.im.task.ClassStateUploader;
import com.evlerix.im.task.TaskExecutor;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.UserPrefs;
import com.evlerix.im.view.IMPublishImageView;
import com.evlerix.im.view.WrapLineLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishAllStateActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window setup runs before setContentView so that window settings are in place before the
        // layout is inflated.
        setupWindow();
        setContentView(R.layout.publish_all_class_state);

        // initViews calls updateRecipients, but selectedClasses starts empty, so no chip is built
        // yet; the chip text size and colour read below are first needed after a picker result.
        initViews();

        textSize = getResources().getDimensionPixelSize(R.dimen.text_size_14sp);
        textColor = getResources().getColor(R.color.white);
        imageSize = getResources().getDimensionPixelSize(R.dimen.size_50dp);

        // Runs after initViews because it writes into contentEdit and adds attachment views to
        // imageContainer, both of which initViews looks up.
        handleShareIntent();

        ActivityNavigator.prepare();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera output path across activity recreation, since the camera app can run
        // while this activity is destroyed and request 100 needs the path when the result arrives.
        outState.putString("imagePath", imagePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imagePath = savedInstanceState.getString("imagePath");
    }

    private void initViews() {
        // The title is the publish label plus a fixed suffix, and the right-hand button reuses the
        // same publish label.
        String title = getResources().getString(R.string.publish_class_state) + "动态";
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(title);
        ((TextView) findViewById(R.id.subtitle)).setText(R.string.tab_state);

        Button publishButton = (Button) findViewById(R.id.btn_right);
        publishButton.setText(R.string.publish_class_state);
        publishButton.setVisibility(View.VISIBLE);
        publishButton.setOnClickListener(this);

        attachmentTip = findViewById(R.id.add_attachment_tip);
        emptyView = findViewById(R.id.send_to_detail_empty);
        // The empty placeholder and the indicator both open the recipient picker (see onClick).
        emptyView.setOnClickListener(this);

        findViewById(R.id.tag).setOnClickListener(this);
        findViewById(R.id.notice).setOnClickListener(this);
        findViewById(R.id.homework).setOnClickListener(this);
        findViewById(R.id.food).setOnClickListener(this);

        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.btn_publish_image).setOnClickListener(this);
        findViewById(R.id.send_to_detail_empty).setOnClickListener(this);

        contentEdit = (EditText) findViewById(R.id.search_edit_view);
        imageContainer = (LinearLayout) findViewById(R.id.user_album);
        inflater = LayoutInflater.from(this);

        findViewById(R.id.indicator).setOnClickListener(this);
        targetLayout = (WrapLineLayout) findViewById(R.id.send_to_detail);

        menuBar = (LinearLayout) findViewById(R.id.menu_bar);
        photoButton = (ImageView) findViewById(R.id.btn_publish_photo);
        cameraButton = (ImageView) findViewById(R.id.btn_publish_camera);
        voiceButton = (ImageView) findViewById(R.id.btn_publish_voice);
        videoButton = (ImageView) findViewById(R.id.btn_publish_video);

        photoButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        updateRecipients();

    }

    /**
     * Rebuilds both the recipient chips and the recipients JSON from selectedClasses and
     * selectedUserMap. Each class yields at most one JSON object, whose type is 1 for the whole
     * class, 3 for all parents, 2 for all teachers and 0 for an explicit user list. With types 2
     * and 3, to_user carries the other role's picked users. publish reads recipients, so this must
     * run after every selection change.
     */
    private void updateRecipients() {
        targetLayout.removeAllViewsInLayout();

        // Starts a fresh array so a new selection replaces the old one rather than adding to it;
        // publish rejects an empty array.
        this.recipients = new JSONArray();
        if (selectedClasses.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        for (IMClass imClass : selectedClasses) {
            String classId = imClass.getClassId();
            String classname = "";
            ArrayList<User> users = selectedUserMap.get(classId);
            // A whole-class selection needs no user list: only class_id and type 1 are sent, and
            // the chip reads as the class name plus the "all" suffix.
            if (imClass.isSelectAll() && !imClass.isSelectAllFalse()) {
                classname = imClass.getClassName() + "全部";

                JSONObject obj = new JSONObject();
                try {
                    obj.put("class_id", classId);
                    obj.put("type", 1);
                    recipients.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                JSONObject obj = new JSONObject();
                // With two or more picked users, each role is checked against the class roster to
                // see whether every member of it was picked. If no user was picked, classname
                // stays empty and neither a JSON entry nor a chip is produced.
                if (users.size() > 1) {
                    //是否全选了parent
                    ArrayList<User> parentsInClass = ClassMemberRepository.getParentsOfClass(imClass.getClassId());
                    ArrayList<User> teachersInClass = ClassMemberRepository.getTeachersOfClass(imClass.getClassId());
                    ArrayList<User> parentsSelected = new ArrayList<User>();
                    ArrayList<User> teacherSelected = new ArrayList<User>();
                    ArrayList<User> parentsMatched = new ArrayList<User>();
                    ArrayList<User> teacherMatched = new ArrayList<User>();
                    // Users are split by role id: 0 goes to the parent list, and any other value
                    // goes to the teacher list.
                    for (User user : users) {
                        // role 0 is a parent
                        if (user.getRoleId() == 0) {
                            parentsSelected.add(user);
                        } else {
                            teacherSelected.add(user);
                        }
                    }
                    // Only picked users whose id appears in the roster are kept, and the roster's
                    // own objects are stored so the contains checks below compare against the same
                    // instances.
                    for (User userSelected : parentsSelected) {
                        for (User userInClass : parentsInClass) {
                            if (userInClass.getUserId().equals(userSelected.getUserId())) {
                                parentsMatched.add(userInClass);
                                break;
                            }
                        }
                    }
                    for (User userSelected : teacherSelected) {
                        for (User userInClass : teachersInClass) {
                            if (userInClass.getUserId().equals(userSelected.getUserId())) {
                                teacherMatched.add(userInClass);
                                break;
                            }
                        }
                    }
                    boolean isAllParentSelected = true;
                    boolean isAllTeacherSelected = true;
                    boolean isNeedParent = true;
                    boolean isNeedTeacher = true;
                    // For each role, "all selected" stays true only if every roster member of that
                    // role was matched. The need flags record whether that role was picked at all.
                    if (parentsSelected.size() > 0) {
                        isNeedParent = true;
                        for (User user : parentsInClass) {
                            if (!parentsMatched.contains(user)) {
                                //说明有一个没有选择，所以不是全选了
                                isAllParentSelected = false;
                                break;
                            }
                        }
                    } else {
                        isNeedParent = false;
                    }
                    if (teacherSelected.size() > 0) {
                        isNeedTeacher = true;
                        for (User user : teachersInClass) {
                            if (!teacherMatched.contains(user)) {
                                //说明有一个没有选择，所以不是全选了
                                isAllTeacherSelected = false;
                                break;
                            }
                        }
                    } else {
                        isNeedTeacher = false;
                    }

                    // All parents wins over all teachers. For example, 3 roster parents all picked
                    // plus 1 teacher gives type 3 with to_user holding that teacher's id, and a
                    // chip of the class name, the all-parents suffix, then "1" and the teacher
                    // count suffix.
                    if (isNeedParent && isAllParentSelected) {
                        //如果是全选的parent
                        classname = imClass.getClassName() + "全部家长";
                        try {
                            obj.put("class_id", classId);
                            obj.put("type", 3);
                            if (isNeedTeacher) {
                                classname = imClass.getClassName() + "全部家长" + teacherSelected.size() + "个老师";
                                JSONArray teachers = new JSONArray();
                                for (User user : teacherSelected) {

                                    teachers.put(user.getUserId());

                                }

                                obj.put("to_user", teachers);
                            }

                            recipients.put(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (isNeedTeacher && isAllTeacherSelected) {
                        //如果是全选的老师
                        classname = imClass.getClassName() + "全部老师";
                        try {
                            obj.put("class_id", classId);
                            obj.put("type", 2);
                            if (isNeedParent) {
                                classname = imClass.getClassName() + "全部老师" + parentsSelected.size() + "个家长";

                                JSONArray parents = new JSONArray();
                                for (User user : parentsSelected) {
                                    parents.put(user.getUserId());
                                }
                                obj.put("to_user", parents);
                            }

                            recipients.put(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Neither role is fully covered, so every picked user id is listed under
                        // type 0, and the chip shows the class name and the head count.
                        classname = imClass.getClassName() + users.size() + "人";
                        try {
                            obj.put("class_id", classId);
                            obj.put("type", 0);
                            JSONArray ids = new JSONArray();
                            for (User user : users) {

                                ids.put(user.getUserId());

                            }

                            obj.put("to_user", ids);
                            recipients.put(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else if (users.size() == 1) {
                    classname = users.get(0).getShowName();
                    try {
                        obj.put("class_id", classId);
                        obj.put("type", 0);
                        JSONArray ids = new JSONArray();
                        for (User user : users) {

                            ids.put(user.getUserId());

                        }
                        obj.put("to_user", ids);
                        recipients.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The chip is tagged with classId so its click listener can tell which class it stands
            // for.
            if (!TextUtils.isEmpty(classname)) {
                addTargetChip(classId, classname);
            }
        }
    }

    /**
     * Maps the incoming share onto the draft. Text and spannable text fill the editor, images
     * become local or chat attachments, and a web link becomes the sole link attachment. With no
     * share item, a web link may still arrive as the AttachmentItem extra.
     */
    private void handleShareIntent() {
        ShareItem item = getShareItem(getIntent());
        if (item != null) {
            if (item.shareType == ShareItem.TYPE_TEXT) {
                contentEdit.setText((String) item.shareContent);
            } else if (item.shareType == ShareItem.TYPE_CHAT_IMAGE) {
                addChatImage((String) item.shareContent);
            } else if (item.shareType == ShareItem.TYPE_LOCAL_IMAGE) {
                Uri uri = (Uri) item.shareContent;
                // A Uri that cannot be turned into a file path is skipped rather than added as an
                // image.
                String imagePath = DialogHelper.getPathFromUri(uri);
                if (!TextUtils.isEmpty(imagePath)) {
                    addLocalImage(imagePath);
                }
                if (!TextUtils.isEmpty(item.shareTitle)) {
                    contentEdit.setText(item.shareTitle);
                }
            } else if (item.shareType == ShareItem.TYPE_WEB_LINK) {
                webLinkAttachment = new AttachmentItem("", item.shareTitle, item.shareLink, 4);
                refreshWebLinkView();
            } else if (item.shareType == ShareItem.TYPE_MULTIPLE_IMAGE) {
                ArrayList<Object> objects = (ArrayList<Object>) item.shareContent;
                View imageButton = findViewById(R.id.btn_publish_image);

                // Each image is added only while the add-image button is still visible.
                // updateAttachmentState hides it at PicturePickActivity.MAX_COUNT, so extra shared
                // images are dropped.
                for (int i = 0; i < objects.size(); i++) {
                    if (imageButton.getVisibility() == View.VISIBLE) {
                        Object obj = objects.get(i);
                        if (obj instanceof Uri) {
                            Uri uri = (Uri) obj;
                            String imagePath = DialogHelper.getPathFromUri(uri);
                            if (!TextUtils.isEmpty(imagePath)) {
                                addLocalImage(imagePath);
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(item.shareTitle)) {
                    contentEdit.setText(item.shareTitle);
                }

            } else if (item.shareType == ShareItem.TYPE_SPANNABLE_STRING) {
                SpannableString spannableString = (SpannableString) item.shareContent;
                contentEdit.setText(spannableString);
            }
        } else {
            // try to get weblink attachment from caller
            webLinkAttachment = (AttachmentItem) getIntent().getSerializableExtra("AttachmentItem");
            refreshWebLinkView();
        }
    }

    /**
     * Showing a link preview hides the attachment tip and the image strip, so a link post shows no
     * other attachments; publish likewise replaces the attachment list with the link alone.
     */
    private void refreshWebLinkView() {
        if (webLinkAttachment != null) {
            findViewById(R.id.web_link_layout).setVisibility(View.VISIBLE);
            attachmentTip.setVisibility(View.GONE);
            findViewById(R.id.user_album).setVisibility(View.GONE);
            ImageView thumbView = (ImageView) findViewById(R.id.web_thumb);
            TextView titleView = (TextView) findViewById(R.id.web_title);
            if (!TextUtils.isEmpty(webLinkAttachment.attachmentUrl)) {
                int size = getResources().getDimensionPixelSize(R.dimen.size_52dp);
                // An empty thumbnail URL falls back to the app icon instead of starting a load.
                ImageLoader.load(webLinkAttachment.attachmentUrl,
                        thumbView, size, size, R.drawable.icon);
            } else {
                thumbView.setImageResource(R.drawable.icon);
            }
            titleView.setText(webLinkAttachment.title);
        }
    }

    /**
     * Builds one single-line recipient chip. Its width is capped at 16 × textSize (e.g. 672 px
     * when textSize is 42 px), and longer names are ellipsized at the end.
     */
    private void addTargetChip(String classId, String displayName) {
        TextView targetView = new TextView(this);
        targetView.setTag(classId);
        targetView.setMaxWidth(16 * textSize);
        targetView.setSingleLine();
        targetView.setEllipsize(TextUtils.TruncateAt.END);
        targetView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        targetView.setTextColor(textColor);
        targetView.setBackgroundResource(R.drawable.bg_publish_item);
        targetView.setText(displayName);
        targetView.setOnClickListener(new PublishStateTagClickListener(this, targetView));
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        targetLayout.addView(targetView, lp);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.send_to_detail_empty:
            case R.id.indicator:
                ActivityNavigator.openPublishStatePickUsersType(PublishAllStateActivity.this, selectedClasses, selectedUserMap, null);
                break;
            case R.id.btn_right:
                publish();
                break;
            case R.id.tag: {
                // Inserts " ## " at the cursor and puts the cursor between the two hash marks. For
                // example, at pos 5 the characters land at 5–8, and selection pos + 2 = 7 falls
                // between the marks at 6 and 7.
                int pos = contentEdit.getSelectionEnd();
                Editable editable = contentEdit.getEditableText();
                if (editable != null) {
                    editable.insert(pos, " ## ");
                    contentEdit.setSelection(pos + 2);
                    NetworkUtil.showSoftInput(contentEdit);
                }
            }
            break;
            case R.id.notice: {
                int pos = contentEdit.getSelectionEnd();
                Editable editable = contentEdit.getEditableText();
                if (editable != null) {
                    editable.insert(pos, " #通知# ");
                }
            }
            break;
            case R.id.homework: {
                int pos = contentEdit.getSelectionEnd();
                Editable editable = contentEdit.getEditableText();
                if (editable != null) {
                    editable.insert(pos, " #作业# ");
                }
            }
            break;
            case R.id.food: {
                // Picks a meal tag by local hour: 6–8, 9–10, 11–12, 13–15 and 16–19 each get their
                // own tag. Any other hour, such as 22 or 5, gets the last, generic tag. For
                // example, at 10:30 hour is 10, which gives the second tag.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                int hour = calendar.get(Calendar.HOUR_OF_DAY);

                int pos = contentEdit.getSelectionEnd();
                Editable editable = contentEdit.getEditableText();
                if (editable != null) {
                    if (hour >= 6 && hour < 9) {
                        editable.insert(pos, " #今日早餐# ");
                    } else if (hour >= 9 && hour < 11) {
                        editable.insert(pos, " #上午加餐# ");
                    } else if (hour >= 11 && hour < 13) {
                        editable.insert(pos, " #今日午餐# ");
                    } else if (hour >= 13 && hour < 16) {
                        editable.insert(pos, " #下午点心# ");
                    } else if (hour >= 16 && hour < 20) {
                        editable.insert(pos, " #今日晚餐# ");
                    } else {
                        editable.insert(pos, " #今日餐食# ");
                    }
                }
            }
            break;
            case R.id.btn_publish_image:
                // Opens the attachment menu and hides the keyboard so the menu is not covered;
                // each menu action below closes the menu again.
                menuBar.setVisibility(View.VISIBLE);
                NetworkUtil.hideSoftInput(this);
                break;
            case R.id.btn_publish_photo:
                // The current attachment count is passed so the picker can limit how many more
                // images may be chosen.
                ActivityNavigator.openPicturePick(this, attachments.size());
                menuBar.setVisibility(View.GONE);
                break;
            case R.id.btn_publish_camera:
                takePhoto();
                menuBar.setVisibility(View.GONE);
                break;
            case R.id.btn_publish_voice:
                AudioRecordLauncher.start(this, new PublishVoiceRecordCallback(this));
                menuBar.setVisibility(View.GONE);
                break;
            case R.id.btn_publish_video:
                VideoRecordLauncher.start(this, new PublishVideoRecordCallback(this));
                menuBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: recipients first, then non-blank text. An attachment alone does not
     * make a post valid.
     */
    private void publish() {
        // collect content
        String content = contentEdit.getText().toString();

        // check recipients
        if (recipients.length() == 0) {
            ActivityNavigator.showToast("请点击加号，选择联系人");
            return;
        }

        // check content
        if (TextUtils.isEmpty(content.trim())) {
            ActivityNavigator.showToast("通知内容不能为空");
            return;
        }

        // get message type from the first attachment
        int msgType = 1;
        // The message type follows the post's attachments: 4 for a web link, which also replaces
        // the attachment list; otherwise the first attachment's type; and 1 when there is none.
        if (webLinkAttachment != null) {
            msgType = 4;
            attachments.clear();
            attachments.add(webLinkAttachment);
        } else if (attachments.size() > 0) {
            msgType = attachments.get(0).msg_type;
        }
        // create class state
        uploadItem = new UploadClassStateItem(content, recipients.toString(), msgType);
        uploadItem.addAttachmentList(attachments);
        // upload class state
        DialogHelper.execute(new UploadTask(uploadItem), new Void[0]);

        // The offline notice is only a message; the save and upload start run either way.
        if (!NetworkUtil.isNetworkAvailable()) {
            // tell user the state will be normally published as soon as the network resumes
            ActivityNavigator.showToast("已保存为草稿, 联网后将自动发布");
        }
    }

    /**
     * Saves the item on a worker thread and stores the returned id on it. Back on the main thread
     * it hands the item to the uploader with type 2, broadcasts that publishing finished, and
     * closes this screen.
     */
    class UploadTask extends AsyncTask<Void, Void, Void> {
        UploadClassStateItem item;

        public UploadTask(UploadClassStateItem item) {
            this.item = item;
        }

        @Override
        protected Void doInBackground(Void... params) {
            item.setId(ClassStateUploader.save(item));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ActivityNavigator.startUploadClassStateWithType(item, 2);
            ActivityNavigator.broadcastPublishActivityFinish();
            finish();
        }
    }

    /**
     * Shows a toast when no camera app can handle the capture intent. Otherwise it names the
     * output file from the current time (e.g. 20240101_093000.jpg in the image cache directory)
     * and keeps that path in imagePath for request 100.
     */
    private void takePhoto() {
        Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takeIntent.resolveActivity(getPackageManager()) == null) {
            ActivityNavigator.showToast("没有照相机");
        } else {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            imagePath = StateCache.getImageDirectory() + timeStamp + ".jpg";
            File imageFile = new File(imagePath);
            takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            startActivityForResult(takeIntent, 100);
        }
    }

    private void pickImage() {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(pickIntent, null), 101);
    }

    /**
     * Any result other than RESULT_OK, including a cancel, is ignored. Request 100 is the camera,
     * 101 the system picker, 106 the recipient picker (extras SelectedClass and
     * SelectedClassUserMap), and 107 the multi-image picker (PicturePickActivity.EXTRA_PATHS).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handle result
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 100: {
                addLocalImage(imagePath);
                // The captured file is also added to the system gallery; imagePath is then cleared
                // so a later result cannot reuse it.
                GalleryUtil.addToGallery(this, Uri.fromFile(new File(imagePath)));
                imagePath = null;
            }
            break;
            case 101: {
                if (data != null && data.getData() != null) {
                    imagePath = DialogHelper.getPathFromUri(data.getData());
                    if (imagePath != null) {
                        addLocalImage(imagePath);
                        imagePath = null;
                    }
                }
            }
            break;
            case 106: {
                selectedClasses.clear();
                selectedUserMap.clear();

                // The returned list and map replace the selection, and updateRecipients then
                // rebuilds the chips and the JSON from them.
                selectedClasses = (ArrayList<IMClass>) data.getSerializableExtra("SelectedClass");
                selectedUserMap = (HashMap<String, ArrayList<User>>) data.getSerializableExtra("SelectedClassUserMap");
                updateRecipients();
            }
            break;
            case 107:
                String[] imagePaths = data.getStringArrayExtra(PicturePickActivity.EXTRA_PATHS);
                if (imagePaths != null) {
                    for (String path : imagePaths) {
                        addLocalImage(path);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adds an image that already has a server URL, so it is marked as uploaded and no upload task
     * is started. The view is tagged with the URL so its remove listener can find the item.
     */
    public void addChatImage(String url) {
        IMPublishImageView imageLayout = (IMPublishImageView) inflater.inflate(R.layout.im_publish_image_layout, null);
        if (imageLayout != null) {
            //增加删除按钮的监听事件
            imageLayout.findViewById(R.id.remove).setOnClickListener(new ChatImageRemoveListener(this, imageLayout));
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            imageLayout.setTag(url);
            AttachmentItem item = new AttachmentItem("", "", url, 0, 1);
            item.isUploadSuccess = true;
            attachments.add(item);
            ImageLoader.load(url, imageView, imageSize, imageSize, R.drawable.icon_default_img);
            updateAttachmentState(1);
            //添加图片视图
            int size = getResources().getDimensionPixelSize(R.dimen.size_52dp);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Inserting at childCount - 1 keeps the container's last child in last place, so new
            // attachments go in front of it.
            imageContainer.addView(imageLayout, imageContainer.getChildCount() - 1, params);
        }
    }

    /**
     * Adds a file from the device. A random server name is hashed from the user id, the time and a
     * random number; it is used as the view tag and as the item's key. The remote URL is built
     * from it before the upload, and LocalImageUploadTask sends the file in the background.
     */
    public void addLocalImage(String path) {
        IMPublishImageView imageLayout = (IMPublishImageView) inflater.inflate(R.layout.im_publish_image_layout, null);
        if (imageLayout != null) {
            //增加删除按钮的监听事件
            imageLayout.findViewById(R.id.remove).setOnClickListener(new LocalImageRemoveListener(this, imageLayout));
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            String serverName = ChatIdCodec.hash(UserPrefs.getUserId() + System.currentTimeMillis() + Math.random());
            String ossUrl = "http://img.cdn.example/" + serverName;
            imageLayout.setTag(serverName);
            AttachmentItem item = new AttachmentItem(serverName, path, ossUrl, 0, 1);
            attachments.add(item);
            TaskExecutor.getInstance().execute(new LocalImageUploadTask(this, path, item, imageLayout, imageView));
            updateAttachmentState(1);
            //添加图片视图
            int size = getResources().getDimensionPixelSize(R.dimen.size_52dp);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            imageContainer.addView(imageLayout, imageContainer.getChildCount() - 1, params);
        }
    }

    /**
     * Prepares a local image for upload. A GIF file is copied unchanged into the cache entry for
     * its URL. Any other type is decoded with the 1536000 limit and re-saved in its detected
     * format. filePath is then pointed at the cache copy, so later steps read that file.
     */
    void compressAttachment(AttachmentItem item) {
        File file = new File(item.filePath);
        ImageType type = ImageType.fromHeader(FileUtil.readHeader(file));
        String cachePath = CacheManager.getInstance().getFilePath(item.attachmentUrl);
        if (type == ImageType.GIF) {
            FileCopier.copy(file, new File(cachePath));
        } else {
            Bitmap bitmap = ImageLoader.decodeFile(file.getPath(), 1536000);
            CacheManager.saveBitmap(new File(cachePath), bitmap, type);
            if (bitmap != null) {
                // The decoded bitmap is recycled once written, since it is no longer used; a
                // failed decode yields null and is not recycled.
                bitmap.recycle();
            }
        }
        item.filePath = cachePath;
    }

    /**
     * Adds one voice clip (msgType 2) or video clip (any other type) with its duration label, e.g.
     * "15 S". The view is tagged with attachmentUrl so AudioVideoRemoveListener can remove the
     * matching item.
     */
    final void addAudioVideo(String path, String attachmentUrl, String previewUrl, String title,
                             int duration, int msgType) {
        // create audio/video view;
        View audioVideoView = inflater.inflate(R.layout.im_publish_audio_video_layout,
                imageContainer, false);
        ImageView audioVideoImageView = (ImageView) audioVideoView.findViewById(R.id.icon);
        TextView videoDurationTextView = (TextView) audioVideoView.findViewById(R.id.time);
        int icon = msgType == 2
                ? R.drawable.icon_voice
                : R.drawable.icon_video;
        audioVideoImageView.setImageResource(icon);
        videoDurationTextView.setText(duration + " S");
        // tag audio/video view
        audioVideoView.setTag(attachmentUrl);
        // add remove button listener
        audioVideoView.findViewById(R.id.remove).setOnClickListener(new AudioVideoRemoveListener(this, audioVideoView));
        // add audio/video view to viewgroup
        attachments.add(new AttachmentItem(attachmentUrl, path, previewUrl, duration, msgType));
        updateAttachmentState(msgType);
        int size = getResources().getDimensionPixelSize(R.dimen.size_52dp);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        imageContainer.addView(audioVideoView, imageContainer.getChildCount() - 1, params);
    }

    /**
     * Keeps the attachment kinds exclusive. Any image disables voice and video, and images may
     * grow up to PicturePickActivity.MAX_COUNT. A voice or video clip hides the add button at
     * once, so at most one clip is added. The tip shows only while the list is empty.
     */
    private void updateAttachmentState(int msgType) {
        if (msgType == 1) {
            voiceButton.setEnabled(false);
            videoButton.setEnabled(false);
            if (attachments.size() == PicturePickActivity.MAX_COUNT) {
                findViewById(R.id.btn_publish_image).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.btn_publish_image).setVisibility(View.GONE);
        }

        if (attachments.size() > 0) {
            attachmentTip.setVisibility(View.GONE);
        } else {
            attachmentTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shuts down TaskExecutor when the screen is destroyed, so no more tasks are run through
        // it after that.
        TaskExecutor.shutdown();
    }

    @Override
    public void onBackPressed() {
        // Leaving resets IMPublishImageView and hides the keyboard before finishing; the slide-out
        // animation is applied after finish.
        IMPublishImageView.reset();
        NetworkUtil.hideSoftInput(this);
        finish();

        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }

    private UploadClassStateItem uploadItem;
    /**
     * Rebuilt by updateRecipients after each selection change and serialized as a string into the
     * upload item by publish.
     */
    private JSONArray recipients;

    LinearLayout imageContainer;
    // selected classes, and the selected users of each class keyed by class id
    ArrayList<IMClass> selectedClasses = new ArrayList<IMClass>();
    HashMap<String, ArrayList<User>> selectedUserMap = new HashMap<String, ArrayList<User>>();
    private EditText contentEdit;
    private LayoutInflater inflater;
    private LinearLayout menuBar;
    ImageView photoButton, cameraButton, voiceButton, videoButton;
    private int textSize;
    private int textColor;
    // image's height or width
    int imageSize;
    // image path, used when take photo
    String imagePath;
    // added image, audio, video attachments
    ArrayList<AttachmentItem> attachments = new ArrayList<AttachmentItem>(9);
    // web link attachment
    private AttachmentItem webLinkAttachment;
    private WrapLineLayout targetLayout;
    /**
     * attachmentTip is shown only while there are no attachments; emptyView is shown only while no
     * class is selected, and tapping it opens the recipient picker.
     */
    View attachmentTip, emptyView;

}
