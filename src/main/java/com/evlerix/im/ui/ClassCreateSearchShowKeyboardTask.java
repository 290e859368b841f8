/*
 * Timer task that asks for the soft keyboard on the search activity's classIdEdit field; because a
 * java.util.Timer runs it, the request happens on the timer's thread.
 */
package com.evlerix.im.ui;

import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ClassCreateSearchShowKeyboardTask extends TimerTask {
    ClassCreateSearchShowKeyboardTask(ClassCreateSearchByClassidActivity activity, InputMethodManager inputMethodManager) {
    	this.activity = activity;
    	this.inputMethodManager = inputMethodManager;
    }

    @Override
    public void run() {
    	inputMethodManager.showSoftInput(activity.classIdEdit, 0);
    }
final ClassCreateSearchByClassidActivity activity;
final InputMethodManager inputMethodManager;

}
