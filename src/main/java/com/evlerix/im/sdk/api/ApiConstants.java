/*
 * Holds the app's string constants: endpoint addresses, format templates that callers fill in,
 * action and key identifiers, and media host prefixes. Each endpoint joins a private base address,
 * a path and a fixed "api_version=v1" query. There is no logic and no mutable state. Each public
 * value is a constant expression, so the compiler inlines it into calling classes, and a change
 * only takes effect once those callers are recompiled too.
 */
package com.evlerix.im.sdk.api;

public class ApiConstants {
	

    /**
     * Base for most endpoints. It has no trailing slash, so every path joined onto it starts with
     * "/" and the result has exactly one separator.
     */
    private static final String API_BASE_URL = "https://api.vip.school-im.example/api/1.0";
    /**
     * Base for the "/api/..." endpoints, including the "/api/v2/..." ones such as the contact list
     * and one variant each of statuses list and post.
     */
    private static final String VIP_BASE_URL = "https://203.0.113.124/vip";
    /**
     * Base for the account endpoints: login, logout, client token, registration, password, phone
     * check and grade info. Their paths all end in ".json" before the query.
     */
    private static final String VIP_BACKUP_BASE_URL = "https://203.0.113.171/vip";
    private static final String TEST_BASE_URL = "http://203.0.113.156:30101/api/1.0";
    private static final String DEV_BASE_URL = "http://203.0.113.187:8081/vip";
    private static final String STAGING_BASE_URL = "http://203.0.113.187:8085/vip";
    
    /**
     * Every endpoint built from a base already ends in "?api_version=v1", so callers that add
     * parameters must use "&", not "?". For example, USER_LIST_URL + "&page=2" gives one query
     * string with two parameters.
     */
    public static final String USER_LIST_URL = API_BASE_URL + "/user/list?api_version=v1";
    public static final String PASSPORT_BIND_URL = API_BASE_URL + "/passport/bind?api_version=v1";
    /**
     * Login, logout and client-token update use the account base rather than API_BASE_URL.
     * Changing that base therefore also moves registration, password and grade-info calls.
     */
    public static final String PASSPORT_LOGIN_URL = VIP_BACKUP_BASE_URL + "/account/passport/login.json?api_version=v1";
    public static final String PASSPORT_LOGOUT_URL = VIP_BACKUP_BASE_URL + "/account/passport/logout.json?api_version=v1";
    public static final String UPDATE_CLIENT_TOKEN_URL = VIP_BACKUP_BASE_URL + "/account/passport/updateClientToken.json?api_version=v1";
    /**
     * Class list, contact list and friend info are on VIP_BASE_URL, while message sending and the
     * chatroom calls are on API_BASE_URL. The two bases use different path layouts, so a path
     * cannot be moved between them unchanged.
     */
    public static final String CLASS_LIST_URL = VIP_BASE_URL + "/api/class/getClassList?api_version=v1";
    public static final String CONTACT_LIST_URL = VIP_BASE_URL + "/api/v2/contact/list?api_version=v1";
    public static final String MESSAGE_SEND_URL = API_BASE_URL + "/message/send?api_version=v1";
    public static final String CHATROOM_CREATE_URL = API_BASE_URL + "/chatroom/create?api_version=v1";
    public static final String CHATROOM_GET_URL = API_BASE_URL + "/chatroom/get?api_version=v1";
    public static final String FRIEND_INFO_URL = VIP_BASE_URL + "/api/user/get_friend_info?api_version=v1";
    public static final String CHATROOM_LEAVE_URL = API_BASE_URL + "/chatroom/leave?api_version=v1";
    public static final String CHATROOM_INVITE_URL = API_BASE_URL + "/chatroom/invite?api_version=v1";
    public static final String CHATROOM_REMOVE_USER_URL = API_BASE_URL + "/chatroom/removeuser?api_version=v1";
    public static final String CLASS_SET_GAG_URL = API_BASE_URL + "/class/set_gag?api_version=v1";
    public static final String UPDATE_NICKNAME_URL = API_BASE_URL + "/user/update_nickname?api_version=v1";
    public static final String UPDATE_PHONE_URL = API_BASE_URL + "/user/update_phone?api_version=v1";
    public static final String UPDATE_SIGN_URL = API_BASE_URL + "/user/update_sign?api_version=v1";
    public static final String UPDATE_PASSWORD_URL = API_BASE_URL + "/user/update_password?api_version=v1";
    public static final String UPDATE_AVATAR_URL = API_BASE_URL + "/user/update_avatar?api_version=v1";
    public static final String UPTOKEN_URL = API_BASE_URL + "/user/get_uptoken?api_version=v1";
    public static final String NEWS_SLIDE_URL = API_BASE_URL + "/news/slide?api_version=v1";
    public static final String BROADUSER_GET_URL = API_BASE_URL + "/broaduser/get?api_version=v1";
    public static final String FEEDBACK_POST_URL = API_BASE_URL + "/feedback/post?api_version=v1";
    public static final String REG_CODE_URL = API_BASE_URL + "/passport/get_reg_code?api_version=v1";
    public static final String REGION_LIST_URL = API_BASE_URL + "/region/list?api_version=v1";
    /**
     * Not an address but an identifier string placed among the endpoints. Anything that matches on
     * it compares the exact text, so editing it changes every place using this constant together.
     */
    public static final String EXIT_ALL_ACTIVITY_ACTION = "exit_all_activity";
    public static final String DIGG_LIST_URL = API_BASE_URL + "/digg/list?api_version=v1";
    public static final String RECEIVE_LIST_URL = API_BASE_URL + "/receive/list?api_version=v1";
    public static final String CLASS_UPDATE_AVATAR_URL = API_BASE_URL + "/class/update_avatar?api_version=v1";
    public static final String CLASS_UPDATE_BACKGROUND_URL = API_BASE_URL + "/class/update_background?api_version=v1";
    public static final String USER_SCORE_URL = API_BASE_URL + "/user/get_score?api_version=v1";
    public static final String GRADE_INFO_URL = VIP_BACKUP_BASE_URL + "/account/user/grade_info.json?api_version=v1";
    public static final String SMS_LIMIT_URL = API_BASE_URL + "/user/sms_limit?api_version=v1";
    public static final String UPDATE_STUDENT_NAME_URL = API_BASE_URL + "/user/update_student_name?api_version=v1";
    /**
     * Batch invite, class get, join, create, exit and accept-join go through VIP_BASE_URL. Class
     * search, my-class list and the gag setting use API_BASE_URL.
     */
    public static final String BATCH_INVITE_URL = VIP_BASE_URL + "/api/user/batch_invite?api_version=v1";
    public static final String UPDATE_TEACHER_NAME_URL = API_BASE_URL + "/user/update_teacher_name?api_version=v1";
    public static final String CLASS_SEARCH_URL = API_BASE_URL + "/class/search?api_version=v1";
    public static final String CLASS_GET_URL = VIP_BASE_URL + "/api/class/get?api_version=v1";
    public static final String CLASS_JOIN_URL = VIP_BASE_URL + "/api/class/join?api_version=v1";
    public static final String CLASS_CREATE_URL = VIP_BASE_URL + "/api/class/create?api_version=v1";
    public static final String MY_CLASS_LIST_URL = API_BASE_URL + "/class/my_class?api_version=v1";
        public static final String UPDATE_ROLE_NAME_URL = API_BASE_URL + "/user/update_role_name?api_version=v1";
        public static final String CLASS_EXIT_URL = VIP_BASE_URL + "/api/class/exit?api_version=v1";
        public static final String SWITCH_NOTIFY_URL = API_BASE_URL + "/user/switch_notify?api_version=v1";
        public static final String NOTIFY_SETTINGS_URL = API_BASE_URL + "/user/get_notify_settings?api_version=v1";
        public static final String CHECK_PASSWORD_URL = API_BASE_URL + "/user/check_password?api_version=v1";
        public static final String CLASS_ACCEPT_JOIN_URL = VIP_BASE_URL + "/api/class/accept_join?api_version=v1";

    
    /**
     * Template with three %s slots filled in order: class_id, user_id, token. For example,
     * String.format(CHENGJI_URL, "7", "42", "abc") gives class_id=7, user_id=42 and token=abc.
     * Values are inserted raw, so text with reserved URL characters must be encoded before
     * formatting.
     */
    public static final String CHENGJI_URL = "http://grades.school-im.example/chengji?class_id=%s&user_id=%s&token=%s";
    /**
     * A complete address with its query in place; it takes no arguments.
     */
    public static final String HELP_URL = "http://help.school-im.example?api_version=v1";
    /**
     * Ends in "uid=", so the user id is appended directly: HELP_SCORE_URL + 42 ends with uid=42.
     */
    public static final String HELP_SCORE_URL = "http://help.school-im.example/score?uid=";
    /**
     * Four %s slots filled in order: apptoken, deviceid, userid, backurl. backurl is itself an
     * address, so its ":", "/", "?" and "&" must be percent-encoded, or they would be read as part
     * of this outer query.
     */
    public static final String MALL_LOGIN_URL = "http://mall.school-shop.example/passport/apilogin?apptoken=%s&deviceid=%s&userid=%s&backurl=%s";

    
    /**
     * USER_MY_INVITE_LIST_URL and USER_INVITE_LIST_URL further down share the "my_invite_list"
     * path but use different bases, so they reach different hosts.
     */
    public static final String USER_MY_INVITE_LIST_URL = API_BASE_URL + "/user/my_invite_list?api_version=v1";
    public static final String USER_CHECK_URL = API_BASE_URL + "/passport/user_check?api_version=v1";
    public static final String ORG_LIST_URL = API_BASE_URL + "/org/list?api_version=v1";
    public static final String REGISTER_URL = API_BASE_URL + "/passport/register?api_version=v1";
    public static final String REGISTER2_URL = API_BASE_URL + "/passport/register2?api_version=v1";
    public static final String MY_CLASS_URL = API_BASE_URL + "/user/get_my_class?api_version=v1";
    public static final String CHATROOM_QUIET_URL = API_BASE_URL + "/chatroom/quiet?api_version=v1";
    public static final String CHATROOM_RENAME_URL = API_BASE_URL + "/chatroom/rename?api_version=v1";
    public static final String CLASS_SET_NOTICE_URL = API_BASE_URL + "/class/set_notice?api_version=v1";
    /**
     * Statuses list and post each come in three forms: on API_BASE_URL, on VIP_BASE_URL under
     * "/api", and on VIP_BASE_URL under "/api/v2". The forms differ in both host and path.
     */
    public static final String STATUSES_LIST_URL = API_BASE_URL + "/statuses/list?api_version=v1";
    public static final String STATUSES_LIST2_URL = API_BASE_URL + "/statuses/list2?api_version=v1";
    public static final String STATUSES_LIST_LEGACY_URL = VIP_BASE_URL + "/api/statuses/list?api_version=v1";
    public static final String STATUSES_LIST_V2_URL = VIP_BASE_URL + "/api/v2/statuses/list?api_version=v1";
    public static final String STATUSES_POST_URL = API_BASE_URL + "/statuses/post?api_version=v1";
    public static final String STATUSES_POST_LEGACY_URL = VIP_BASE_URL + "/api/statuses/post?api_version=v1";
    public static final String STATUSES_POST_V2_URL = VIP_BASE_URL + "/api/v2/statuses/post?api_version=v1";
    public static final String STATUSES_DELETE_URL = API_BASE_URL + "/statuses/delete?api_version=v1";
    public static final String STATUSES_LATEST_URL = API_BASE_URL + "/statuses/latest?api_version=v1";
    public static final String STATUSES_NLATEST_URL = API_BASE_URL + "/statuses/nlatest?api_version=v1";
    public static final String NEWS_LIST_URL = API_BASE_URL + "/news/list?api_version=v1";
    public static final String NEWS_INFO_URL = API_BASE_URL + "/news/info?api_version=v1";
    public static final String COMMENT_POST_URL = API_BASE_URL + "/comment/post?api_version=v1";
    public static final String COMMENT_LIST_URL = API_BASE_URL + "/comment/list?api_version=v1";
    public static final String COMMENT_DELETE_URL = API_BASE_URL + "/comment/delete?api_version=v1";
    /**
     * These join DIGG_LIST_URL above as the digg endpoints, all on API_BASE_URL.
     */
    public static final String DIGG_RECEIVE_URL = API_BASE_URL + "/digg/receive?api_version=v1";
    public static final String DIGG_DO_URL = API_BASE_URL + "/digg/do?api_version=v1";
    public static final String DIGG_CANCEL_URL = API_BASE_URL + "/digg/cancel?api_version=v1";


    // ACTION
    public static final String NEW_MESSAGE_ACTION = "com.yanchuan.im.new_message";
    /**
     * The action names share one prefix. The ones containing ".internal." form a separate set from
     * the three defined just here: new message, system message and reconnect state. Matching
     * compares the whole string.
     */
    public static final String SYS_MESSAGE_ACTION = "com.yanchuan.im.sys_message";
    public static final String RECONNECT_STATE_ACTION = "com.yanchuan.im.reconnect.state";
    /**
     * A key, not an action, and the only entry here without the shared prefix. Code that writes a
     * value under it and code that reads it must both use this constant.
     */
    public static final String RECONNECT_STATE_KEY = "reconnect_state";
    
    public static final String INTERNAL_NEW_MESSAGE_ACTION = "com.yanchuan.im.internal.new_message";
    public static final String INTERNAL_NEW_SYS_MESSAGE_ACTION="com.yanchuan.im.internal.new_sys_message";
    public static final String INTERNAL_RECENT_REFRESH_ACTION="com.yanchuan.im.internal.recent_refresh";
    public static final String INTERNAL_RECONNECT_STATE_ACTION="com.yanchuan.im.internal.reconnect.state";
    public static final String TOKEN_EXPIRED_ACTION="com.yanchuan.im.internal.token.expired";
    public static final String UPDATE_CLASS_IMAGE_ACTION="com.yanchuan.im.internal.update_class_image";
    public static final String UPDATE_INDICATOR_ACTION="com.yanchuan.im.internal.update_indicator";
    public static final String NETWORK_CHANGED_ACTION="com.yanchuan.im.internal.network_changed";

    /**
     * Success and fail differ only in their final word, so a check on a shared prefix would catch
     * both. Compare the full string to tell them apart.
     */
    public static final String UPLOAD_SUCCESS_ACTION="com.yanchuan.im.internal.upload_state_finish_SUCCESS";
    public static final String UPLOAD_FAIL_ACTION="com.yanchuan.im.internal.upload_state_finish_FAIL";

    public static final String TEACHER_TIME_FINISH_ACTION="com.yanchuan.im.internal.asy-teachertime_finish";
    public static final String PUBLISH_ACTIVITY_FINISH_ACTION="com.yanchuan.im.internal.publish_activity_finish";
    public static final String CLASS_STATE_CHANGE_ACTION="com.yanchuan.im.internal.class_state_change";
    public static final String CLASS_STATE_DELETE_ACTION="com.yanchuan.im.internal.class_state_delete";
    public static final String DIGG_RECEIVE_DETAIL_FINISH_ACTION = "com.yanchuan.im.internal.diggest_receive_detail_finish";
    /**
     * These two use ".sync." where the others use ".internal.", so a test for one middle segment
     * does not match the other.
     */
    public static final String SYNC_CLASS_LIST_ACTION="com.yanchuan.im.sync.class_list";
    public static final String SYNC_CONTACTS_LIST_ACTION="com.yanchuan.im.sync.contacts_list";

    /**
     * Refuse-invite, mixkey check and mixurl sit on VIP_BASE_URL under the same "/api/class/" path
     * as class join and create.
     */
    public static final String CLASS_REFUSE_INVITE_URL=VIP_BASE_URL+"/api/class/refuse_invite?api_version=v1";
    public static final String CLASS_CHECK_MIXKEY_URL=VIP_BASE_URL+"/api/class/check_mixkey?api_version=v1";
    public static final String CLASS_MIXURL_URL=VIP_BASE_URL+"/api/class/mixurl?api_version=v1";

    /**
     * Teacher endpoints come in get/update pairs for the chat schedule and the shut-phone flag,
     * all on VIP_BASE_URL.
     */
    public static final String TEACHER_UPDATE_CHAT_SCHEDULE_URL=VIP_BASE_URL+"/api/teacher/updateChatSchedule?api_version=v1";
    public static final String TEACHER_GET_CHAT_SCHEDULE_URL=VIP_BASE_URL+"/api/teacher/getChatSchedule?api_version=v1";
    public static final String TEACHER_UPDATE_CLASS_INFO_URL=VIP_BASE_URL+"/api/teacher/updateClassInfo?api_version=v1";
    public static final String TEACHER_UPDATE_SHUT_PHONE_URL=VIP_BASE_URL+"/api/teacher/updateShutPhoneFlag?api_version=v1";
    public static final String TEACHER_GET_SHUT_PHONE_URL=VIP_BASE_URL+"/api/teacher/getShutPhoneFlag?api_version=v1";
    public static final String TEACHER_DEL_PARENT_URL=VIP_BASE_URL+"/api/teacher/delparent?api_version=v1";

  /**
   * Phone check, registration, password update and active login go to the account base. Random
   * send, invite list and the paccount calls go to VIP_BASE_URL.
   */
  public static final String CHECK_PHONE_URL=VIP_BACKUP_BASE_URL+"/account/user/checkPhone.json?api_version=v1";
   public static final String SEND_RANDOM_URL=VIP_BASE_URL+"/api/send/random?api_version=v1";
    public static final String USER_REGISTER_URL=VIP_BACKUP_BASE_URL+"/account/user/register.json?api_version=v1";
    public static final String USER_UPDATE_PASSWORD_URL=VIP_BACKUP_BASE_URL+"/account/user/update_password.json?api_version=v1";
    public static final String ACTIVE_LOGIN_URL=VIP_BACKUP_BASE_URL+"/account/passport/active_login.json?api_version=v1";
    public static final String USER_INVITE_LIST_URL=VIP_BASE_URL+"/api/user/my_invite_list?api_version=v1";
    public static final String PACCOUNT_GET_URL=VIP_BASE_URL+"/api/paccount/get?api_version=v1";
    public static final String PACCOUNT_CANCEL_URL=VIP_BASE_URL+"/api/paccount/cancel?api_version=v1";
    public static final String PACCOUNT_ATTENTION_URL=VIP_BASE_URL+"/api/paccount/attention?api_version=v1";






    // MEDIA BASE URL
    public static final String QINIU_IMAGE_BASE_URL="http://media-bucket.school-im.example/";
    /**
     * Media prefixes end in "/", so a stored key is appended without a separator. A key "a.jpg"
     * joins directly after the host, while a key that already starts with "/" gives a doubled
     * slash.
     */
    public static final String IMAGE_BASE_URL="http://img.school-im.example/";
    public static final String AUDIO_BASE_URL="http://audio.school-im.example/";
    public static final String VIDEO_BASE_URL="http://video.school-im.example/";

}
