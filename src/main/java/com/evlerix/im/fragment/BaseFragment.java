/*
 * Cancels app notifications whenever a fragment that extends this class resumes. onCreate caches
 * the notification service, and onResume then cancels id 2 for every subclass, plus id 1 when the
 * subclass is RecentFragment.
 */
package com.evlerix.im.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    private NotificationManager notificationManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once on create. onResume() uses it on every resume.
        notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Relies on onCreate having filled notificationManager, which the fragment lifecycle runs
     * before onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 清除对应的通知，消息页额外清除编号 1 的通知
        if(this instanceof RecentFragment){
            notificationManager.cancel(1);
        }
        notificationManager.cancel(2);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

}
