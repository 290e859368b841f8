/*
 * Carries what is being shared: a type code, a content object whose class depends on the type, a
 * title and a link. Because content and title are transient, the custom writeObject and readObject
 * turn them into strings and back.
 */
package com.evlerix.im.model;

import java.io.Serializable;

/**
 * 分享的内容。shareContent 随 shareType 而不同：文本、图片地址、Uri、Uri 列表或 SpannableString
 */
public class ShareItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_CHAT_IMAGE = 2;
    public static final int TYPE_LOCAL_IMAGE = 3;
    public static final int TYPE_WEB_LINK = 4;
    public static final int TYPE_MULTIPLE_IMAGE = 5;
    public static final int TYPE_SPANNABLE_STRING = 6;

    public int shareType;
    public transient Object shareContent;
    public transient CharSequence shareTitle;
    public String shareLink;

    public ShareItem() {
    }

    /**
     * Writes the title as a String, then an int tag for the content's kind, then the content as
     * strings. The tag is 1 for a Uri, 2 for a List, 3 for a SpannableString, and 0 for anything
     * else, which is written via toString. readObject reads these three values in the same order,
     * so both methods must change together.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        out.defaultWriteObject();
        out.writeObject(shareTitle == null ? null : shareTitle.toString());
        Object content = shareContent;
        if (content instanceof android.net.Uri) {
            out.writeInt(1);
            out.writeObject(content.toString());
        } else if (content instanceof java.util.List) {
            java.util.ArrayList<String> uris = new java.util.ArrayList<String>();
            for (Object o : (java.util.List<?>) content) {
                uris.add(o == null ? null : o.toString());
            }
            out.writeInt(2);
            out.writeObject(uris);
        } else if (content instanceof android.text.SpannableString) {
            out.writeInt(3);
            out.writeObject(content.toString());
        } else {
            out.writeInt(0);
            out.writeObject(content == null ? null : content.toString());
        }
    }

    @SuppressWarnings("unchecked")
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The title always comes back as a plain String, and kind 3 comes back as a
        // SpannableString of the text only, so any spans are lost.
        shareTitle = (String) in.readObject();
        int kind = in.readInt();
        Object value = in.readObject();
        if (kind == 1) {
            shareContent = value == null ? null : android.net.Uri.parse((String) value);
        } else if (kind == 2) {
            java.util.ArrayList<Object> list = new java.util.ArrayList<Object>();
            // Every list element is parsed as a Uri, whatever class it had when written.
            for (String s : (java.util.ArrayList<String>) value) {
                list.add(s == null ? null : android.net.Uri.parse(s));
            }
            shareContent = list;
        } else if (kind == 3) {
            shareContent = value == null ? null : new android.text.SpannableString((String) value);
        } else {
            shareContent = value;
        }
    }
}
