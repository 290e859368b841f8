/*
 * Serializable holder of one user in a like or receipt list: id, shown name and avatar as public
 * fields.
 */
package com.evlerix.im.model;

import java.io.Serializable;

/**
 * 赞或回执列表中的一个用户
 */
public class DiggItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String userId;
    public String show_name;
    public String avatar;

    public DiggItem() {
    }
}
