/*
 * Dismisses the dialog and runs the deletion in DeleteTask off the main thread, using only the
 * state from the ActionClickListener. The background step returns whether deletion succeeded;
 * onPostExecute then runs on the main thread and either broadcasts the deletion with a success
 * toast or shows a retry toast.
 */
package com.evlerix.im.adapter;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.evlerix.im.api.ClassApi;
import com.evlerix.im.fragment.ClassStateFragment;
import com.evlerix.im.model.ClassState;
import com.evlerix.im.model.UploadClassStateItem;
import com.evlerix.im.task.ClassStateUploader;
import com.evlerix.im.util.ActivityNavigator;

/**
 * "确定删除此动态吗？" confirmed: a state not yet published is taken off the upload queue; a
 * published one is deleted on the server. Either way the delete broadcast then removes it from
 * every class-state list.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final ClassStateAdapter.ActionClickListener listener;

    DeleteConfirmListener(ClassStateAdapter.ActionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        new DeleteTask(listener.state).execute();
    }

    static class DeleteTask extends AsyncTask<Void, Void, Boolean> {
        final ClassState state;

        DeleteTask(ClassState state) {
            this.state = state;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A -2 state counts as deleted even when its item is no longer in the upload queue, so
            // the broadcast still removes it from the lists.
            if (state.getSType() == -2) {
                UploadClassStateItem item = ClassStateUploader.findByMsgId(state.getMsgId());
                if (item != null) {
                    // The queue item, found by the state's msgId, is removed under its own id
                    // turned to a string and then flagged with setForceStop.
                    ClassStateUploader.removeById(String.valueOf(item.getId()));
                    item.setForceStop();
                }
                return true;
            }
            return ClassApi.deleteClassState(state.getMsgId(), ClassStateFragment.MODE_DEFAULT);
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            if (ok) {
                ActivityNavigator.broadcastClassStateDelete(state);
                ActivityNavigator.showToast("删除成功");
            } else {
                ActivityNavigator.showToast("删除失败，请重试");
            }
        }
    }
}
