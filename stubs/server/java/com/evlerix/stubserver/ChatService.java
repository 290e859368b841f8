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
}
