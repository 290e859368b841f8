/*
 * Adds nothing to PublishingAvatarClickListener, so the same sender-id check chooses between one's
 * own class settings and the sender's profile.
 */
package com.evlerix.im.adapter;

import com.evlerix.im.model.ClassState;

/**
 * Tap on the sender's avatar of a shared web page: opens the sender's profile (or one's own
 * settings).
 */
class WebLinkAvatarClickListener extends PublishingAvatarClickListener {

    WebLinkAvatarClickListener(ClassStateAdapter adapter, ClassState state) {
        super(adapter, state);
    }
}
