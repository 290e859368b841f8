/*
 * Timer task that asks the input method manager to show the soft keyboard for the activity's
 * inputEdit field; because a java.util.Timer runs it, the request happens on the timer's thread.
 */
package com.evlerix.im.ui;

import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ClassCreateInputShowKeyboardTask extends TimerTask {
    ClassCreateInputShowKeyboardTask(ClassCreateInputInfoActivity activity, InputMethodManager inputMethodManager) {
    	this.activity = activity;
    	this.inputMethodManager = inputMethodManager;
    }

    @Override
    public void run() {
    	inputMethodManager.showSoftInput(activity.inputEdit, 0);
    }
final ClassCreateInputInfoActivity activity;
final InputMethodManager inputMethodManager;

}
