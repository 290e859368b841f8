/*
 * Checks the entered account in the background with AccountApi.checkPhone. The resulting ErrorCode
 * goes to the activity's handler as message 1, so it is dealt with on the handler's thread.
 */
package com.evlerix.im.ui;

import android.os.Message;

import com.evlerix.im.api.AccountApi;
import com.evlerix.im.sdk.base.BaseTask;
import com.evlerix.im.sdk.api.ErrorCode;

/**
 * 忘记密码的后台任务<br>
 * <br>验证电话号码是否存在
 */

class ForgetPwdLoadTask extends BaseTask {
    final ForgetPwdPageActivity activity;
    final String account;

    ForgetPwdLoadTask(ForgetPwdPageActivity activity, String account) {
        this.activity = activity;
        this.account = account;
    }

    @Override
    public void runTask() {
        final ErrorCode errCode = AccountApi.checkPhone(account);
        final Message msg = activity.handler.obtainMessage(1);
        msg.obj = errCode;
        msg.sendToTarget();
    }

}
