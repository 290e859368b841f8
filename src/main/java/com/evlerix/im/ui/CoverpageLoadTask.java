package com.evlerix.im.ui;

import com.evlerix.im.sdk.base.BaseTask;

class CoverpageLoadTask extends BaseTask {
    /**
     * Task tied to a CoverpageActivity.CoverpageTask owner.
     */
    final CoverpageActivity.CoverpageTask owner;

    CoverpageLoadTask(CoverpageActivity.CoverpageTask owner) {
        this.owner = owner;
    }

    @Override
    public void runTask() {
    }
}
