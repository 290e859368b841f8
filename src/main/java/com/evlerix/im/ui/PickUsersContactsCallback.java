/*
 * Receives the contacts picked through PinyinHelper and passes them unchanged to the picking
 * activity's addContacts.
 */
package com.evlerix.im.ui;

import com.evlerix.im.helper.pinyin.PinyinHelper;
import com.evlerix.im.model.Contacts;

/**
 * 转发选择联系人结果的回调接口
 */
class PickUsersContactsCallback implements PinyinHelper.Callback {

    final PickUsersActivity activity;

    PickUsersContactsCallback(PickUsersActivity host) {
        this.activity = host;
    }

    @Override
    public void onContactsPicked(Contacts forwardContacts) {
        activity.addContacts(forwardContacts);
    }
}
