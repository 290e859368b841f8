/*
 * Overrides only copyText, appending the first attachment's link to the state's text.
 */
package com.evlerix.im.adapter;

import android.text.TextUtils;

import com.evlerix.im.model.AttachmentItem;
import com.evlerix.im.model.ClassState;

/**
 * Long press on the text of a shared web page: offers to copy the text followed by the page's
 * address.
 */
class WebLinkContentLongClickListener extends ContentLongClickListener {

    WebLinkContentLongClickListener(ClassState state) {
        super(state);
    }

    @Override
    String copyText() {
        // Null content counts as empty text.
        String text = state.getContent() == null ? "" : state.getContent();
        AttachmentItem[] items = state.getAttachments();
        if (items != null && items.length > 0 && items[0] != null && !TextUtils.isEmpty(items[0].link)) {
            // Only the first attachment's link is used. For example, text "Read this" with link L
            // gives "Read this L", and empty text gives L alone.
            text = TextUtils.isEmpty(text) ? items[0].link : text + " " + items[0].link;
        }
        return text;
    }
}
