package com.evlerix.im.ui;

import com.evlerix.im.task.ActiveCodeTask;
import com.evlerix.im.util.ActivityNavigator;

class GetRegisterCodeResultListener implements ActiveCodeTask.Callback  {
    GetRegisterCodeResultListener(GetRegisterActiveCodeActivity activity) {
    	this.activity = activity;
    }

    @Override
    public void onResult(boolean success,String message) {
        // On success it opens the personal info update screen with mode 2 and closes this one. On
        // failure, the message is shown.
        if (success)
        {
        	ActivityNavigator.openUpdatePwdPersonalInfo(activity, 2);
        	activity.finish();
        }
        else{
            ActivityNavigator.showToast(message);
        }
    }
final GetRegisterActiveCodeActivity activity;
}
