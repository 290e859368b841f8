/*
 * Adds nothing to ContentLongClickListener, so a not-yet-published state is copied exactly as the
 * base class copies any state.
 */
package com.evlerix.im.adapter;

import com.evlerix.im.model.ClassState;

/**
 * Long press on the text of a class state not yet published: offers to copy the text.
 */
class PublishingContentLongClickListener extends ContentLongClickListener {

    PublishingContentLongClickListener(ClassState state) {
        super(state);
    }
}
