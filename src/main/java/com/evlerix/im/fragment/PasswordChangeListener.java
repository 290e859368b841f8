/*
 * Click handler that PersonalFragment gives to the password dialog; a click opens the password
 * update screen through ActivityNavigator, passing the value 3 unchanged.
 */
package com.evlerix.im.fragment;

import android.view.View;

import com.evlerix.im.util.ActivityNavigator;

class PasswordChangeListener implements View.OnClickListener {
    final PersonalFragment fragment;

    PasswordChangeListener(PersonalFragment instance) {
        fragment = instance;
    }

    @Override
    public void onClick(View v) {
        ActivityNavigator.openUpdatePwdPersonalInfo(fragment.getActivity(), 3);
    }
}
