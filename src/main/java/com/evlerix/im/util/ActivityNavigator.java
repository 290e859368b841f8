/*
 * Launches the app's screens, starts its two background services and posts in-process broadcasts,
 * all through static helpers that keep no state of their own. Each screen helper builds an
 * explicit Intent for one target Activity and stores its arguments as extras under string keys,
 * which the target must read back with the same spelling. It then starts the target and sets the
 * enter and exit animation on the calling Activity. Helpers that expect a reply use
 * startActivityForResult with a fixed or caller-given request code, which the caller's
 * onActivityResult must match. Service starters and broadcasts take their Context from
 * App.getContext(), so they need no Activity.
 */
package com.evlerix.im.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.evlerix.im.R;
import com.evlerix.im.base.App;
import com.evlerix.im.imservice.SchoolMessageAsyncTask;
import com.evlerix.im.imservice.UploadClassStateService;
import com.evlerix.im.model.AttachmentItem;
import com.evlerix.im.model.ChatRoom;
import com.evlerix.im.model.ClassState;
import com.evlerix.im.model.DiggAndReceiveItems;
import com.evlerix.im.model.DiggItem;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.InvitedMsg;
import com.evlerix.im.model.NewsItemBean;
import com.evlerix.im.model.ShareItem;
import com.evlerix.im.model.UploadClassStateItem;
import com.evlerix.im.model.User;
import com.evlerix.im.sdk.util.GalleryUtil;
import com.evlerix.im.ui.AdActivity;
import com.evlerix.im.ui.AddContactsActivity;
import com.evlerix.im.ui.AllcomActivity;
import com.evlerix.im.ui.ArticleActivity;
import com.evlerix.im.ui.BaseActivity;
import com.evlerix.im.ui.ChatPageActivity;
import com.evlerix.im.ui.ChatSettingActivity;
import com.evlerix.im.ui.ClassCreateApplyJoinActivity;
import com.evlerix.im.ui.ClassCreateInputInfoActivity;
import com.evlerix.im.ui.ClassCreateSearchByClassidActivity;
import com.evlerix.im.ui.ClassCreateSearchResultActivity;
import com.evlerix.im.ui.ClassGroupInfoActivity;
import com.evlerix.im.ui.ClassSettingActivity;
import com.evlerix.im.ui.ClassStateActivity;
import com.evlerix.im.ui.ClassStateActivityOld;
import com.evlerix.im.ui.ClassStateDetailActivity;
import com.evlerix.im.ui.ContactsListActivity;
import com.evlerix.im.ui.CreateChatRoomActivity;
import com.evlerix.im.ui.CreateClassActivity;
import com.evlerix.im.ui.CreateNewChatActivity;
import com.evlerix.im.ui.DetailWebViewActivity;
import com.evlerix.im.ui.DiggestDetailActivity;
import com.evlerix.im.ui.ForgetPwdPageActivity;
import com.evlerix.im.ui.GetForgetActiveCodeActivity;
import com.evlerix.im.ui.GetRegisterActiveCodeActivity;
import com.evlerix.im.ui.IMImageViewActivity;
import com.evlerix.im.ui.IMVideoShowActivity;
import com.evlerix.im.ui.IMVideoShow_v4Activity;
import com.evlerix.im.ui.InvitePersonFromContactsActivity;
import com.evlerix.im.ui.InviteUserActivity;
import com.evlerix.im.ui.LoginActivity;
import com.evlerix.im.ui.MainActivity;
import com.evlerix.im.ui.ModifyClassBackgroundActivity;
import com.evlerix.im.ui.MyselfClassSettingActivity;
import com.evlerix.im.ui.NewFeedbackActivity;
import com.evlerix.im.ui.ParentStateActivity;
import com.evlerix.im.ui.PersonalChatRoomActivity;
import com.evlerix.im.ui.PersonalInfoActivity;
import com.evlerix.im.ui.PersonalMyClassActivity;
import com.evlerix.im.ui.PersonalSettingNoticeActivity;
import com.evlerix.im.ui.PersonalSettingPrivacyActivity;
import com.evlerix.im.ui.PickUsersActivity;
import com.evlerix.im.ui.PicturePickActivity;
import com.evlerix.im.ui.PublicPlatformActivity;
import com.evlerix.im.ui.PublishAllStateActivity;
import com.evlerix.im.ui.PublishClassStateActivity;
import com.evlerix.im.ui.PublishParentStateActivity;
import com.evlerix.im.ui.PublishStatePickUsersActivity;
import com.evlerix.im.ui.PublishStatePickUsersNewActivity;
import com.evlerix.im.ui.PublishStatePickUsersTypeActivity;
import com.evlerix.im.ui.ReceiveDetailActivity;
import com.evlerix.im.ui.RegisterActivity;
import com.evlerix.im.ui.RegisterFinishWizardActivity;
import com.evlerix.im.ui.ScanClassResultActivity;
import com.evlerix.im.ui.SystemNoticeActivity;
import com.evlerix.im.ui.UpdatePersonalInfoActivity;
import com.evlerix.im.ui.UpdatePersonalStdNameActivity;
import com.evlerix.im.ui.UpdatePwdPersonalInfoActivity;
import com.evlerix.im.ui.UserChatSettingActivity;
import com.evlerix.im.ui.UserInfoActivity;
import com.evlerix.im.ui.WebViewActivity;
import com.evlerix.im.zxing.EncodeActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds only static methods and declares no fields, so it is never instantiated. Every extra key
 * and broadcast action lives in the string literals below, so renaming one means changing the
 * matching read in the receiving class.
 */
public class ActivityNavigator extends GalleryUtil{

	/**
	 * Devices at ICE_CREAM_SANDWICH (API 14) or newer get IMVideoShow_v4Activity and older ones
	 * get IMVideoShowActivity. Both receive the address under video_url.
	 */
	public static void playVideo(Context ctx, String url){
		Intent intent = new Intent();
		intent.putExtra("video_url", url);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			intent.setClass(ctx, IMVideoShow_v4Activity.class);
		} else {
			intent.setClass(ctx, IMVideoShowActivity.class);
		}
		ctx.startActivity(intent);
		// overridePendingTransition exists only on Activity, so the fade is applied only when the
		// given Context is one and is skipped for any other Context.
		if(ctx instanceof Activity)
			((Activity)ctx).overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}
	
	/**
	 * Shows a short toast centred on screen whose content is the discovery_digg_ok layout instead
	 * of text. It starts no Activity and needs the BaseActivity only as the Context for inflation
	 * and for the toast.
	 */
	public static void showDiggOkToast(final BaseActivity ctx){
		// Inflated with a null parent, so the root view's layout parameters from XML are not
		// applied.
		View view = LayoutInflater.from(ctx).inflate(R.layout.discovery_digg_ok, null);
		Toast toast = new Toast(ctx);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}
	
	/**
	 * Replaces the calling Activity with MainActivity. finish() runs after the start, so pressing
	 * back on the main screen does not return to the caller. openMainAtPosition and
	 * openMainInviteContacts keep the same start, slide and finish order and differ only in the
	 * extras they add.
	 */
	public static void openMain(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		activity.finish();
	}
	
	/**
	 * pos is stored under position with no range check in this method.
	 */
	public static void openMainAtPosition(Activity activity, int pos) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra("position", pos);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		activity.finish();
	}
	
	/**
	 * Sets isInviteContacts to true together with class_id in one Intent. A null classId is stored
	 * as a null extra rather than being left out.
	 */
	public static void openMainInviteContacts(Activity activity, String classId) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra("isInviteContacts", true);
		intent.putExtra("class_id", classId);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		activity.finish();
	}
	
	/**
	 * The chat helpers below all target ChatPageActivity and differ only in extras: user for a
	 * one-to-one chat, room for a group, or notice_from and show_name when coming from a notice.
	 * share_item is added on top of user or room. None of them calls finish(), so the caller stays
	 * underneath with R.anim.stay as its exit animation.
	 */
	public static void openChatWithUser(BaseActivity activity, User user) {
		Intent intent = new Intent(activity, ChatPageActivity.class);
		intent.putExtra("user", user);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	public static void openChatFromNotice(BaseActivity activity, String noticeFrom, String showName) {
		Intent intent = new Intent(activity, ChatPageActivity.class);
		intent.putExtra("notice_from", noticeFrom);
		intent.putExtra("show_name", showName);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}

	/**
	 * ChatRoom can be passed to putExtra only because it is Serializable or Parcelable. The same
	 * holds for User, IMClass, ShareItem and the other model objects used as extras in this class.
	 */
	public static void openChatWithRoom(BaseActivity activity, ChatRoom room) {
		Intent intent = new Intent(activity, ChatPageActivity.class);
		intent.putExtra("room", room);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	/**
	 * Same as openChatWithUser plus share_item, so ChatPageActivity receives the recipient and the
	 * item together in one Intent.
	 */
	public static void shareToUserChat(BaseActivity activity, User user, ShareItem shareItem) {
		Intent intent = new Intent(activity, ChatPageActivity.class);
		intent.putExtra("user", user);
		intent.putExtra("share_item", shareItem);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}

	public static void shareToRoomChat(BaseActivity activity, ChatRoom room, ShareItem shareItem) {
		Intent intent = new Intent(activity, ChatPageActivity.class);
		intent.putExtra("room", room);
		intent.putExtra("share_item", shareItem);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	/**
	 * broadId goes under broad_id. openPublicPlatform further down uses the same key for
	 * PublicPlatformActivity.
	 */
	public static void openSystemNotice(BaseActivity activity, String broadId) {
		Intent intent = new Intent(activity, SystemNoticeActivity.class);
		intent.putExtra("broad_id", broadId);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	/**
	 * The account screens from here to openRegisterActiveCode take no arguments. Unlike openMain
	 * they do not call finish(), so back returns to the screen that opened them.
	 */
	public static void openLogin(Activity activity) {
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	public static void openRegister(Activity activity) {
		Intent intent = new Intent(activity, RegisterActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	public static void openForgetPwd(Activity activity) {
		Intent intent = new Intent(activity, ForgetPwdPageActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	public static void openForgetActiveCode(Activity activity) {
		Intent intent = new Intent(activity, GetForgetActiveCodeActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	public static void openPersonalInfo(Activity activity) {
		Intent intent = new Intent(activity, PersonalInfoActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	public static void openRegisterActiveCode(Activity activity) {
		Intent intent = new Intent(activity, GetRegisterActiveCodeActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	public static void openCreateChatRoom(Activity activity) {
		Intent intent = new Intent(activity, CreateChatRoomActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	public static void openCreateNewChat(Activity activity) {
		Intent intent = new Intent(activity, CreateNewChatActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Same target as openCreateNewChat. The only difference is the share_item extra.
	 */
	public static void shareToNewChat(Activity activity, ShareItem shareItem) {
		Intent intent = new Intent(activity, CreateNewChatActivity.class);
		intent.putExtra("share_item", shareItem);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	public static void openInviteUser(Activity activity, ChatRoom room) {
		Intent intent = new Intent(activity, InviteUserActivity.class);
		intent.putExtra("room", room);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Sends only the user's class id and user id, not the User object. Request code 104 is shared
	 * with openUserInfoWithTag and openUserInfoById, so a result under 104 may come from any of
	 * the three.
	 */
	public static void openUserInfoForResult(Activity activity, User user) {
		Intent intent = new Intent(activity, UserInfoActivity.class);
		intent.putExtra("class_id", user.getClassId());
		intent.putExtra("user_id", user.getUserId());
		activity.startActivityForResult(intent, 104);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	/**
	 * Same as openUserInfoForResult plus Tag under the key TAG, which is upper case unlike the
	 * other keys here.
	 */
	public static void openUserInfoWithTag(Activity activity, User user, String Tag) {
		Intent intent = new Intent(activity, UserInfoActivity.class);
		intent.putExtra("class_id", user.getClassId());
		intent.putExtra("user_id", user.getUserId());
		intent.putExtra("TAG", Tag);
		activity.startActivityForResult(intent, 104);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	/**
	 * Opens an edit screen with the fixed request code 1 and a fade instead of a slide; words is
	 * forwarded unchecked. openUpdatePersonalStdName and openClassCreateInputInfo use the same
	 * fade but let the caller choose the request code.
	 */
	public static void openUpdatePersonalInfo(Activity activity, String updateContent, int words) {
		Intent intent = new Intent(activity, UpdatePersonalInfoActivity.class);
		intent.putExtra("updateContent", updateContent);
		intent.putExtra("words", words);
		activity.startActivityForResult(intent, 1);
		activity.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}
	
	/**
	 * fromType goes under from_type as an int, and the screen is started without a result.
	 */
	public static void openUpdatePwdPersonalInfo(Activity activity,int fromType) {
		Intent intent = new Intent(activity, UpdatePwdPersonalInfoActivity.class);
		intent.putExtra("from_type", fromType);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	/**
	 * Takes the class id and room id from the ChatRoom and starts with request code 103.
	 * openClassGroupInfo, openClassSetting, openMyselfClassSetting and openUserChatSetting use the
	 * same code, so the code alone does not show which of these screens replied.
	 */
	public static void openClassGroupInfoFromRoom(Activity activity, ChatRoom room) {
		Intent intent = new Intent(activity, ClassGroupInfoActivity.class);
		intent.putExtra("class_id", room.getClassId());
		intent.putExtra("room_id", room.getRoomId());
		activity.startActivityForResult(intent, 103); 
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}

	/**
	 * Builds the same keys as openClassGroupInfoFromRoom, for callers that hold the two ids but no
	 * ChatRoom.
	 */
	public static void openClassGroupInfo(Activity activity, String classId, String roomId) {
		Intent intent = new Intent(activity, ClassGroupInfoActivity.class);
		intent.putExtra("class_id", classId);
		intent.putExtra("room_id", roomId);
		activity.startActivityForResult(intent, 103);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	public static void openClassSetting(Activity activity, String classId) {
		Intent intent = new Intent(activity, ClassSettingActivity.class);
		intent.putExtra("class_id", classId);
		activity.startActivityForResult(intent, 103);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	public static void openMyselfClassSetting(Activity activity, String classId) {
		Intent intent = new Intent(activity, MyselfClassSettingActivity.class);
		intent.putExtra("class_id", classId);
		activity.startActivityForResult(intent, 103);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}

	public static void openChatSetting(Activity activity) {
		Intent intent = new Intent(activity, ChatSettingActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay); 
	}

	/**
	 * Passes the whole IMClass under the key IMClass. openModifyClassBackground, the
	 * openClassStateOld helpers, openParentState, openPickUsers and openScanClassResultFromClass
	 * use the same key.
	 */
	public static void openContactsList(Activity activity, IMClass aClass) {
		Intent intent = new Intent(activity, ContactsListActivity.class);
		intent.putExtra("IMClass", aClass);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay); 
	}
	
	/**
	 * Unlike openChatSetting, which takes no arguments and expects no reply, this passes the room
	 * and asks for a result under code 103.
	 */
	public static void openUserChatSetting(BaseActivity activity, ChatRoom room) {
		Intent intent = new Intent(activity, UserChatSettingActivity.class);
		intent.putExtra("room", room);
		activity.startActivityForResult(intent, 103);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}

	/**
	 * Same extras as openUserInfoForResult but started without a result, so the caller gets no
	 * onActivityResult call from this screen.
	 */
	public static void openUserInfo(BaseActivity activity, User user) {
		Intent intent = new Intent(activity, UserInfoActivity.class);
		intent.putExtra("class_id", user.getClassId());
		intent.putExtra("user_id", user.getUserId());
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	public static void openModifyClassBackground(Activity activity, IMClass aClass) {
		Intent intent = new Intent(activity, ModifyClassBackgroundActivity.class);
		intent.putExtra("IMClass", aClass);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	/**
	 * Request code 104 variant for callers that hold the two ids but no User.
	 */
	public static void openUserInfoById(Activity activity, String classId, String userId) {
		Intent intent = new Intent(activity, UserInfoActivity.class);
		intent.putExtra("class_id", classId);
		intent.putExtra("user_id", userId);
		activity.startActivityForResult(intent, 104);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	/**
	 * Finishes the caller after starting AdActivity. Here finish() comes before
	 * overridePendingTransition, the reverse of openMain's order.
	 */
	public static void openAd(Activity activity) {
		Intent intent = new Intent(activity, AdActivity.class);
		activity.startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}

	/**
	 * Only this variant adds list_type. openClassStateOldDefault sends IMClass alone, so
	 * ClassStateActivityOld then finds no list_type extra.
	 */
	public static void openClassStateOld(Activity activity, IMClass aClass, int list_type) {
		Intent intent = new Intent(activity, ClassStateActivityOld.class);
		intent.putExtra("IMClass", aClass);
		intent.putExtra("list_type", list_type);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	public static void openClassStateOldDefault(Activity activity, IMClass aClass) {
		Intent intent = new Intent(activity, ClassStateActivityOld.class);
		intent.putExtra("IMClass", aClass);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	/**
	 * Takes any Context and sets no transition, since overridePendingTransition cannot be called
	 * on a plain Context.
	 */
	public static void openClassStateOldFromContext(Context cxt, IMClass aClass) {
		Intent intent = new Intent(cxt, ClassStateActivityOld.class);
		intent.putExtra("IMClass", aClass);
		cxt.startActivity(intent);
	}
	
	public static void openParentState(Activity activity, IMClass aClass) {
		Intent intent = new Intent(activity, ParentStateActivity.class);
		intent.putExtra("IMClass", aClass);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	/**
	 * Pick users
	 * @param activity
	 * @param aClass
	 * @param s_type 发送对象
	 * @param scope 
	 */
	public static void openPickUsers(Activity activity, IMClass aClass, int s_type, int scope) {
		// s_type and scope travel as ints with no check in this method. openPublishParentState
		// uses the same three keys.
		Intent intent = new Intent(activity, PickUsersActivity.class);
		intent.putExtra("IMClass", aClass);
		intent.putExtra("s_type",s_type);
		intent.putExtra("scope",scope);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	/**
	 * The three pickers below share one contract: the selected classes, the map of selected users
	 * per class key, and the class to open first, with the reply under request code 106. Because
	 * the code is the same for all three, onActivityResult cannot tell by the code alone which
	 * picker answered.
	 */
	public static void openPublishStatePickUsers(Activity activity, ArrayList<IMClass> selectedClass,
			HashMap<String, ArrayList<User>> selectedClassUserMap, String defaultOpenClassId) {
		Intent intent = new Intent(activity, PublishStatePickUsersActivity.class);
		intent.putExtra("SelectedClass", selectedClass);
		intent.putExtra("SelectedClassUserMap", selectedClassUserMap);
		intent.putExtra("defaultOpenClassId", defaultOpenClassId);
		activity.startActivityForResult(intent, 106);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	public static void openPublishStatePickUsersNew(Activity activity, ArrayList<IMClass> selectedClass,
			HashMap<String, ArrayList<User>> selectedClassUserMap, String defaultOpenClassId) {
		Intent intent = new Intent(activity, PublishStatePickUsersNewActivity.class);
		intent.putExtra("SelectedClass", selectedClass);
		intent.putExtra("SelectedClassUserMap", selectedClassUserMap);
		intent.putExtra("defaultOpenClassId", defaultOpenClassId);
		activity.startActivityForResult(intent, 106);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	public static void openPublishStatePickUsersType(Activity activity, ArrayList<IMClass> selectedClass,
			HashMap<String, ArrayList<User>> selectedClassUserMap, String defaultOpenClassId) {
		Intent intent = new Intent(activity, PublishStatePickUsersTypeActivity.class);
		intent.putExtra("SelectedClass", selectedClass);
		intent.putExtra("SelectedClassUserMap", selectedClassUserMap);
		intent.putExtra("defaultOpenClassId", defaultOpenClassId);
		activity.startActivityForResult(intent, 106);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	
	
	/**
	 * open publish parent state
	 * @param activity
	 * @param aClass
	 * @param s_type
	 * @param scope
	 */
	public static void openPublishParentState(Activity activity, IMClass aClass, int s_type, int scope) {
		Intent intent = new Intent(activity, PublishParentStateActivity.class);
		intent.putExtra("IMClass", aClass);
		intent.putExtra("s_type",s_type);
		intent.putExtra("scope",scope);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	/**
	 * putExtras copies every extra of the given intent first. users and isSendAll are written
	 * afterwards, so they replace any copied extras with the same names. The caller is then
	 * finished, so back from the publish screen skips it.
	 */
	public static void openPublishClassState(Activity activity, Intent intent, ArrayList<User> atUsers, boolean isSendAll) {
		Intent intent2 = new Intent(activity, PublishClassStateActivity.class);
		intent2.putExtras(intent);
		intent2.putExtra("users", atUsers);
		intent2.putExtra("isSendAll", isSendAll);
		activity.startActivity(intent2);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
		activity.finish();
	}
	
	public static void openPublishAllState(Activity activity) {
		Intent intent = new Intent(activity, PublishAllStateActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	/**
	 * The three openPublishAllState helpers share PublishAllStateActivity. This one sends
	 * AttachmentItem, the next sends share_item, and the bare form sends neither.
	 */
	public static void openPublishAllStateWithAttachment(Activity activity,  AttachmentItem attachmentItem) {
		Intent intent = new Intent(activity, PublishAllStateActivity.class);
		intent.putExtra("AttachmentItem", attachmentItem);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	public static void openPublishAllStateWithShare(Activity activity, ShareItem shareItem) {
		Intent intent = new Intent(activity, PublishAllStateActivity.class);
		intent.putExtra("share_item", shareItem);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	/**
	 * diggItems and classId use camel-case keys, unlike the class_id key that most helpers here
	 * use, and the target must read these exact spellings.
	 */
	public static void openDiggestDetail(Activity activity, ArrayList<DiggItem> diggItems, String classId) {
		Intent intent = new Intent(activity, DiggestDetailActivity.class);
		intent.putExtra("diggItems", diggItems);
		intent.putExtra("classId", classId);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	/**
	 * The two lists go under receiveItem and unReceiveItem; both keys are singular even though
	 * they hold lists.
	 */
	public static void openReceiveDetail(Activity activity, ArrayList<DiggItem> receiveItems, ArrayList<DiggItem> unReceiveItems,String classId) {
		Intent intent = new Intent(activity, ReceiveDetailActivity.class);
		intent.putExtra("receiveItem", receiveItems);
		intent.putExtra("unReceiveItem", unReceiveItems);
		intent.putExtra("classId", classId);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	/**
	 * Mirrors openPublishClassState for PublishParentStateActivity, with the same copy, override
	 * and finish steps in the same order.
	 */
	public static void openPublishParentStateWithIntent(Activity activity, Intent intent, ArrayList<User> atUsers, boolean isSendAll) {
		Intent intent2 = new Intent(activity, PublishParentStateActivity.class);
		intent2.putExtras(intent);
		intent2.putExtra("users", atUsers);
		intent2.putExtra("isSendAll", isSendAll);
		activity.startActivity(intent2);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
		activity.finish();
	}
	
	
	public static void openNewFeedback(BaseActivity activity) {
		Intent intent = new Intent(activity, NewFeedbackActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	public static void openPersonalSettingNotice(BaseActivity activity) {
		Intent intent = new Intent(activity, PersonalSettingNoticeActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}

	public static void openPersonalMyClass(BaseActivity activity) {
		Intent intent = new Intent(activity, PersonalMyClassActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	public static void openPersonalSettingPrivacy(BaseActivity activity) {
		Intent intent = new Intent(activity, PersonalSettingPrivacyActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	/**
	 * The caller chooses the request code, so the reply arrives under whatever code it passed.
	 * roleId and id are stored as ints alongside title, oldName and words.
	 */
	public static void openUpdatePersonalStdName(Activity activity, int roleId, String title, String oldName, int id, int requestCode, int words) {
		Intent intent = new Intent(activity, UpdatePersonalStdNameActivity.class);
		intent.putExtra("roleId", roleId);
		intent.putExtra("title", title);
		intent.putExtra("oldName", oldName);
		intent.putExtra("id", id);
		intent.putExtra("words", words);
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}
	/**
	 * Same caller-chosen request code and fade. content is the starting text, and words is
	 * forwarded unchecked.
	 */
	public static void openClassCreateInputInfo(Activity activity, int requestCode, String title, String content, int words) {
		Intent intent = new Intent(activity, ClassCreateInputInfoActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("words", words);
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}
	
	public static void openClassCreateSearchByClassid(Activity activity) {
		Intent intent = new Intent(activity, ClassCreateSearchByClassidActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	/**
	 * Location search: isSearchByClassid is false, and the province, city and school ids go under
	 * provinceId, cityId and blockId. The school id uses the blockId key.
	 * openClassCreateSearchResultById sets the flag to true and sends classId instead, so that one
	 * boolean separates the two forms.
	 */
	public static void openClassCreateSearchResult(BaseActivity activity,int province,int city,int school,String school_name,String class_name,String jsonData,boolean isHow) {
		Intent intent = new Intent(activity, ClassCreateSearchResultActivity.class);
		intent.putExtra("isSearchByClassid", false);
		intent.putExtra("provinceId",province);
		intent.putExtra("cityId",city);
		intent.putExtra("blockId",school);
		intent.putExtra("schoolName", school_name);
		intent.putExtra("className", class_name);
		intent.putExtra("jsonData", jsonData);
		intent.putExtra("isHow", isHow);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	public static void openClassCreateSearchResultById(BaseActivity activity, String classId, String jsonData, boolean isHow) {
		Intent intent = new Intent(activity, ClassCreateSearchResultActivity.class);
		intent.putExtra("isSearchByClassid", true);
		intent.putExtra("classId", classId);
		intent.putExtra("jsonData", jsonData);
		intent.putExtra("isHow", isHow);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	/**
	 * Passes params as a HashMap extra along with isJoin. openJoinClass and openJoinFromInvite
	 * target the same screen with isJoin fixed to true.
	 */
	public static void openClassCreateApplyJoin(BaseActivity activity, boolean isJoin, String classId, String className, HashMap<String, String>params) {
		Intent intent = new Intent(activity, ClassCreateApplyJoinActivity.class);
		intent.putExtra("isJoin", isJoin);
		intent.putExtra("classId", classId);
		intent.putExtra("className", className);
		intent.putExtra("params", params);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	public static void openJoinClass(BaseActivity activity, String classId, String className, String mixkey) {
		Intent intent = new Intent(activity, ClassCreateApplyJoinActivity.class);
		intent.putExtra("isJoin", true);
		intent.putExtra("classId", classId);
		intent.putExtra("className", className);
		// mixkey is added only when it is neither null nor zero-length, so in those cases the
		// target finds the key missing rather than blank.
		if (!TextUtils.isEmpty(mixkey)) {
			intent.putExtra("mixkey", mixkey);
		}
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	/**
	 * Sends the InvitedMsg with isFromInvitedList set to true, instead of the classId and
	 * className that openJoinClass sends.
	 */
	public static void openJoinFromInvite(BaseActivity activity, InvitedMsg msg) {
		Intent intent = new Intent(activity, ClassCreateApplyJoinActivity.class);
		intent.putExtra("isJoin", true);
		intent.putExtra("InvitedMsg", msg);
		intent.putExtra("isFromInvitedList", true);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	/**
	 * Does nothing when urls is null: no screen opens and currentUrl is not converted. Otherwise
	 * the loop rewrites urls in place, so the caller's own array holds the converted values after
	 * the call.
	 */
	public static void openImageViewer(String[] urls, String currentUrl, Activity activity) {
   	 	if(urls!=null){
   	 		for(int i=0;i<urls.length;i++){
   	 			// Each entry is replaced by ImageContentProvider.decodeImageUri of itself. With
   	 			// three urls the loop runs for i = 0, 1 and 2, and all three slots change.
   	 			urls[i] = ImageContentProvider.decodeImageUri(urls[i]);
   	 		}
   	 		// currentUrl gets the same conversion, so it stays comparable with the converted
   	 		// entries of the array.
   	 		currentUrl = ImageContentProvider.decodeImageUri(currentUrl);
	         Intent intent = new Intent();
	         intent.setClass(activity, IMImageViewActivity.class);
	         // Both extras go into a Bundle, imageUrls for the array and currentImageUrl for the
	         // one to show, and putExtras merges that Bundle into the Intent.
	         Bundle data = new Bundle();
	         data.putStringArray("imageUrls", urls);
	         data.putString("currentImageUrl", currentUrl);
	         intent.putExtras(data);
	 		 activity.startActivity(intent);
	         activity.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
   	 	}
	}

	public static void openPersonalChatRoom(BaseActivity activity, String classId) {
		Intent intent = new Intent(activity, PersonalChatRoomActivity.class);
		intent.putExtra("classId", classId);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	/**
	 * Starts the scanner through the parent fragment, so the result under request code 105 goes to
	 * the parent's onActivityResult and not to f. f must be nested in another fragment, because
	 * getParentFragment returns null for a fragment attached directly to an Activity.
	 */
	public static void openCaptureFromFragmentForResult(Fragment f) {
		Intent intent = new Intent(f.getActivity(), CaptureActivity.class);
		f.getParentFragment().startActivityForResult(intent, 105);
		f.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	/**
	 * Here f itself receives the result under code 105. The fade is still set on the hosting
	 * Activity, because only Activity has overridePendingTransition.
	 */
	public static void openCaptureFromFragment(Fragment f) {
		Intent intent = new Intent(f.getActivity(), CaptureActivity.class);
		f.startActivityForResult(intent, 105);
		f.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * Activity form of the scan launch. All three capture helpers use request code 105.
	 */
	public static void openCapture(Activity activity) {
		Intent intent = new Intent(activity, CaptureActivity.class);
		activity.startActivityForResult(intent, 105);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	/**
	 * Passes text under the platform key Intent.EXTRA_TEXT rather than a custom key, as
	 * openScanClassResultText also does.
	 */
	public static void openEncode(Activity activity, String text) {
		Intent intent = new Intent(activity, EncodeActivity.class);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	/**
	 * ScanClassResultActivity is opened in three ways, each with a single extra: raw text under
	 * EXTRA_TEXT, an IMClass under IMClass, or an id under class_id.
	 */
	public static void openScanClassResultText(Activity activity, String text) {
		Intent intent = new Intent(activity, ScanClassResultActivity.class);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	public static void openScanClassResultFromClass(Activity activity, IMClass aClass) {
		Intent intent = new Intent(activity, ScanClassResultActivity.class);
		intent.putExtra("IMClass", aClass);
		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	public static void openScanClassResultById(Activity activity, String classId) {
		Intent intent = new Intent(activity, ScanClassResultActivity.class);
		intent.putExtra("class_id", classId);
		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * ClassStateActivity takes class_id and class_name strings, whereas ClassStateActivityOld
	 * takes an IMClass.
	 */
	public static void openClassState(Activity activity,String classId,String className) {
		Intent intent = new Intent(activity, ClassStateActivity.class);
		intent.putExtra("class_id", classId);
		intent.putExtra("class_name", className);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}

	/**
	 * position goes along with the ClassState. broadcastClassStateChange also sends an int under
	 * the same key name.
	 */
	public static void openClassStateDetail(Activity activity,ClassState classState, int position) {
		Intent intent = new Intent(activity, ClassStateDetailActivity.class);
		intent.putExtra("classState", classState);
		intent.putExtra("position", position);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}

	/**
	 * Passes an int under alreadySelectedImages, and the reply comes back to the given Activity
	 * under request code 107.
	 */
	public static void openPicturePick(Activity context, int alreadySelectedImages) {
		Intent intent = new Intent(context, PicturePickActivity.class);
		intent.putExtra("alreadySelectedImages", alreadySelectedImages);
		context.startActivityForResult(intent, 107);
		context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Uses the same classId key as openPersonalChatRoom, plus share_item.
	 */
	public static void shareToPersonalChatRoom(BaseActivity activity, String classId, ShareItem shareItem) {
		Intent intent = new Intent(activity, PersonalChatRoomActivity.class);
		intent.putExtra("classId", classId);
		intent.putExtra("share_item", shareItem);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	/**
	 * Starts SchoolMessageAsyncTask as a service with sync_type_key 1 and no other extras. The
	 * class form below sends 2 and adds classId and hashCode.
	 */
	public static void startSchoolMessageSync() {
		Context context = App.getContext();
		Intent intent = new Intent(context, SchoolMessageAsyncTask.class);
		intent.putExtra("sync_type_key", 1);
		context.startService(intent);
	}
	
	
	/**
	 * hashCode is forwarded as the String the caller gives; nothing is computed in this method.
	 */
	public static void startSchoolMessageSyncForClass(String classId, String hashCode) {
		Context context = App.getContext();
		Intent intent = new Intent(context, SchoolMessageAsyncTask.class);
		intent.putExtra("sync_type_key", 2);
		intent.putExtra("classId", classId);
		intent.putExtra("hashCode", hashCode);
		context.startService(intent);
	}
	
	/**
	 * Sends one UploadClassStateItem with no type extra. startUploadClassStateOfType sends a type
	 * without an item, and startUploadClassStateWithType sends both.
	 */
	public static void startUploadClassState(UploadClassStateItem uploadClassStateItem) {
		Context context = App.getContext();
		Intent intent = new Intent(context, UploadClassStateService.class);
		intent.putExtra("uploadClassStateItem", uploadClassStateItem);
		context.startService(intent);
	}
	/**
	 * type is an int forwarded unchanged; prepare() calls this with 1.
	 */
	public static void startUploadClassStateOfType(int type) {
		Context context = App.getContext();
		Intent intent = new Intent(context, UploadClassStateService.class);
		intent.putExtra("type", type);
		context.startService(intent);
	}

	/**
	 * Run when the publish screen opens: starts the upload service with no item, so states
	 * saved as drafts while offline (type 1) are sent before a new one is written.
	 */
	public static void prepare() {
		startUploadClassStateOfType(1);
	}

	public static void startUploadClassStateWithType(UploadClassStateItem uploadClassStateItem,int type) {
		Context context = App.getContext();
		Intent intent = new Intent(context, UploadClassStateService.class);
		intent.putExtra("type", type);
		intent.putExtra("uploadClassStateItem", uploadClassStateItem);
		context.startService(intent);
	}
	
	/**
	 * First link of a chain. openWebView passes a null back title to openWebViewWithBackTitle,
	 * which passes false for showTitle and isHow to openWebViewFull. For example, openWebView(a,
	 * null, "T", u) ends with the extras url, title, showTitle false and isHow false, and with no
	 * itemId or backTitle key.
	 */
	public static void openWebView(Activity activity, String itemId, String title, String url) {
		openWebViewWithBackTitle(activity, itemId, title, url, null);
	}
	
	public static void openWebViewWithBackTitle(Activity activity, String itemId, String title, String url, String backtitle) {
		openWebViewFull(activity, itemId, title, url, backtitle, false, false);
	}
	
	public static void openWebViewFull(Activity activity, String itemId, String title, String url, String backtitle, boolean showTitle, boolean isHow) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		// A null itemId is left out rather than stored as null, so the target finds no itemId key
		// at all.
		if (itemId != null) {
			intent.putExtra("itemId", itemId);
		}
		// showTitle and isHow are written on every call, as false when reached through the two
		// shorter overloads.
		intent.putExtra("showTitle", showTitle);
		intent.putExtra("isHow", isHow);
		// backTitle follows the same rule as itemId: it is omitted when null.
		if (backtitle != null) {
			intent.putExtra("backTitle", backtitle);
		}
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	/**
	 * Forwards a null back title, which openArticleWithBackTitle then leaves out of the Intent.
	 */
	public static void openArticle(Activity activity, NewsItemBean newsItemBean) {
		openArticleWithBackTitle(activity, newsItemBean, null);
	}
	
	public static void openArticleWithBackTitle(Activity activity, NewsItemBean newsItemBean, String backTitle) {
		Intent intent = new Intent(activity, ArticleActivity.class);
		intent.putExtra("newsItem", newsItemBean);
		if (backTitle != null) {
			intent.putExtra("backTitle", backTitle);
		}
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	/**
	 * openAddContactsJustCreated below differs only by setting is_just_create to true; here that
	 * key is absent.
	 */
	public static void openAddContacts(Activity activity, String classID) {
		Intent intent = new Intent(activity, AddContactsActivity.class);
		intent.putExtra("class_id", classID);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	public static void openAddContactsJustCreated(Activity activity, String classID) {
		Intent intent = new Intent(activity, AddContactsActivity.class);
		intent.putExtra("class_id", classID);
		intent.putExtra("is_just_create", true);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	public static void openInvitePersonFromContacts(Activity activity, String classID) {
		Intent intent = new Intent(activity, InvitePersonFromContactsActivity.class);
		intent.putExtra("class_id", classID);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	
	/**
	 * Unlike the web view helpers, this writes backTitle even when it is null, so the key exists
	 * with a null value.
	 */
	public static void openAllcom(Activity activity, String itemType, String itemID, String backtitle) {
		Intent intent = new Intent(activity, AllcomActivity.class);
		intent.putExtra("itemType", itemType);
		intent.putExtra("itemId", itemID);
		intent.putExtra("backTitle", backtitle);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	public static void openCreateClass(Activity activity) {
		Intent intent = new Intent(activity, CreateClassActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	public static void openRegisterFinishWizard(Activity activity) {
		Intent intent = new Intent(activity, RegisterFinishWizardActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	
	public static void openPublicPlatform(Activity activity, String broadId) {
		Intent intent = new Intent(activity, PublicPlatformActivity.class);
		intent.putExtra("broad_id", broadId);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
	}
	/**************************** broadcast sync *****************************/
	public static void broadcastClassListSync() {
		// These broadcasts go through LocalBroadcastManager, so they reach only receivers
		// registered with it inside this process. Each uses a fixed action string that receivers
		// must register with the identical spelling.
		Intent intent = new Intent("com.yanchuan.im.sync.class_list");
		LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
	}
	
	/**
	 * Carries classId as the only extra alongside the action.
	 */
	public static void broadcastContactsListSync(String classId) {
		Intent intent2 = new Intent("com.yanchuan.im.sync.contacts_list");
		intent2.putExtra("classId", classId);
		LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent2);
	}
	
	/**
	 * Success and failure of an upload use two separate actions rather than one action with a
	 * flag, so a receiver must register for both to hear every outcome.
	 */
	public static void broadcastUploadStateSuccess() {
		Intent intent = new Intent("com.yanchuan.im.internal.upload_state_finish_SUCCESS");
		LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
	}
	
	public static void broadcastUploadStateFail() {
		Intent intent = new Intent("com.yanchuan.im.internal.upload_state_finish_FAIL");
		LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
	}
	
	public static void broadcastTeacherTimeFinish() {
		Intent intent = new Intent("com.yanchuan.im.internal.asy-teachertime_finish");
		LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
	}
	
	/**
	 * The extra key is digAndReceiveItems, with a single g, unlike the parameter name.
	 */
	public static void broadcastDiggReceiveDetailFinish(DiggAndReceiveItems diggAndReceiveItems) {
		Intent intent = new Intent("com.yanchuan.im.internal.diggest_receive_detail_finish");
		intent.putExtra("digAndReceiveItems", diggAndReceiveItems);
		LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
	}
	
	public static void broadcastPublishActivityFinish() {
		Intent intent = new Intent("com.yanchuan.im.internal.publish_activity_finish");
		LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
	}
	
	/**
	 * Sends only an int position, whereas broadcastClassStateDelete sends the whole ClassState.
	 */
	public static void broadcastClassStateChange(int position) {
		Intent intent = new Intent("com.yanchuan.im.internal.class_state_change");
		intent.putExtra("position", position);
		LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
	}
	
	public static void broadcastClassStateDelete(ClassState classState) {
		Intent intent = new Intent("com.yanchuan.im.internal.class_state_delete");
		intent.putExtra("ClassState", classState);
		LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
	}
	
	public static void broadcastNetworkChanged() {
		Intent intent = new Intent("com.yanchuan.im.internal.network_changed");
		LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
	}
	/**
	 * The two DetailWebViewActivity helpers set no transition animation. Each sends either url or
	 * AttachmentItem, never both.
	 */
	public static void openDetailWebView(Activity context, String url) {
		Intent intent = new Intent(context, DetailWebViewActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	public static void openDetailWebViewWithAttachment(Activity context, AttachmentItem attachmentItem) {
		Intent intent = new Intent(context, DetailWebViewActivity.class);
		intent.putExtra("AttachmentItem", attachmentItem);
		context.startActivity(intent);
	}
}
