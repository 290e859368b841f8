/*
 * Serializable holder for one comment: the commenter's id and shown name plus the text, all public
 * fields with no checks.
 */
package com.evlerix.im.model;

import java.io.Serializable;

/**
 * 班级动态的一条评论
 */
public class CommentItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String userId;
    public String show_name;
    public String comment;

    public CommentItem() {
    }
}
