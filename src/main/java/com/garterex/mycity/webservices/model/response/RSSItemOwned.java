/*
 * Holder filled through setters for one feed entry. Serializable lets it travel in an Intent or
 * Bundle extra, and every field is a String so all of them are serialized.
 */
package com.garterex.mycity.webservices.model.response;

import java.io.Serializable;

/**
 * One item of an RSS feed, as RssFeedTask reads it.
 */
public class RSSItemOwned implements Serializable {

    private String title;
    private String description;
    /**
     * Kept as the feed's raw text, not parsed into a date.
     */
    private String date;
    /**
     * The entry's web page.
     */
    private String link;
    /**
     * The entry's image address, if the feed gives one.
     */
    private String imgUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
