/*
 * Holds one article of the discover page: its id, title, cover picture address and page address.
 * It is a Serializable bean whose setters store values unchecked, so any field may be null.
 */
package com.evlerix.im.model;

import java.io.Serializable;

/**
 * 发现页的一篇文章
 */
public class NewsItemBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String coverUrl;
    private String url;

    /**
     * Fields stay null until they are set.
     */
    public NewsItemBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
