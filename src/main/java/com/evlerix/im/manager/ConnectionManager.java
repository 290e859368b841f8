/*
 * Keeps one XMPP connection to the IM server, whose host, port and domain are saved in private
 * preferences. getConnection builds an ImConnection from those settings the first time it is
 * needed and attaches a MessageReceiver for message packets. login saves the credentials first,
 * because ImConnection.connect reads them to log in and to rejoin each class's room "0" after
 * every connect or reconnect. Incoming messages go through MessageReceiver into MessageStore and
 * NoticeStore and then out as two local broadcasts. A changed server address or disconnect both go
 * through release, which drops the credentials and the connection so the next getConnection builds
 * a new one.
 */
package com.evlerix.im.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.evlerix.im.base.App;
import com.evlerix.im.data.NoticeStore;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.IMMessage;
import com.evlerix.im.model.Notice;
import com.evlerix.im.model.User;
import com.evlerix.im.sdk.api.ApiConstants;
import com.evlerix.im.sdk.util.ChatIdCodec;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 持有与IM(XMPP)服务器的连接。服务器地址由登录接口下发(xmpp_info)，保存在本地，
 * 账号为 user_id@domain。
 */
public class ConnectionManager {
    private static final String TAG = "ConnectionManager";

    /**
     * Preference file and keys for the server address saved by setServer and read by getHost,
     * getPort and getDomain.
     */
    private static final String PREFS_NAME = "xmpp_server";
    private static final String HOST_KEY = "xmpp_ip";
    private static final String PORT_KEY = "xmpp_port";
    private static final String DOMAIN_KEY = "xmpp_domain";
    /**
     * Used when no port has been saved, both when reading and when setServer compares old and new
     * values.
     */
    private static final int DEFAULT_PORT = 5222;
    /** 登录时使用的资源名 */
    public static final String RESOURCE = "android";

    private static ConnectionManager instance;

    private XMPPConnection connection;
    /**
     * Volatile because ImConnection.connect and MessageReceiver read these outside the lock;
     * release sets both to null.
     */
    private volatile String username;
    private volatile String password;

    private ConnectionManager() {
    }

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存服务器地址。地址有变化时丢弃旧连接，下次 getConnection 按新地址建立。
     */
    public static void setServer(String ip, int port, String domain) {
        SharedPreferences sp = prefs();
        // Compares against the saved values. With nothing saved the stored host is null, so any
        // non-null ip counts as a change. Passing port 5222 matches the default even when no port
        // was ever stored.
        boolean changed = !TextUtils.equals(ip, sp.getString(HOST_KEY, null))
                || port != sp.getInt(PORT_KEY, DEFAULT_PORT)
                || !TextUtils.equals(domain, sp.getString(DOMAIN_KEY, null));
        // commit writes synchronously, so the new address is stored before release runs and the
        // next getConnection reads it.
        sp.edit().putString(HOST_KEY, ip).putInt(PORT_KEY, port).putString(DOMAIN_KEY, domain).commit();
        if (changed) {
            getInstance().release();
        }
    }

    public static String getHost() {
        return prefs().getString(HOST_KEY, null);
    }

    public static int getPort() {
        return prefs().getInt(PORT_KEY, DEFAULT_PORT);
    }

    /**
     * IM服务器的域名，未设置时为空字符串
     */
    public static String getDomain() {
        return prefs().getString(DOMAIN_KEY, "");
    }

    /**
     * 当前连接（不一定已连上）；还不知道服务器地址时为 null
     */
    public synchronized XMPPConnection getConnection() {
        // Built once and reused until release clears the field; returns null without caching while
        // no host is saved, so a later call can retry.
        if (connection == null) {
            String host = getHost();
            if (TextUtils.isEmpty(host)) {
                return null;
            }
            String domain = getDomain();
            // The service name falls back to the host when no domain is saved, e.g. an empty
            // domain gives host as the service name.
            ConnectionConfiguration config = new ConnectionConfiguration(host, getPort(),
                    TextUtils.isEmpty(domain) ? host : domain);
            config.setReconnectionAllowed(true);
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            config.setSendPresence(true);
            config.setRosterLoadedAtLogin(false);
            connection = new ImConnection(config);
            // The type filter means only Message packets reach MessageReceiver, which relies on
            // this for its cast.
            connection.addPacketListener(new MessageReceiver(), new PacketTypeFilter(Message.class));
        }
        return connection;
    }

    /**
     * 连接并以 username 登录（已登录则直接返回）
     */
    public synchronized void login(String username, String password) throws XMPPException {
        // Stored before connecting because ImConnection.connect logs in with these fields, not
        // with the arguments.
        this.username = username;
        this.password = password;
        XMPPConnection conn = getConnection();
        if (conn == null) {
            throw new XMPPException("IM服务器地址未设置");
        }
        if (!conn.isConnected()) {
            conn.connect(); // ImConnection 连上后自动登录
        } else if (!conn.isAuthenticated()) {
            // Covers a connection that is up but not logged in, where connect would not run the
            // automatic login.
            conn.login(username, password, RESOURCE);
        }
    }

    public synchronized boolean isConnected() {
        // True only when a connection exists and is both connected and authenticated.
        return connection != null && connection.isConnected() && connection.isAuthenticated();
    }

    /**
     * 进入班级的聊天室 classId_roomId@conference.域名（昵称 classId_userId，不取历史消息），
     * 之后聊天室的消息都会收到；失败时返回 false
     */
    public boolean joinRoom(String classId, String roomId) {
        // Returns false when there is no connection yet, since join checks for null.
        return join(getConnection(), classId, roomId);
    }

    /**
     * Static so ImConnection.connect can pass itself during reconnect instead of reading the
     * field. Room keys look like classId_roomId, e.g. class 12 and room 0 give "12_0".
     */
    private static boolean join(XMPPConnection conn, String classId, String roomId) {
        if (conn == null || !conn.isAuthenticated()) {
            return false;
        }
        // 这次连接里已进入的聊天室不再进
        if (conn instanceof ImConnection && !((ImConnection) conn).rooms.add(classId + "_" + roomId)) {
            // Set.add returns false for a key already present, so a room already joined on this
            // connection reports success without joining again.
            return true;
        }
        DiscussionHistory history = new DiscussionHistory();
        // Zero stanzas asks the room for no history on entry.
        history.setMaxStanzas(0);
        try {
            // The room address is classId_roomId@conference.<domain>, and the nickname is classId_
            // plus the local part of this connection's user address.
            new MultiUserChat(conn, classId + "_" + roomId + "@conference." + getDomain()).join(
                    classId + "_" + StringUtils.parseName(conn.getUser()), null, history,
                    SmackConfiguration.getPacketReplyTimeout());
            return true;
        } catch (XMPPException e) {
            // Removing the key on failure lets a later call try this room again.
            if (conn instanceof ImConnection) {
                ((ImConnection) conn).rooms.remove(classId + "_" + roomId);
            }
            Log.w(TAG, "cannot join room " + classId + "_" + roomId, e);
            return false;
        }
    }

    /**
     * 断开连接并忘记登录凭据（注销时调用）
     */
    public static void disconnect() {
        getInstance().release();
    }

    /**
     * Clears credentials before disconnecting so a reconnect triggered meanwhile will not log in
     * again. The field is nulled first, so a failing disconnect still leaves getConnection free to
     * build a fresh connection.
     */
    private synchronized void release() {
        username = null;
        password = null;
        if (connection != null) {
            final XMPPConnection old = connection;
            connection = null;
            try {
                if (old.isConnected()) {
                    old.disconnect();
                }
            } catch (Exception e) {
                Log.w(TAG, "disconnect failed", e);
            }
        }
    }

    /**
     * 连上服务器后用保存的凭据登录，这样断开后 connect() 即可恢复会话
     */
    private class ImConnection extends XMPPConnection {
        /** 这次连接里已进入的聊天室 classId_roomId */
        final Set<String> rooms = Collections.synchronizedSet(new HashSet<String>());

        ImConnection(ConnectionConfiguration config) {
            super(config);
        }

        /** 未连上时也记下监听器（Smack 只在连上时接受），以便之后的断开和重连都能通知到 */
        @Override
        public void addConnectionListener(ConnectionListener listener) {
            // Adds to the inherited connectionListeners list directly, skipping null and duplicate
            // listeners.
            if (listener != null && !connectionListeners.contains(listener)) {
                connectionListeners.add(listener);
            }
        }

        @Override
        public void connect() throws XMPPException {
            // After connecting, logs in only if the socket is up, no login has happened, and
            // credentials are saved; after release the username is null and no login happens.
            super.connect();
            String user = username;
            String pass = password;
            if (isConnected() && !isAuthenticated() && user != null) {
                login(user, pass, RESOURCE);
                // Each new session starts with no rooms joined, so the set is cleared after login;
                // join needs an authenticated connection, so login must come first.
                rooms.clear();
                // 每次(重新)连上都进入各班级的班级群，才能收到群里的消息
                for (IMClass c : ClassDataManager.getClasses()) {
                    join(this, c.getClassId(), "0");
                }
            }
        }
    }

    /**
     * 收到的聊天消息：存入消息库和最近会话，再通知最近会话列表和打开着的聊天页。
     * 单聊消息发往对方账号 userId@domain，属性 chat_from/chat_to 带着会话用的 classId_xxx@domain。
     * 聊天室消息来自 classId_roomId@conference.domain/classId_userId：会话是聊天室，发言人是昵称。
     */
    private static class MessageReceiver implements PacketListener {
        @Override
        public void processPacket(Packet packet) {
            Message m = (Message) packet;
            // Messages without a body and error messages are ignored.
            if (m.getBody() == null || m.getType() == Message.Type.error) {
                return;
            }
            Object from = m.getProperty("chat_from");
            Object to = m.getProperty("chat_to");
            Object type = m.getProperty("msg_type");
            boolean inRoom = m.getType() == Message.Type.groupchat;
            String nick = StringUtils.parseResource(m.getFrom());
            // Room nicknames are classId_userId, so a nickname ending in "_" plus the own username
            // marks this user's own message.
            if (inRoom && nick.endsWith("_" + getInstance().username)) {
                return; // 自己的消息，聊天室又送了回来
            }
            IMMessage message = new IMMessage();
            // Room messages use the room's bare address as sender; otherwise the chat_from
            // property is used if present, else the packet sender.
            message.setMsgFrom(inRoom ? StringUtils.parseBareAddress(m.getFrom()) : from != null ? from.toString() : m.getFrom());
            message.setMsgTo(to != null ? to.toString() : m.getTo());
            // msg_type is used only when it arrives as an Integer; anything else is stored as
            // text.
            message.setMsgType(type instanceof Integer ? (Integer) type : IMMessage.MSG_TYPE_TEXT);
            message.setContent(m.getBody());
            message.setMsgTime(System.currentTimeMillis());
            // 公众号的消息：发送者是公众号 id，整个使用，没有 "_"（单聊是 classId_userId）
            boolean broadcast = !inRoom && !ChatIdCodec.decode(message.getMsgFrom()).contains("_");
            message.setChatType(inRoom ? IMMessage.CHAT_TYPE_ROOM
                    : broadcast ? IMMessage.CHAT_TYPE_BROADCAST : IMMessage.CHAT_TYPE_USER);
            message.setChatInOut(IMMessage.IN);
            message.setMsgGroupChatFrom(inRoom ? nick : message.getMsgFrom());
            // Saved before the notice; as an incoming message its conversation is keyed by
            // msgFrom.
            MessageStore.saveMessage(message);

            String[] ids = ChatIdCodec.decode(message.getMsgFrom()).split("_");
            // Looks up a class member only when the decoded sender splits into at least two parts;
            // otherwise the title falls back to the decoded sender and the avatar to empty.
            User user = ids.length > 1 ? ClassDataManager.getUser(ids[0], ids[1]) : null;
            Notice notice = new Notice();
            notice.setFrom(message.getMsgFrom());
            notice.setTo(message.getMsgTo());
            notice.setTitle(user != null ? user.getShowName() : ChatIdCodec.decode(message.getMsgFrom()));
            notice.setAvatar(user != null ? user.getAvatar() : "");
            // Non-text messages show a fixed placeholder instead of their content.
            notice.setContent(message.getMsgType() == IMMessage.MSG_TYPE_TEXT ? message.getContent() : "[图片]");
            notice.setNoticeTime(message.getMsgTime());
            notice.setNoticeType(message.getChatType());
            notice.setUnreadCount(1);
            NoticeStore.saveNotice(notice);

            LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(App.getInstance());
            // The new-message broadcast carries the sender so an open chat page can check whether
            // it belongs to it; the second broadcast refreshes the recent list.
            broadcasts.sendBroadcast(new Intent(ApiConstants.INTERNAL_NEW_MESSAGE_ACTION).putExtra("from", message.getMsgFrom()));
            broadcasts.sendBroadcast(new Intent(ApiConstants.INTERNAL_RECENT_REFRESH_ACTION));
        }
    }
}
