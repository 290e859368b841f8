/*
 * Wraps the backend's class-status, like and receipt, class settings and teacher preference calls
 * as blocking static methods. Each method builds a string parameter map and sends it through
 * ApiRequester.request. It parses the reply with org.json and checks ErrorCode.fromResponse before
 * reading "data". The three status-list fetchers share parseClassStates, and the like-list fetcher
 * uses parseDiggAndReceive; both turn any failure into null. Most fetch and update methods print
 * exceptions and return null, false or 0, while the posting methods throw. Some methods also write
 * to UserPrefs: the per-class newest-message markers and the "user_phone_show" flag shared by the
 * phone-number pair.
 */
package com.evlerix.im.api;

import android.text.TextUtils;
import android.util.Log;

import com.evlerix.im.model.AttachmentItem;
import com.evlerix.im.model.ClassState;
import com.evlerix.im.model.CommentItem;
import com.evlerix.im.model.DiggAndReceiveItems;
import com.evlerix.im.model.DiggItem;
import com.evlerix.im.model.UploadClassStateItem;
import com.evlerix.im.model.User;
import com.evlerix.im.sdk.api.ErrorCode;
import com.evlerix.im.sdk.base.ApiException;
import com.evlerix.im.sdk.util.ChatIdCodec;
import com.evlerix.im.util.ApiRequester;
import com.evlerix.im.util.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so calls need no set order; the only state shared between calls is what some
 * methods write to UserPrefs.
 */
public class ClassApi {

	/**
	 * Null arguments are left out of the request map rather than sent as empty values. Returns
	 * null when the request throws or parseClassStates rejects the reply. An empty list means a
	 * successful reply with no items.
	 */
	public static ArrayList<ClassState> fetchClassStates(String last_msg_id, String classId) {
		ArrayList<ClassState> items = null;
		try {
			HashMap<String, String> map = new HashMap<>();
			if (last_msg_id != null) {
				map.put("msg_id", last_msg_id);
			}
			if (classId != null) {
				map.put("class_id", classId);
			}
			String response = ApiRequester.request("http://203.0.113.10/vip/api/v2/statuses/list?api_version=v1", map);
			items = parseClassStates(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}
	/**
	 * msg_id is always put, even when null. class_id is skipped both when null and when empty,
	 * because TextUtils.isEmpty covers both cases. Any failure is printed and gives null.
	 */
	public static DiggAndReceiveItems fetchDiggList(String msg_id, String class_id) {
		DiggAndReceiveItems item = null;
		try {
			HashMap<String, String> map = new HashMap<>();
			map.put("msg_id", msg_id);
			if (!TextUtils.isEmpty(class_id)) {
				map.put("class_id", class_id);
			}
			String response = ApiRequester.request("http://backend.example/api/1.0/digg/list?api_version=v1", map);
			item = parseDiggAndReceive(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * All three arrays are required: getJSONArray throws when one is missing. The catch then
	 * returns null, as it does for a non-success code, so callers get null rather than an
	 * ApiException.
	 */
	private static DiggAndReceiveItems parseDiggAndReceive(String response)
			throws ApiException {
		DiggAndReceiveItems items = new DiggAndReceiveItems();
		try {
			JSONObject jsonObject = new JSONObject(response);
			ErrorCode error = ErrorCode.fromResponse(jsonObject);
			if (error != ErrorCode.SUCCESS) {
				// Thrown only to reach the catch below, which turns it into a null result.
				throw new ApiException("");
			}
			JSONObject data = jsonObject.getJSONObject("data");

			JSONArray diggArray = data.getJSONArray("digg_list");
			// Arrays are sized from the JSON arrays, so an empty list gives a zero-length array,
			// never null; parseClassStates behaves differently.
			DiggItem[] diggItems = new DiggItem[diggArray.length()];
			for (int i = 0; i < diggArray.length(); i++) {
				JSONObject user = diggArray.getJSONObject(i);
				DiggItem dg = new DiggItem();
				// optString without a fallback yields an empty string for a missing key, so every
				// field ends up non-null.
				dg.avatar = user.optString("avatar_url");
				dg.show_name = user.optString("show_name");
				dg.userId = user.optString("user_id");
				diggItems[i] = dg;
			}
			JSONArray receiveArray = data.getJSONArray("receive_list");
			DiggItem[] receiveItems = new DiggItem[receiveArray.length()];
			for (int i = 0; i < receiveArray.length(); i++) {
				JSONObject user = receiveArray.getJSONObject(i);
				DiggItem rc = new DiggItem();
				rc.avatar = user.optString("avatar_url");
				rc.show_name = user.optString("show_name");
				rc.userId = user.optString("user_id");
				receiveItems[i] = rc;
			}
			JSONArray unreceiveArray = data.getJSONArray("unreceive_list");
			DiggItem[] unreceiveItems = new DiggItem[unreceiveArray.length()];
			for (int i = 0; i < unreceiveArray.length(); i++) {
				JSONObject user = unreceiveArray.getJSONObject(i);
				DiggItem urc = new DiggItem();
				urc.avatar = user.optString("avatar_url");
				urc.show_name = user.optString("show_name");
				urc.userId = user.optString("user_id");
				unreceiveItems[i] = urc;
			}

			items.diggItems = diggItems;
			items.receiveItems = receiveItems;
			items.unReceiveItems = unreceiveItems;

		} catch (Exception e) {
			return null;
		}
		return items;
	}
	

	/**
	 * Filters by both scope and list_type. class_id is always sent, even if null, and both ints
	 * are sent as decimal strings, e.g. scope 2 becomes "2".
	 */
	public static ArrayList<ClassState> fetchClassStatesByListType(String classId,
			String last_msg_id, int scope, int list_type) {
		ArrayList<ClassState> items = null;
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("class_id", classId);
			map.put("list_type", String.valueOf(list_type));
			map.put("scope", String.valueOf(scope));
			if (last_msg_id != null) {
				map.put("msg_id", last_msg_id);
			}
			String response = ApiRequester.request("http://backend.example/api/1.0/statuses/list2?api_version=v1", map);
			items = parseClassStates(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Same request as fetchClassStatesByListType without list_type; scope picks the endpoint
	 * before the map is built.
	 */
	public static ArrayList<ClassState> fetchClassStatesByScope(String classId,
			String last_msg_id, int scope) {
		ArrayList<ClassState> items = null;
		String api_url = "http://backend.example/api/1.0/statuses/list2?api_version=v1";
		// scope 4 is served by the older list endpoint
		if(scope == 4){
			api_url = "http://backend.example/api/1.0/statuses/list?api_version=v1";
		}
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("class_id", classId);
			map.put("scope", String.valueOf(scope));
			if (last_msg_id != null) {
				map.put("msg_id", last_msg_id);
			}
			String response = ApiRequester.request(api_url, map);
			items = parseClassStates(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Converts the "data" array of a status-list reply into ClassState objects, one per element,
	 * in reply order. Missing scalar fields fall back to empty strings or 0, except msg_type and
	 * s_type, which default to 1. Any exception discards the partial list and returns null; this
	 * includes a non-success code or an element that is not an object.
	 */
	private static ArrayList<ClassState> parseClassStates(String response)
			throws ApiException {
		ArrayList<ClassState> items;
		String msg_id, userid, class_id, class_name, to_whoes, to_whoes_detail, send_user_name, send_user_id, content, show_name, url_key;

		long creation_date;
		JSONArray comment_list;
		JSONArray digg_list;
		int msg_type, is_private, read_count, s_type, receive_count, digg_count;
		String user_avatar;
		try {
			items = new ArrayList<ClassState>();
			JSONObject jsonObject = new JSONObject(response);
			ErrorCode error = ErrorCode.fromResponse(jsonObject);
			if (error != ErrorCode.SUCCESS) {
				throw new ApiException("");
			}

			// data must be an array here; an object or a missing key throws, and the result is
			// null.
			JSONArray array = jsonObject.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				msg_id = item.optString("msg_id", "");
				userid = item.optString("user_id", "");
				class_id = item.optString("class_id", "");
				// The key is read exactly as clas_name, so a field named class_name in the reply
				// would not be picked up and the name would stay empty.
				class_name = item.optString("clas_name", "");
				creation_date = item.optLong("creation_date", 0L);
				is_private = item.optInt("is_private", 0);
				read_count = item.optInt("read_count", 0);
				user_avatar = item.optString("user_avatar", "");
				show_name = item.optString("show_name", "");
				// The recipient fields are read from to_whos and to_whos_detail.
				to_whoes = item.optString("to_whos", "");
				to_whoes_detail = item.optString("to_whos_detail", "");
				send_user_name = item.optString("send_user_name", "");
				send_user_id = item.optString("send_user_id", "");
				msg_type = item.optInt("msg_type", 1);
				s_type = item.optInt("s_type", 1);
				content = item.optString("content", "");
				url_key = item.optString("url_key", "");
				receive_count = item.optInt("receive_count", 0);
				digg_count = item.optInt("digg_count", 0);

				// Attachment parsing is handed to UploadClassStateItem. A missing or empty array
				// leaves the attachments null, not a zero-length array.
				JSONArray attachmentArray = item.optJSONArray("attachment");
				AttachmentItem[] attachmentItems = null;
				if (attachmentArray != null && attachmentArray.length() > 0) {
					attachmentItems = UploadClassStateItem.getAttachmentItemFromJsonArray(attachmentArray);
				}

				comment_list = item.optJSONArray("comment_list");
				CommentItem[] commentItems = null;
				// Comments, likes and receipts follow the same pattern: an absent or empty array
				// gives null, so consumers of ClassState must null-check these arrays.
				if (comment_list != null && comment_list.length() > 0) {
					commentItems = new CommentItem[comment_list.length()];
					for (int j = 0; j < commentItems.length; j++) {

						JSONObject comment_list_item = comment_list
								.getJSONObject(j);
						CommentItem commentItem = new CommentItem();
						commentItem.userId = comment_list_item.optString(
								"user_id", "");
						commentItem.show_name = comment_list_item.optString(
								"show_name", "");
						commentItem.comment = comment_list_item.optString(
								"comment", "");
						commentItems[j] = commentItem;

					}
				}

				digg_list = item.optJSONArray("digg_list");
				DiggItem[] diggItems = null;
				if (digg_list != null && digg_list.length() > 0) {
					diggItems = new DiggItem[digg_list.length()];
					for (int j = 0; j < diggItems.length; j++) {
						JSONObject dg = digg_list.getJSONObject(j);
						DiggItem di = new DiggItem();
						di.userId = dg.optString("user_id", "");
						di.show_name = dg.optString("show_name", "");
						// Like entries carry avatar_url. Receipt entries below read only user_id
						// and show_name, so their avatar keeps whatever DiggItem starts with.
						di.avatar = dg.optString("avatar_url", "");

						diggItems[j] = di;
					}
				}

				// is_digg, is_receive and is_private become true only for exactly 1; values such
				// as 0, 2 or -1 all map to false.
				int is_digg = item.optInt("is_digg", 0);

				JSONArray receive_array = item.optJSONArray("receive_list");
				DiggItem[] receive_items = null;
				if (receive_array != null && receive_array.length() > 0) {
					receive_items = new DiggItem[receive_array
							.length()];
					for (int j = 0; j < receive_items.length; j++) {

						JSONObject receive_item = receive_array
								.getJSONObject(j);
						DiggItem rc_item = new DiggItem();
						rc_item.userId = receive_item.optString("user_id", "");
						rc_item.show_name = receive_item.optString(
								"show_name", "");
						receive_items[j] = rc_item;

					}
				}

				int is_receive = item.optInt("is_receive", 0);

				ClassState classState = new ClassState();
				{
					classState.setAvatar(user_avatar);
					classState.setMsgType(msg_type);
					classState.setMsgId(msg_id);
					classState.setUserId(userid);
					classState.setClassId(class_id);
					classState.setClassName(class_name);
					classState.setCreationDate(creation_date);
					classState.setIsPrivate(is_private == 1);
					classState.setReadCount(read_count);
					classState.setToWhos(to_whoes);
					classState.setToWhosDetail(to_whoes_detail);
					// The sender name falls back to show_name when send_user_name is null or
					// empty. For example, send_user_name "" with show_name "X" stores "X".
					if (!TextUtils.isEmpty(send_user_name)) {
						classState.setSend_user_name(send_user_name);
					} else {
						classState.setSend_user_name(show_name);
					}

					classState.setSend_user_id(send_user_id);
					classState.setContent(content);
					classState.setSType(s_type);
					classState.setAttachments(attachmentItems);
					classState.setCommentItems(commentItems);
					classState.setDiggItems(diggItems);
					classState.setReceiveItems(receive_items);
					classState.setIsDigg(is_digg == 1);
					classState.setIsReceive(is_receive == 1);
					classState.setUrl_key(url_key);
					classState.setReceiveCount(receive_count);
					classState.setDiggCount(digg_count);
				}
				

				items.add(classState);
			}

		} catch (Exception e) {
			return null;
		}
		return items;
	}

	
	/**
	 * Returns true on success. A non-success code that carries a message throws ApiException with
	 * that message; one with an empty message returns false instead. Network and JSON failures
	 * propagate, because the catch rethrows them.
	 */
	public static boolean postClassState(String content, int msgType,
			ArrayList<String> imagesUrl, String toClasses) throws Exception{
		String response = "";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("msg_type", String.valueOf(msgType));
		params.put("to_classes", ChatIdCodec.encode(toClasses));

		params.put("content", content == null ? "" : content);
		// images is sent only when there is at least one URL. The URLs are joined into a JSON
		// array string such as ["a","b"] and passed through ChatIdCodec.encode.
		if (imagesUrl != null && imagesUrl.size() > 0) {
			JSONArray jsonImagesUrl = new JSONArray();
			for (String temp : imagesUrl) {
				jsonImagesUrl.put(temp);
			}
			params.put("images", ChatIdCodec.encode(jsonImagesUrl.toString()));
		}
		try {
			response = ApiRequester.request("http://203.0.113.10/vip/api/statuses/post?api_version=v1", params);
			JSONObject jsonObject = new JSONObject(response);
			ErrorCode error = ErrorCode.fromResponse(jsonObject);
			if (error != ErrorCode.SUCCESS) {
				if (TextUtils.isEmpty(error.getMessage())) {
				} else {
					throw new ApiException(error.getMessage());
				}
			}
			// Reached either on success or on a failure with an empty message; only the first
			// returns true.
			return error == ErrorCode.SUCCESS;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Reply handling is the same as in postClassState. Here attachments come from the upload item
	 * as a JSON string and are always sent, and to_classes is logged before encoding.
	 */
	public static boolean publishClassState(UploadClassStateItem uploadItem) throws Exception {
		String response = "";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("msg_type", String.valueOf(uploadItem.getMsgType()));
		String toClasses = uploadItem.getToClasses();
		Log.i("publishClassState", toClasses);
		params.put("to_classes", ChatIdCodec.encode(toClasses));

		String content = uploadItem.getContent();
		params.put("content", content == null ? "" : content);
		params.put("attachment", ChatIdCodec.encode(uploadItem.getUploadAttachmentJsonArrayString()));
		try {
			response = ApiRequester.request("http://203.0.113.10/vip/api/v2/statuses/post?api_version=v1", params);
			JSONObject jsonObject = new JSONObject(response);
			ErrorCode error = ErrorCode.fromResponse(jsonObject);
			if (error != ErrorCode.SUCCESS) {
				if (TextUtils.isEmpty(error.getMessage())) {
				} else {
					throw new ApiException(error.getMessage());
				}
			}
			return error == ErrorCode.SUCCESS;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Posts a status and returns the new msg_id.
	 */
	public static String postStatus(String class_ids, int s_type, int scope,
			String content, ArrayList<String> chatImages, ArrayList<User> with_users,
			boolean send_msg_to_parents, boolean is_included_all_teacher)
			throws Exception {
		String msg_id = null;
		HashMap<String, String> params = new HashMap<String, String>();
		// class_ids is sent unchanged under class_id, so a caller passing several ids must format
		// them as the server expects.
		params.put("class_id", class_ids);
		params.put("s_type", String.valueOf(s_type));
		params.put("scope", String.valueOf(scope));
		params.put("content", content == null ? "" : content);
		params.put("is_all", is_included_all_teacher ? "1" : "0");
		// With send_msg_to_parents, images are left out entirely and send_msg=1 is added.
		// Otherwise images is always sent, as "[]" when chatImages is null or empty.
		if (!send_msg_to_parents) {
			JSONArray array = new JSONArray();
			if (chatImages != null) {
				for (String url : chatImages) {
					array.put(url);
				}
			}
			params.put("images", ChatIdCodec.encode(array.toString()));
		} else {
			params.put("send_msg", "1");
		}

		// with_users is omitted when the list is null but sent as "[]" when it is empty. Only the
		// user ids are included.
		if (with_users != null) {
			JSONArray array = new JSONArray();
			for (User to : with_users) {
				array.put(to.getUserId());
			}
			params.put("with_users", ChatIdCodec.encode(array.toString()));
		}

		String response = ApiRequester.request("http://backend.example/api/1.0/statuses/post?api_version=v1", params);
		JSONObject jsonObject = new JSONObject(response);
		ErrorCode error = ErrorCode.fromResponse(jsonObject);
		// A non-success code throws with the server message. A successful reply without a data
		// object throws JSONException to the caller. A successful reply without msg_id returns
		// null.
		if (error != ErrorCode.SUCCESS) {
			throw new ApiException(error.getMessage());
		} else {
			JSONObject data = jsonObject.getJSONObject("data");
			msg_id = data.optString("msg_id", null);
			return msg_id;
		}
	}
	
	
	/**
	 * Returns true only when the call succeeds and data is exactly the string "ok". Every failure,
	 * including a non-success code, is printed and reported as false.
	 */
	public static boolean deleteClassState(String msg_id, int delete_scope) {
		boolean result = false;
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("msg_id", msg_id);
			map.put("scope", String.valueOf(delete_scope));
			String response = ApiRequester.request("http://backend.example/api/1.0/statuses/delete?api_version=v1", map);
			JSONObject jsonObject = new JSONObject(response);
			ErrorCode error = ErrorCode.fromResponse(jsonObject);
			if (error != ErrorCode.SUCCESS) {
				throw new ApiException(error.getMessage());
			} else {
				String data = jsonObject.optString("data", "");
				result = data.equals("ok");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	
	/**
	 * Both getJSONArray calls run before any caching, so if either list "3" or "4" is missing,
	 * neither is cached and false is returned. true means both lists were processed.
	 */
	public static boolean syncLatestStates() {
		try {
			HashMap<String, String> map = null;  
			String response = ApiRequester.request("http://backend.example/api/1.0/statuses/nlatest?api_version=v1", map);
			JSONObject jsonObject = new JSONObject(response);
			ErrorCode error = ErrorCode.fromResponse(jsonObject);
			if (error != ErrorCode.SUCCESS) {
				throw new ApiException("");
			}
			JSONObject data = jsonObject.getJSONObject("data");
			JSONArray msg_list_one = data.getJSONArray("3");
			JSONArray msg_list_two = data.getJSONArray("4");
			cacheLatestStates(msg_list_one, 3);
			cacheLatestStates(msg_list_two, 4);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Stores the newest message of each class in the preferences.
	 */
	private static void cacheLatestStates(JSONArray jsonArray, int type) throws JSONException {
		// Each entry updates only its own class key; entries for the same class later in the array
		// can overwrite earlier ones when their msg_id compares greater.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject latest_item = jsonArray.getJSONObject(i);
			String class_id = latest_item.optString("class_id", "");
			String msg_id = latest_item.optString("msg_id", "");
			// type 3 uses newest_class_notice_key followed by class_id, and any other type uses
			// newest_parent_state_key. For example, class 12 with type 4 uses
			// newest_parent_state_key12.
			String key = String.format(type ==3? "newest_class_notice_key%s" : "newest_parent_state_key%s", class_id);
			String value = UserPrefs.getStringPrefOrDefault(key, "");
			// A never-written key yields "", which splits into one element, so the length check
			// forces a write. compareTo orders the ids character by character. A saved
			// "1005@-MSG-@new" against an incoming "1010" gives a positive result and stores
			// "1010@-MSG-@new". An equal id leaves the stored value unchanged.
			String[] split = value.split("@-MSG-@");
			// write when nothing is saved yet or the incoming msg_id is newer than the saved one;
			// ContactsAdapter reads "msgId@-MSG-@new"
			if(split.length < 2 || msg_id.compareTo(split[0]) > 0){
				UserPrefs.putStringPref(key, msg_id + "@-MSG-@new");
			}
		}
	}

	
	/**
	 * One method serves both class images: the flag picks both the endpoint and the parameter
	 * name, avatar_url or background. Returns true only when data is "ok"; failures are printed
	 * and return false.
	 */
	public static boolean updateClassAvatarOrBackground(String classId,
			String value, boolean updateAvatar) {
		String url = updateAvatar ? "http://backend.example/api/1.0/class/update_avatar?api_version=v1"
				: "http://backend.example/api/1.0/class/update_background?api_version=v1";

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("class_id", classId);
		if (updateAvatar) {
			map.put("avatar_url", value);
		} else {
			map.put("background", value);
		}
		try {
			String response = ApiRequester.request(url, map);
			JSONObject jsonObject = new JSONObject(response);
			ErrorCode error = ErrorCode.fromResponse(jsonObject);
			if (error != ErrorCode.SUCCESS) {
				throw new ApiException("");
			}
			String data = jsonObject.optString("data", "");
			return data.equals("ok");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}
	
	/**
	 * The flag is true only when is_shut_phone_number is 1, and it is mirrored into the
	 * user_phone_show preference. On failure the preference is not touched and false is returned,
	 * so false does not distinguish an off flag from an error.
	 */
	public static boolean isPhoneNumberShut(){
		boolean result = false;
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			String response = ApiRequester.request("http://203.0.113.10/vip/api/teacher/getShutPhoneFlag?api_version=v1", map);
			JSONObject jsonObject = new JSONObject(response);
			ErrorCode error = ErrorCode.fromResponse(jsonObject);
			if (error != ErrorCode.SUCCESS) {
				throw new ApiException("");
			}
			JSONObject data = jsonObject.getJSONObject("data");
			int is_shut_phone_number = data.optInt("is_shut_phone_number", 0);
			result = is_shut_phone_number==1;
			UserPrefs.putBooleanPref("user_phone_show", result);
		} catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Sends the phone number shut flag and stores it locally on success.
	 */
	public static void setPhoneNumberShut(boolean isShut){
		HashMap<String, String> map = new HashMap<String, String>();
		// The boolean is sent as "1" or "0".
		map.put("is_shut_phone_number", isShut?"1":"0");
		try {
			String response = ApiRequester.request("http://203.0.113.10/vip/api/teacher/updateShutPhoneFlag?api_version=v1", map);
			JSONObject jsonObject = new JSONObject(response);
			ErrorCode error = ErrorCode.fromResponse(jsonObject);
			if (error != ErrorCode.SUCCESS) {
				throw new ApiException("");
			}
			// The preference is written only after a success code. A failed call leaves the stored
			// value as it was and is only printed, not reported to the caller.
			UserPrefs.putBooleanPref("user_phone_show", isShut);
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * @return map of exp, grade, sun, moon, star and coin, or null on failure
	 */
	public static HashMap<String, Integer> getUserGrade(){
		HashMap<String, Integer> map = null;
		try {
			// The request is sent with a null parameter map.
			String response = ApiRequester.request("http://203.0.113.11/vip/account/user/grade_info.json?api_version=v1", null);
			JSONObject json = new JSONObject(response);
			ErrorCode error = ErrorCode.fromResponse(json);
			if (error != ErrorCode.SUCCESS) {
				throw new ApiException("");
			}
			// optJSONObject returns null when data is absent. The next optInt then throws, the
			// catch prints it, and null is returned. Individual missing fields default to 0.
			JSONObject data = json.optJSONObject("data");
			int exp = data.optInt("exp", 0);
			int grade = data.optInt("grade", 0);
			int sun = data.optInt("sun", 0);
			int moon = data.optInt("moon", 0);
			int star = data.optInt("star", 0);
			int coin = data.optInt("coin", 0);
			
			map = new HashMap<String, Integer>();
			map.put("exp", exp);
			map.put("grade", grade);
			map.put("sun", sun);
			map.put("moon", moon);
			map.put("star", star);
			map.put("coin", coin);
		}catch (Exception e){
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * @return the SMS limit count of the class, 0 on failure
	 */
	public static int getSmsLimitCount(String class_id){
		// 0 is both the failure value and a possible real count. A missing data object ends the
		// same way as in getUserGrade.
		int count = 0;
		try {
			HashMap<String, String> params = new HashMap<>();
			params.put("class_id", class_id);
			String response = ApiRequester.request("http://backend.example/api/1.0/user/sms_limit?api_version=v1", params);
			JSONObject json = new JSONObject(response);
			ErrorCode error = ErrorCode.fromResponse(json);
			if (error != ErrorCode.SUCCESS) {
				throw new ApiException("");
			}
			JSONObject data = json.optJSONObject("data");
			 count = data.optInt("count", 0);
		}catch (Exception e){
			e.printStackTrace();
		}
		return count;
	}
	/**
	 * Accepts (is_accept = 1) or rejects (is_accept = -1) a join request.
	 * @return the "data" field of the response
	 */
	public static String acceptJoinRequest(String class_id, String apply_user_id, boolean isAccept) throws ApiException{
		HashMap<String, String> params = new HashMap<>();
		params.put("class_id", class_id);
		params.put("apply_user_id", apply_user_id);
		// isAccept true sends 1 and false sends -1; 0 is never sent.
		params.put("is_accept", String.valueOf(isAccept?1:-1));
		try {
			String res = ApiRequester.request("http://203.0.113.10/vip/api/class/accept_join?api_version=v1", params);
			JSONObject json = new JSONObject(res);
			ErrorCode error = ErrorCode.fromResponse(json);
			if (error != ErrorCode.SUCCESS) {
				throw new ApiException(error.getMessage());
			}
			String id = json.optString("data", "");
			return id;
		} catch (JSONException e) {
			throw new ApiException(ErrorCode.PARSE_JSON_ERROR.getMessage());
		}
	}
	/**
	 * @return the error code of the response
	 */
	public static ErrorCode batchInvite(String class_id, String phoneList){
		HashMap<String, String> params = new HashMap<>();
		params.put("class_id", class_id);
		params.put("phone_list", phoneList);
		// The server code is returned as is, success or not. Parse failures map to
		// PARSE_JSON_ERROR and any other Exception maps to NETWORK_ERROR, so no Exception leaves
		// this method.
		try {
			String res = ApiRequester.request("http://203.0.113.10/vip/api/user/batch_invite?api_version=v1", params);
			JSONObject json = new JSONObject(res);
			ErrorCode error = ErrorCode.fromResponse(json);
			return error;
		} catch (JSONException e) {
			return ErrorCode.PARSE_JSON_ERROR;
		} catch (Exception e) {
			return ErrorCode.NETWORK_ERROR;
		}
	}

	/**
	 * @return the mix url of the class, or null on failure
	 */
	public static String getMixUrl(String class_id){
		HashMap<String, String> params = new HashMap<>();
		params.put("class_id", class_id);
		try {
			String res = ApiRequester.request("http://203.0.113.10/vip/api/class/mixurl?api_version=v1", params);
			JSONObject json = new JSONObject(res);
			ErrorCode error = ErrorCode.fromResponse(json);
			if (error != ErrorCode.SUCCESS) {
				return null;
			}
			// A success reply without data throws and ends as null. A data object without url
			// gives "", so callers see null for failures and an empty string when url is missing.
			String url = json.getJSONObject("data").optString("url", "");
			return url;
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return null;
	}

	public static boolean updateChatSchedule(boolean isChatOn,String chatWeek,String startTime,String endTime){
		HashMap<String, String> params = new HashMap<>();
		// When the switch is off, only is_chat_switch_on=0 is sent and the week and times are left
		// out. When it is on, the three values are sent as given, including any that are null.
		params.put("is_chat_switch_on", isChatOn ? "1" : "0");
		if(isChatOn){
			params.put("allow_to_chat_week", chatWeek);
			params.put("start_chat_time", startTime);
			params.put("end_chat_time", endTime);
		}
		try {
			String res = ApiRequester.request("http://203.0.113.10/vip/api/teacher/updateChatSchedule?api_version=v1", params);
			JSONObject json = new JSONObject(res);
			ErrorCode error = ErrorCode.fromResponse(json);
			return error == ErrorCode.SUCCESS;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Updates the class info with the given params.
	 * @throws ApiException when the server returns a message to display
	 */
	public static boolean updateClassInfo(HashMap<String, String> params) throws ApiException{
		boolean result = false;
		try {
			String res = ApiRequester.request("http://203.0.113.10/vip/api/teacher/updateClassInfo?api_version=v1", params);
			JSONObject json = new JSONObject(res);
			ErrorCode error = ErrorCode.fromResponse(json);
			// Only DISPLAY_ERROR_MSG becomes an exception; every other non-success code returns
			// false. JSON errors are printed and also give false. The params map is sent as the
			// caller built it.
			if(error==ErrorCode.DISPLAY_ERROR_MSG){
				throw new ApiException(error.getMessage());
			}
			result = error == ErrorCode.SUCCESS;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
		获取聊天课程表
	 */
	public static String[] getChatSchedule(){
		String[] result = null;
		HashMap<String, String> params = new HashMap<>();
		try {
			String res = ApiRequester.request("http://203.0.113.10/vip/api/teacher/getChatSchedule?api_version=v1", params);
			JSONObject json = new JSONObject(res);
			ErrorCode error = ErrorCode.fromResponse(json);
			if(error==ErrorCode.SUCCESS){
				JSONObject data = json.getJSONObject("data");
				// is_chat_switch_on
				String cahtOffOrOn = data.optString("is_chat_switch_on", "0");
				// allow_to_chat_week
				String days = data.optString("allow_to_chat_week", "");
				// start_chat_time
				String chat_start = data.optString("start_chat_time", "");
				// end_chat_time
				String chat_end = data.optString("end_chat_time", "");

				// The order is fixed: switch flag (string, default "0"), allowed weekdays, start
				// time, end time. Callers index into the array, so reordering it breaks them. The
				// result is null for any non-success code or exception.
				result = new String[]{
						cahtOffOrOn,
						days,
						chat_start,
						chat_end
				};
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
