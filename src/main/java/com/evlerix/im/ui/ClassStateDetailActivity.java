/*
 * Shows one class post in full and lets the user react to it. onCreate copies the passed
 * ClassState, initViews looks up the views and attaches listeners, and bindData fills the header,
 * counts and attachment grid from that copy. LoadDetailTask then fetches the digg and receipt
 * lists in the background, and its onPostExecute redraws the name lines and broadcasts the result.
 * StateActionListener handles delete, digg, receipt and list-screen taps. AttachmentClickListener
 * opens images, audio, video or web links. The activity and both listeners share classState,
 * detailData, diggCount, the receipt lists and the static diggEnabled flag.
 */
package com.evlerix.im.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.api.ClassApi;
import com.evlerix.im.repository.ClassMemberRepository;
import com.evlerix.im.manager.AudioPlayer;
import com.evlerix.im.manager.ClassDataManager;
import com.evlerix.im.model.AttachmentItem;
import com.evlerix.im.model.ClassState;
import com.evlerix.im.model.DiggAndReceiveItems;
import com.evlerix.im.model.DiggItem;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.User;
import com.evlerix.im.sdk.util.DeviceInfo;
import com.evlerix.im.sdk.util.DialogHelper;
import com.evlerix.im.sdk.util.ImageLoader;
import com.evlerix.im.task.ClassStateDiggTask;
import com.evlerix.im.task.ClassStateReceiveTask;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.ImageSizeUtils;
import com.evlerix.im.util.TimeUtil;
import com.evlerix.im.util.UserPrefs;
import com.evlerix.im.download.FileDownloader;

import java.io.File;
import java.util.ArrayList;

public class ClassStateDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageView userAvatar;
	private TextView nameText;
	private TextView labelText;
	private TextView atPersonText;
	private TextView contentText;
	private TextView timeText;
	private TextView diggNumText;
	private TextView diggNumNullText;
	private TextView receiveNumText;
	private LinearLayout webLinkLayout;
	private ImageView webThumb;
	private TextView webTitle;
	private GridLayout mediaGrid;
	private ImageView deleteIcon;
	private View backLayout;
	private ImageView rightIcon;
	private TextView titleText;
	private View diggestLayout;
	private View receiveLayout;
	ImageView diggestIcon;
	ClassState classState;
	private ImageView browseIcon;
	private TextView receiveDetailText;
	private TextView diggDetailText;
	/**
	 * Starts as the length of the post's own digg array in onCreate and is replaced by the fetched
	 * list length in onPostExecute; showDiggNames prints this field rather than its argument's
	 * length, and the diggest_layout tap opens the list only while it is above zero.
	 */
	int diggCount = 0;
	String currentUserId;
	private StateActionListener clickListener;
	DiggAndReceiveItems detailData;
	private TextView subjectText;
	/**
	 * Indexed by the value IMClass.getConfigClassStateBorder returns, so only 0 to 7 are valid
	 * indexes; the chosen color tints both the class label and the at-person line.
	 */
	private int[] colorIds = {R.color.color_e34c4c, R.color.color_f18e2c, R.color.color_cdcd1a,
			R.color.color_84cc3b, R.color.color_03ad58, R.color.color_5578e1, R.color.color_a05be5,
			R.color.color_de3fb6};
	private ImageView arrowIcon;
	DiggItem[] receiveItems;
	DiggItem[] unReceiveItems;
	/**
	 * Recreated in every onResume, and the receive_layout tap appends to them before opening the
	 * receipt screen, so they only hold items added since the screen last resumed.
	 */
	ArrayList<DiggItem> receivedList = new ArrayList<DiggItem>();
	ArrayList<DiggItem> unreceivedList = new ArrayList<DiggItem>();
	/**
	 * Static, so it is shared by every instance of this screen in the process; it is cleared when
	 * a digg request starts, and taps on the digg icon are ignored until it is true again.
	 */
	public static boolean diggEnabled = true;
	public static int sendTypeCounter = 0;
	/**
	 * Set to 3 in onCreate and passed as the string "3" to both the digg task and the receipt
	 * task.
	 */
	int sendType;
	private StringBuilder diggNamesBuilder;
	private StringBuilder receiveNamesBuilder;
	private StringBuilder receiveBuilder;
	private StringBuilder unusedBuilder;
	private LayoutInflater layoutInflater;
	private AttachmentItem[] attachments;
	private int mediaSpacing;
	private int gridWidth;
	private int thumbSize;
	private String thumbSuffix;
	private int imageSize;
	private String imageSuffix;
	int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classstate_detail);
		layoutInflater = LayoutInflater.from(this);
		// The caller must pass a "classState" extra; the lines below dereference it without a null
		// check. The screen works on its own copy, as one that crossed processes: the list's row
		// follows through the class_state_change broadcast, which flips it.
		Parcel parcel = Parcel.obtain();
		// Writing the extra to a Parcel and reading it back from position 0 runs it through Java
		// serialization, so classState is a separate object graph from the one held by the intent.
		parcel.writeSerializable(getIntent().getSerializableExtra("classState"));
		parcel.setDataPosition(0);
		classState = (ClassState) parcel.readSerializable();
		parcel.recycle();
		position = getIntent().getIntExtra("position", 0);
		currentUserId = UserPrefs.getUserId();
		// May be null; bindData and showAttachments both check for null and for an empty array
		// before using it.
		attachments = classState.getAttachments();
		// The 250dp size is the height of a lone image in the grid, and its suffix is added to
		// that image's remote URL.
		imageSize = getResources().getDimensionPixelSize(R.dimen.size_250dp);
		imageSuffix = ImageSizeUtils.getImageSuffix(imageSize);
		// Must exist before initViews runs, because initViews registers this listener on the digg,
		// receipt and delete views.
		clickListener = new StateActionListener(this);
		sendType = 3;
		// initViews has to run first, since bindData writes into the views it finds.
		initViews();
		bindData();
		if (classState.getDiggItems() != null) {
			diggCount = classState.getDiggItems().length;
		}
		// onResume runs right after onCreate and also starts a fetch while detailData is still
		// null, so two LoadDetailTask fetches can be running when the screen first opens.
		new LoadDetailTask().execute();
	}

	private void initViews() {
		View banner = findViewById(R.id.banner);
		backLayout = banner.findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		titleText = (TextView) banner.findViewById(R.id.title);
		rightIcon = (ImageView) banner.findViewById(R.id.icon_right);
		userAvatar = (ImageView) findViewById(R.id.user_avatar);
		nameText = (TextView) findViewById(R.id.name);
		labelText = (TextView) findViewById(R.id.label);
		atPersonText = (TextView) findViewById(R.id.at_person);
		contentText = (TextView) findViewById(R.id.content);
		timeText = (TextView) findViewById(R.id.time); // 时间
		diggNumText = (TextView) findViewById(R.id.digg_num); // 赞数
		diggestLayout = findViewById(R.id.diggest_layout); // 点赞
		// The whole digg row opens the list of people who gave a digg, while the icon below
		// toggles the current user's own digg.
		diggestLayout.setOnClickListener(clickListener);
		receiveLayout = findViewById(R.id.receive_layout); // 接收layout
		receiveLayout.setOnClickListener(clickListener);
		receiveNumText = (TextView) findViewById(R.id.receive_num);
		// Tapping the receipt count confirms receipt; tapping the rest of receive_layout opens the
		// receipt lists.
		receiveNumText.setOnClickListener(clickListener);
		browseIcon = (ImageView) findViewById(R.id.iv_browse); // 阅读
		diggestIcon = (ImageView) findViewById(R.id.iv_diggest);
		diggestIcon.setOnClickListener(clickListener);
		mediaGrid = (GridLayout) findViewById(R.id.gridLayout);
		deleteIcon = (ImageView) findViewById(R.id.delete);
		deleteIcon.setOnClickListener(clickListener);
		webLinkLayout = (LinearLayout) findViewById(R.id.web_link_layout);
		webThumb = (ImageView) findViewById(R.id.web_thumb);
		webTitle = (TextView) findViewById(R.id.web_title);
		receiveDetailText = (TextView) findViewById(R.id.receive_detail);
		diggDetailText = (TextView) findViewById(R.id.digg_detail);
		subjectText = (TextView) findViewById(R.id.subject);
		arrowIcon = (ImageView) findViewById(R.id.digg_arrgo);
		diggNumNullText = (TextView) findViewById(R.id.digg_num_null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// New lists are made here so that items added on an earlier visit are not carried into the
		// next receipt screen.
		receivedList = new ArrayList<DiggItem>();
		unreceivedList = new ArrayList<DiggItem>();
		// detailData stays null until a LoadDetailTask finishes doInBackground.
		if (detailData == null) {
			new LoadDetailTask().execute();
		}
	}

	private void bindData() {
		mediaSpacing = getResources().getDimensionPixelSize(R.dimen.size_5dp);
		// The grid gets the screen width minus 85dp, and each of the three columns gets one third
		// of what is left after two gaps. For example, a 1080px screen at 3x gives 1080 - 255 =
		// 825, spacing of 15px, and cells of (825 - 30) / 3 = 265px.
		gridWidth = DeviceInfo.getScreenWidth(this);
		gridWidth -= getResources().getDimensionPixelSize(R.dimen.size_85dp);
		thumbSize = (gridWidth - mediaSpacing * 2) / 3;
		thumbSuffix = ImageSizeUtils.getThumbSuffix(thumbSize);
		int avatarSize = getResources().getDimensionPixelSize(R.dimen.size_60dp);
		String avatarSuffix = ImageSizeUtils.getThumbSuffix(avatarSize);
		// The avatar URL gets a size suffix that matches the 60dp view, so a scaled image is
		// requested.
		String imageUrl = classState.getAvatar() + avatarSuffix;
		ImageLoader.displayImage(imageUrl, userAvatar, avatarSize, avatarSize,
				R.drawable.head_portrait);
		userAvatar.setOnClickListener(new UserAvatarClickListener(this));
		nameText.setText(classState.getSendUserName());
		int stateBorder = IMClass.getConfigClassStateBorder(currentUserId, classState.getClassId());
		int color = getResources().getColor(colorIds[stateBorder]);
		String subject = "";
		// getClassMembers is assumed to return a list, since size() is called on it directly; an
		// empty list leaves the subject blank.
		ArrayList<User> members = ClassDataManager.getClassMembers(classState.getClassId());
		if (members.size() > 0) {
			// When the sender is the current user, the tags come from the user's own member
			// record; otherwise the first member whose id matches the sender supplies them, and a
			// missing match leaves the subject blank.
			if (currentUserId.equals(classState.getSend_user_id())) {
				subject = ClassMemberRepository.getMyMember(classState.getClassId()).getTags();
			} else {
				for (int i = 0; i < members.size(); i++) {
					User user = members.get(i);
					if (user.getUserId().equals(classState.getSend_user_id())) {
						subject = members.get(i).getTags();
						break;
					}
				}
			}
		}
		subjectText.setText(subject);
		String content = classState.getContent();
		contentText.setText(ImageSizeUtils.formatContent(content));
		contentText.setMovementMethod(LinkMovementMethod.getInstance());
		contentText.setOnLongClickListener(new ContentLongClickListener(this, content));
		String className = classState.getClassName();
		labelText.setTextColor(color);
		labelText.setText(className);
		titleText.setText(className);
		// INVISIBLE rather than GONE, so the label keeps its space in the layout when there is no
		// class name.
		if (TextUtils.isEmpty(className)) {
			labelText.setVisibility(View.INVISIBLE);
		} else {
			labelText.setVisibility(View.VISIBLE);
		}
		String at = classState.getToWhos();
		atPersonText.setTextColor(color);
		atPersonText.setVisibility(View.VISIBLE);
		atPersonText.setText(at);
		long creationDate = classState.getCreationDate();
		timeText.setText(TimeUtil.formatTime(creationDate));
		if (classState.isDigg()) {
			Bitmap diggestBitmap = ImageLoader.loadBitmap(getResources(), R.drawable.icon_msg_digg);
			diggestIcon.setImageBitmap(diggestBitmap);
		} else {
			Bitmap diggestBitmap = ImageLoader.loadBitmap(getResources(),
					R.drawable.icon_msg_undigg);
			diggestIcon.setImageBitmap(diggestBitmap);
		}
		DiggItem[] detail = classState.getDiggItems();
		if (detail != null) {
			int count = detail.length;
			// Counts above 999 are capped for display: 1000 diggs shows "999+" and 42 shows "42".
			// An empty array shows "0", while a null array takes the prompt branch.
			String numText = count > 999 ? "999+" : "" + count;
			diggNumText.setText(numText);
		} else {
			diggNumNullText.setText("点我给赞！");
			diggNumText.setVisibility(View.GONE);
		}
		// Deletion is offered when the current user matches getUserId, which is a different field
		// from the sender id checked below for receipts.
		if (currentUserId.equals(classState.getUserId())) {
			deleteIcon.setVisibility(View.VISIBLE);
			deleteIcon.setOnClickListener(clickListener);
		} else {
			deleteIcon.setVisibility(View.GONE);
		}
		// Only the sender of the post sees the receipt row and its count.
		if (classState.getSend_user_id().equals(UserPrefs.getUserId())) {
			receiveLayout.setVisibility(View.VISIBLE);
			String items;
			// The shown count is one less than the stored count when that count is positive, and
			// unchanged otherwise: 5 shows 4, 0 shows 0.
			int receiptCount = classState.getReceiveCount();
			int count = receiptCount;
			if (count > 0) {
				count--;
			} else {
				count = receiptCount;
			}
			items = "" + count;
			receiveNumText.setText(items);
		} else {
			receiveLayout.setVisibility(View.GONE);
		}
		// message type 4: web link
		if (classState.getMsgType() == 4) {
			// The grid is emptied and hidden so that image cells from another message type cannot
			// remain on screen.
			mediaGrid.removeAllViewsInLayout();
			mediaGrid.setVisibility(View.GONE);
			webLinkLayout.setVisibility(View.VISIBLE);
			int size = getResources().getDimensionPixelSize(R.dimen.size_40dp);
			if (attachments != null && attachments.length > 0) {
				if (!TextUtils.isEmpty(attachments[0].attachmentUrl)) {
					ImageLoader.displayThumbnail(attachments[0].attachmentUrl, webThumb, size,
							size, R.drawable.icon);
				} else {
					webThumb.setImageResource(R.drawable.icon);
				}
				webTitle.setText(attachments[0].title);
				webLinkLayout.setOnClickListener(new AttachmentClickListener(attachments, 0, this));
			}
		} else {
			mediaGrid.setVisibility(View.VISIBLE);
			webLinkLayout.setVisibility(View.GONE);
			showAttachments(attachments, mediaGrid);
		}
	}

	void showDiggNames(DiggItem[] diggItems) {
		// A new builder is made on each call, so names from an earlier fetch are never merged into
		// the new line.
		diggNamesBuilder = new StringBuilder();
		if (diggItems != null && diggItems.length > 0) {
			for (int i = 0; i < diggItems.length; i++) {
				DiggItem item = diggItems[i];
				// Each name is followed by a full-width comma, and the last comma is then cut off.
				// The joined line is clipped to its first 16 characters plus "等": five 4-character
				// names make 4*5 + 4 = 24 characters, which become 16 characters and "等".
				diggNamesBuilder.append(item.show_name);
				diggNamesBuilder.append("，");
			}
			int length = diggNamesBuilder.length();
			diggNamesBuilder.replace(length - 1, length, "");
			if (diggNamesBuilder.length() > 16) {
				String newText = diggNamesBuilder.subSequence(0, 16) + "等";
				diggDetailText.setText(newText);
			} else {
				diggDetailText.setText(diggNamesBuilder);
			}
			arrowIcon.setVisibility(View.VISIBLE);
			diggNumNullText.setVisibility(View.GONE);
			diggNumText.setVisibility(View.VISIBLE);
			// Uses the diggCount field, so callers must update diggCount before calling this
			// method; onPostExecute does so.
			diggNumText.setText("" + diggCount);
		} else {
			// A null or empty array puts the row back into its prompt state and hides the arrow,
			// so the row no longer suggests there is a list to open.
			diggNumNullText.setVisibility(View.VISIBLE);
			diggNumText.setVisibility(View.GONE);
			diggNumNullText.setText("点我给赞！");
			diggNumText.setText("");
			diggDetailText.setText("");
			arrowIcon.setVisibility(View.GONE);
		}
	}

	private void showReceiveNames(DiggItem[] receiveItems) {
		receiveNamesBuilder = new StringBuilder();
		// receiveItems must not be null, because its length is read without a check.
		if (receiveItems.length > 0) {
			for (int i = 0; i < receiveItems.length; i++) {
				DiggItem item = receiveItems[i];
				// Uses the same join, trim and 16-character clip as showDiggNames.
				receiveNamesBuilder.append(item.show_name);
				receiveNamesBuilder.append("，");
			}
			int length = receiveNamesBuilder.length();
			receiveNamesBuilder.replace(length - 1, length, "");
			if (receiveNamesBuilder.length() > 16) {
				String newText = receiveNamesBuilder.subSequence(0, 16) + "等";
				receiveDetailText.setText(newText);
			} else {
				receiveDetailText.setText(receiveNamesBuilder);
			}
		} else {
			receiveDetailText.setText(receiveBuilder);
		}
	}

	/**
	 * Clears the grid before adding cells, so calling this method again does not stack duplicate
	 * views.
	 */
	private void showAttachments(AttachmentItem[] attachments, GridLayout mediaGrid) {
		if (mediaGrid == null) {
			return;
		}
		mediaGrid.removeAllViewsInLayout();
		if (attachments != null && attachments.length > 0) {
			// A lone image fills the grid width at imageSize height and uses the larger image
			// suffix. A lone voice or video attachment takes a single thumbSize cell. An image
			// with neither a local path nor a URL adds nothing.
			if (attachments.length == 1) {
				AttachmentItem attachment = attachments[0];
				View view = null;
				// msg_type 1: image, 2: voice, 3: video
				if (attachment.msg_type == 1) {
					String path = null;
					// A local file path wins over the remote URL, and only the remote URL gets a
					// size suffix.
					if (!TextUtils.isEmpty(attachment.filePath)) {
						path = attachment.filePath;
					} else if (!TextUtils.isEmpty(attachment.attachmentUrl)) {
						path = attachment.attachmentUrl + imageSuffix;
					}
					if (!TextUtils.isEmpty(path)) {
						ImageView imageView = createImageView(layoutInflater, mediaGrid);
						ImageLoader.displayThumbnail(path, imageView, -1, imageSize,
								R.drawable.icon_default_img);
						view = imageView;
						GridLayout.Spec rowSpec = GridLayout.spec(0);
						GridLayout.Spec columnSpec = GridLayout.spec(0);
						GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec,
								columnSpec);
						params.width = gridWidth;
						params.height = imageSize;
						view.setLayoutParams(params);
						mediaGrid.addView(view);
						view.setOnClickListener(new AttachmentClickListener(attachments, 0, this));
					}
				} else {
					boolean isVoice = attachment.msg_type == 2;
					view = createAudioVideoView(layoutInflater, mediaGrid, attachment.duration,
							isVoice);
					view.setOnClickListener(new AttachmentClickListener(attachments, 0, this));
					GridLayout.Spec rowSpec = GridLayout.spec(0);
					GridLayout.Spec columnSpec = GridLayout.spec(0);
					GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec,
							columnSpec);
					params.width = thumbSize;
					params.height = thumbSize;
					view.setLayoutParams(params);
					mediaGrid.addView(view);
					view.setOnClickListener(new AttachmentClickListener(attachments, 0, this));
				}
			} else {
				int index = 0;
				// Lays cells out three to a row: index 4 goes to row 1, column 1. The index grows
				// even when an entry makes no view, such as a null entry or an image with no path,
				// so the cell stays empty and each listener's index still matches the array
				// position.
				for (AttachmentItem attachment : attachments) {
					View view = null;
					if (attachment != null && attachment.msg_type == 1) {
						String path = null;
						if (!TextUtils.isEmpty(attachment.filePath)) {
							path = attachment.filePath;
						} else if (!TextUtils.isEmpty(attachment.attachmentUrl)) {
							path = attachment.attachmentUrl + thumbSuffix;
						}
						if (!TextUtils.isEmpty(path)) {
							ImageView imageView = createImageView(layoutInflater, mediaGrid);
							ImageLoader.displayThumbnail(path, imageView, -1, thumbSize,
									R.drawable.icon_default_img);
							view = imageView;
						}
					} else if (attachment != null) {
						boolean isVoice = attachment.msg_type == 2;
						view = createAudioVideoView(layoutInflater, mediaGrid, attachment.duration,
								isVoice);
					}
					if (view != null) {
						int row = index / 3;
						int column = index % 3;
						GridLayout.Spec rowSpec = GridLayout.spec(row);
						GridLayout.Spec columnSpec = GridLayout.spec(column);
						GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec,
								columnSpec);
						// Top margins go only on rows after the first and right margins only on
						// the first two columns, which gives the two gaps per row that the
						// thumbSize formula in bindData allows for.
						if (row != 0) {
							params.topMargin = mediaSpacing;
						}
						if (column != 2) {
							params.rightMargin = mediaSpacing;
						}
						params.width = thumbSize;
						params.height = thumbSize;
						view.setLayoutParams(params);
						mediaGrid.addView(view);
						view.setOnClickListener(new AttachmentClickListener(attachments, index,
								this));
					}
					index++;
				}
			}
		}
	}

	ImageView createImageView(LayoutInflater layoutInflater, ViewGroup container) {
		// Inflated without attaching to the container, so the caller can set GridLayout parameters
		// before adding the view itself.
		ImageView imageView = (ImageView) layoutInflater.inflate(R.layout.state_image_layout,
				container, false);
		return imageView;
	}

	View createAudioVideoView(LayoutInflater layoutInflater, ViewGroup container, int duration,
			boolean isVoice) {
		View view = layoutInflater.inflate(R.layout.state_audio_video_layout, container, false);
		// Voice gets the voice icon and everything else gets the video icon; the duration is shown
		// as the number followed by " S", for example "12 S".
		int res = isVoice ? R.drawable.icon_voice : R.drawable.icon_video;
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		icon.setImageResource(res);
		TextView time = (TextView) view.findViewById(R.id.time);
		time.setText(duration + " S");
		return view;
	}

	@Override
	public void onClick(View v) {
		// Only the banner's back button is routed here; the action views use StateActionListener.
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	class StateActionListener implements View.OnClickListener {
		ClassStateDetailActivity activity;
		BaseActivity context;

		public StateActionListener(ClassStateDetailActivity activity) {
			this.activity = activity;
			this.context = activity;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.delete_msg:
			case R.id.delete:
				// Deletion waits for the confirmation dialog; cancelling passes a null listener,
				// so the dialog just closes.
				DialogHelper
						.createAlertBuilder(activity)
						.setMessage("确定删除此动态吗？")
						.setPositiveButton(R.string.confirm,
								new ClassStateDeleteClickListener(this))
						.setNegativeButton(R.string.cancel, null).create().show();
				break;
			case R.id.iv_diggest:
				// The flag blocks repeated taps while a request is running. The task is sent the
				// opposite of the current isDigg value, so a tap toggles the digg.
				if (diggEnabled) {
					diggEnabled = false;
					new ClassStateDiggTask(activity, String.valueOf(sendType), classState.getMsgId(),
							classState.getClassId(), null, new ClassStateDiggToggleListener(this),
							!classState.isDigg()).execute();
				}
				break;
			case R.id.diggest_layout:
				if (diggCount > 0) {
					ArrayList<DiggItem> diggItems = new ArrayList<DiggItem>();
					// If the fetch has not finished yet, the digg screen opens with an empty list.
					// The fetched diggItems array is assumed to be non-null.
					if (detailData != null) {
						DiggItem[] items = detailData.diggItems;
						for (DiggItem item : items) {
							diggItems.add(item);
						}
					}
					ActivityNavigator.openDiggestDetail(ClassStateDetailActivity.this, diggItems,
							classState.getClassId());
				}
				break;
			case R.id.receive_num:
				// A post that has already been received only shows a toast. Otherwise a progress
				// dialog that cannot be cancelled is passed to the receipt task, so the user
				// cannot tap again during the request.
				if (classState.isReceived()) {
					ActivityNavigator.showToast("您已经确认收到了");
				} else {
					Dialog dialog = activity.showProgressDialog(null, null);
					dialog.setCancelable(false);
					new ClassStateReceiveTask(activity, String.valueOf(sendType),
							classState.getMsgId(), classState.getClassId(), dialog,
							new ClassStateDiggReceiveListener(this)).execute();
				}
				break;
			case R.id.receive_layout:
				// receiveItems is assigned only in onPostExecute, and only for the sender, so
				// before that only the not-received list can be filled.
				if (receiveItems != null) {
					for (DiggItem item : receiveItems) {
						receivedList.add(item);
					}
				}
				if (detailData != null) {
					unReceiveItems = detailData.unReceiveItems;
					if (unReceiveItems != null) {
						for (DiggItem item : unReceiveItems) {
							unreceivedList.add(item);
						}
					}
				}
				ActivityNavigator.openReceiveDetail(ClassStateDetailActivity.this, receivedList,
						unreceivedList, classState.getClassId());
				break;
			default:
				break;
			}
		}
	}

	class AttachmentClickListener implements View.OnClickListener {
		AttachmentItem[] attachments;
		int position;
		ArrayList<String> filePaths = new ArrayList<String>();
		BaseActivity activity;

		public AttachmentClickListener(AttachmentItem[] attachments, int position,
				BaseActivity activity) {
			this.attachments = attachments;
			this.position = position;
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The position is bounds-checked against the array; an out-of-range index does
			// nothing.
			if (attachments != null && position >= 0 && position < attachments.length) {
				AttachmentItem attachment = attachments[position];
				if (attachment.msg_type == 1) {
					String url = null;
					// p counts every array entry, including nulls and non-image entries, so it
					// stays equal to the clicked position. For [image, voice, image] and a tap on
					// position 2, paths holds two entries and url is the second one. Remote images
					// are passed without a size suffix, so the viewer gets the full-size URL.
					int p = 0;
					filePaths.clear();
					// collect all image paths and remember the clicked one
					for (AttachmentItem item : attachments) {
						if (item != null && item.msg_type == 1) {
							String path = null;
							if (!TextUtils.isEmpty(item.filePath)) {
								path = item.filePath;
							} else if (!TextUtils.isEmpty(item.attachmentUrl)) {
								path = item.attachmentUrl;
							}
							if (!TextUtils.isEmpty(path)) {
								filePaths.add(path);
								if (position == p) {
									url = path;
								}
							}
						}
						p++;
					}
					// The viewer opens only when the tapped entry produced a path.
					if (filePaths.size() > 0 && !TextUtils.isEmpty(url)) {
						String[] paths = new String[filePaths.size()];
						filePaths.toArray(paths);
						ActivityNavigator.openImageViewer(paths, url, activity);
					}
				} else if (attachment.msg_type == 2) {
					TextView timeText = (TextView) v.findViewById(R.id.time);
					AudioPlayer player = AudioPlayer.getInstance();
					// A local audio file plays at once. A remote one is downloaded first, and the
					// callback is given the cell's time view and the attachment.
					if (!TextUtils.isEmpty(attachment.filePath)) {
						player.setPlayListener(new LocalAudioPlayListener(this, timeText, attachment));
						player.play(attachment.filePath, attachment.duration);
					} else if (!TextUtils.isEmpty(attachment.attachmentUrl)) {
						FileDownloader downloader = FileDownloader.getInstance();
						downloader.download(attachment.attachmentUrl,
								new AttachmentPlayCallback(this, timeText, attachment));
					}
				} else if (attachment.msg_type == 3) {
					if (!TextUtils.isEmpty(attachment.filePath)) {
						File file = new File(attachment.filePath);
						// A local video plays only if the file exists and is not empty; otherwise
						// nothing happens. With no local path, the remote URL is passed straight
						// to the player.
						if (file.exists() && file.length() > 0) {
							Context context = v.getContext();
							ActivityNavigator.playVideo(context, Uri.fromFile(file).toString());
						}
					} else if (!TextUtils.isEmpty(attachment.attachmentUrl)) {
						Context context = v.getContext();
						ActivityNavigator.playVideo(context, attachment.attachmentUrl);
					}
				} else if (attachment.msg_type == 4) {
					ActivityNavigator.openDetailWebViewWithAttachment(activity, attachment);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Calls finish after the default back handling and then runs the slide-out animation.
		finish();
		overridePendingTransition(R.anim.stay, R.anim.push_right_out);
	}

	class LoadDetailTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread and stores the result in a field of the activity, which
			// onPostExecute then reads on the main thread.
			detailData = ClassApi.fetchDiggList(classState.getMsgId(), classState.getClassId());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Assumes the fetch returned data with a non-null digg array. diggCount is set before
			// showDiggNames because that method prints the field.
			DiggItem[] diggItems = detailData.diggItems;
			diggCount = diggItems.length;
			showDiggNames(diggItems);
			// Receipt names are loaded and shown only when the current user sent the post; for
			// anyone else the row is hidden again.
			if (classState.getSend_user_id().equals(UserPrefs.getUserId())) {
				receiveItems = detailData.receiveItems;
				receiveLayout.setVisibility(View.VISIBLE);
				showReceiveNames(receiveItems);
			} else {
				receiveLayout.setVisibility(View.GONE);
			}
			// The fetched lists are broadcast after the screen has been updated.
			ActivityNavigator.broadcastDiggReceiveDetailFinish(detailData);
		}
	}
}
