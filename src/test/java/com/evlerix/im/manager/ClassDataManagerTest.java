/*
 * Round-trips class, contact and message data through the app's local store under Robolectric. One
 * test saves a class and its members and reads them back by id, then clears everything. The other
 * saves messages out of time order and reads one conversation back between two addresses within a
 * time window, checking order, ids, direction and the unread count.
 */
package com.evlerix.im.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evlerix.im.base.App;
import com.evlerix.im.model.IMClass;
import com.evlerix.im.model.IMMessage;
import com.evlerix.im.model.User;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The App application gives the managers their database context inside the Robolectric sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ClassDataManagerTest {

    /**
     * Builds a minimal user; pinyin is filled with the id so each user has one to sort by.
     */
    private static User user(String userId, String name, int roleId) {
        User user = new User();
        user.setUserId(userId);
        user.setUserName(name);
        user.setNamePinyin(userId);
        user.setRoleId(roleId);
        return user;
    }

    @Test
    public void savedClassesAndMembersLoadBack() {
        IMClass imClass = new IMClass();
        imClass.setClassId("7");
        imClass.setClassName("三年二班");
        // Role 1 on the class makes isTeacher true; the same role on a user marks that user as a
        // teacher.
        imClass.setRoleId(1);
        ArrayList<IMClass> classes = new ArrayList<IMClass>();
        classes.add(imClass);
        ClassDataManager.saveClasses(classes);

        ArrayList<User> users = new ArrayList<User>();
        users.add(user("42", "王老师", 1));
        users.add(user("43", "李妈妈", 0));
        // The contacts' hash h1 is stored on the class, as getContactHashCode reads back below.
        ClassDataManager.saveContacts("7", users, "h1");

        IMClass loaded = ClassDataManager.getClassById("7");
        assertEquals("三年二班", loaded.getClassName());
        assertTrue(loaded.isTeacher());
        assertEquals("h1", loaded.getContactHashCode());

        User teacher = ClassDataManager.getUser("7", "42");
        assertEquals("王老师", teacher.getUserName());
        assertTrue(teacher.isTeacher());
        assertEquals(2, ClassDataManager.getClassUsers("7").size());
        // A known user asked for under a class that has no contacts gives null, so lookups are
        // scoped by class.
        assertNull(ClassDataManager.getUser("8", "42"));

        // clearAll empties the class table, so later tests start with no classes.
        ClassDataManager.clearAll();
        assertTrue(ClassDataManager.getClasses().isEmpty());
    }

    @Test
    public void savedMessagesLoadBackByConversationInTimeOrder() {
        IMMessage first = new IMMessage();
        first.setMsgFrom("7_43@im.example");
        first.setMsgTo("7_42@im.example");
        first.setContent("你好");
        first.setMsgTime(1000L);
        IMMessage reply = new IMMessage();
        reply.setChatInOut(IMMessage.OUT);
        reply.setMsgFrom("7_42@im.example");
        reply.setMsgTo("7_43@im.example");
        reply.setContent("收到");
        reply.setMsgTime(2000L);
        IMMessage other = new IMMessage();
        other.setMsgFrom("7_44@im.example");
        other.setMsgTo("7_42@im.example");
        other.setMsgTime(1500L);

        // Messages are saved out of time order (2000, 1000, 1500), so the order read back comes
        // from their times.
        long id = MessageStore.saveMessage(reply);
        MessageStore.saveMessage(first);
        MessageStore.saveMessage(other);

        // Asks for the conversation between the two addresses over times 0 to 3000; both
        // directions come back, and the message from the third address at 1500 is left out.
        ArrayList<IMMessage> messages = MessageStore.getMessages("7_42@im.example", "7_43@im.example", 0, 3000L);
        assertEquals(2, messages.size());
        assertEquals("你好", messages.get(0).getContent());
        assertEquals("收到", messages.get(1).getContent());
        // The id returned by saveMessage is the one the loaded message carries.
        assertEquals(id, messages.get(1).getId());
        assertEquals(IMMessage.OUT, messages.get(1).getChatInOut());
        // Two of the three saved messages are counted; reply, the only one marked OUT, is not.
        assertEquals(2, MessageStore.getUnreadCount());
    }
}
