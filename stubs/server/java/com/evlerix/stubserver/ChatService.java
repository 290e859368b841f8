package com.evlerix.stubserver;

import com.evlerix.stubserver.StubServer.ApiError;
import com.evlerix.stubserver.StubServer.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat side: a teacher's consultation hours (when parents may chat), shown on the recent list.
 */
class ChatService {
    private final StubServer server;
    private final Store store;

    ChatService(StubServer server) {
        this.server = server;
        this.store = server.getStore();
    }

    void register() {
        server.route("/vip/api/teacher/getChatSchedule", this::getChatSchedule);
        server.route("/vip/api/teacher/updateChatSchedule", this::updateChatSchedule);
    }

    /**
     * data {is_chat_switch_on "1"/"0", allow_to_chat_week "1:3:5", start_chat_time, end_chat_time}:
     * the stored schedule, or a closed one when the teacher has none.
     */
    private Object getChatSchedule(Request req) throws ApiError {
        JSONObject schedule = store.chatSchedules.get(server.requireUser(req).userId);
        try {
            return schedule != null ? schedule : new JSONObject().put("is_chat_switch_on", "0")
                    .put("allow_to_chat_week", "").put("start_chat_time", "").put("end_chat_time", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * is_chat_switch_on "1"/"0"; when "1" also allow_to_chat_week (weekday digits joined by ":")
     * and start_chat_time, end_chat_time ("HH:mm"). Switching off keeps the days and hours.
     * Teachers only (others 10001).
     */
    private Object updateChatSchedule(Request req) throws ApiError {
        String userId = server.requireTeacher(req).userId;
        String on = req.require("is_chat_switch_on");
        try {
            JSONObject schedule = new JSONObject(getChatSchedule(req).toString());
            if (on.equals("1")) {
                String week = req.require("allow_to_chat_week");
                String start = req.require("start_chat_time");
                String end = req.require("end_chat_time");
                if (!week.matches("[0-7](:[0-7])*") || !start.matches("\\d\\d:\\d\\d")
                        || !end.matches("\\d\\d:\\d\\d")) {
                    throw new ApiError(10001, "参数错误：咨询时间");
                }
                schedule.put("allow_to_chat_week", week).put("start_chat_time", start).put("end_chat_time", end);
            } else if (!on.equals("0")) {
                throw new ApiError(10001, "参数错误：is_chat_switch_on");
            }
            store.chatSchedules.put(userId, schedule.put("is_chat_switch_on", on));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return "ok";
    }
}
