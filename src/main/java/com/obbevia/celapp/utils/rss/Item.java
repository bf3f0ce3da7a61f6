/*
 * Holds one RSS item's title, link, comments text, publication date, id and like count; id and
 * like count can be set only through the constructor.
 */
package com.obbevia.celapp.utils.rss;

import java.util.Date;

public class Item {
    private int id = 0;
    private String title = null;
    private String link = null;
    private String comments = null;
    private Date pubDate = null;
    private int likeCnt = 0;

    public Item() {
    }

    /**
     * The like count comes before the date in the argument order.
     */
    public Item(int id, String title, String link, String comment, int likeCnt, Date date) {
        this.id = id;
        this.title = title;
        this.link = link;
        this.comments = comment;
        this.pubDate = date;
        this.likeCnt = likeCnt;
    }

    public void setTitle(String t) {
        title = t;
    }

    public void setLink(String l) {
        link = l;
    }

    public void setComments(String c) {
        comments = c;
    }

    public void setPubDate(Date d) {
        pubDate = d;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getComments() {
        return comments;
    }

    public Date getPubDate() {
        return pubDate;
    }

    /**
     * Returns fixed text; pubDate is not consulted.
     */
    public String createdSince() {
        return "3 mins ago";
    }

    public int getLikeCnt() {
        return likeCnt;
    }

    @Override
    public String toString() {
        // Returns null for an item whose title was never set.
        return getTitle();
    }
}
