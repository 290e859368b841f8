/*
 * Saves the chat message and then records a notice entry for it. The notice uses the chat page's
 * partner avatar and title, and a short summary of the message's content.
 */
package com.evlerix.im.ui;

import com.evlerix.im.model.IMMessage;
import com.evlerix.im.model.Notice;
import com.evlerix.im.manager.MessageStore;
import com.evlerix.im.data.NoticeStore;
import com.evlerix.im.sdk.base.BaseTask;

class ChatNoticeTask extends BaseTask {
	final ChatPageActivity activity;
	final IMMessage message;
	
	ChatNoticeTask(ChatPageActivity activity, IMMessage message) {
		this.activity = activity;
		this.message = message;
	}

	/**
	 * Runs as a BaseTask. It reads `activity.chatPartner` and `titleView`, so the chat page must
	 * still hold those views when the task runs.
	 */
	@Override
	public void runTask() {
        // The message is saved first so that it carries its store id before anything else uses it.
        long id = MessageStore.saveMessage(message);
        message.setId(id);
        
        Notice notice = new Notice();
        if(activity.chatPartner != null){
            notice.setAvatar(activity.chatPartner.getAvatar());
        }else{
            notice.setAvatar("");
        }
        notice.setTitle(activity.titleView.getText().toString());
        // From and to are swapped relative to the message: the notice's sender is the message's
        // recipient.
        notice.setFrom(message.getMsgTo());
        notice.setTo(message.getMsgFrom());
        
        if(message.getMsgType() == IMMessage.MSG_TYPE_TEXT){
            notice.setContent(message.getContent());
        }else{
            notice.setContent("[图片]");
        }
        notice.setNoticeTime(message.getMsgTime());
        notice.setNoticeType(message.getChatType());
        notice.setId(NoticeStore.saveNotice(notice));
	}
}
