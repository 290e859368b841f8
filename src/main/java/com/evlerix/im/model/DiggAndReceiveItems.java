/*
 * Serializable holder of three public DiggItem arrays, each null until whoever builds it fills
 * them.
 */
package com.evlerix.im.model;

import java.io.Serializable;

/**
 * 一条动态的点赞、已回执、未回执用户列表
 */
public class DiggAndReceiveItems implements Serializable {
    private static final long serialVersionUID = 1L;

    public DiggItem[] diggItems;
    public DiggItem[] receiveItems;
    public DiggItem[] unReceiveItems;

    public DiggAndReceiveItems() {
    }
}
