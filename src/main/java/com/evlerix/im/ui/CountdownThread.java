package com.evlerix.im.ui;

import android.os.Message;

/**
 * Background thread that counts down 60 seconds, posting a message with the
 * remaining seconds to the activity's handler every second until the
 * activity is stopped. Posts a final message (what = 2) when finished.
 */
class CountdownThread extends Thread {
    /**
     * The loop is bounded at 61 ticks: step runs 0..60, so arg1 counts 60, 59, ... 0.
     */
    final GetRegisterActiveCodeActivity activity;

    CountdownThread(GetRegisterActiveCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int totalSeconds = 60;
        int step = 0;
        while (step <= totalSeconds) {
            // The stopped flag is read once per tick, so a stop can take up to about a second to
            // end the loop.
            if (activity.stopped) {
                break;
            }
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = totalSeconds - step;
            activity.handler.sendMessage(msg);
            step++;
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                // An interrupt does not end the countdown; the loop carries on with the next tick.
                e.printStackTrace();
            }
        }
        // The what = 2 message is sent whether the loop ran out or was stopped.
        Message done = new Message();
        done.what = 2;
        activity.handler.sendMessage(done);
    }
}
