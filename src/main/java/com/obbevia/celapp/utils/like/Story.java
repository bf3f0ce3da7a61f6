package com.obbevia.celapp.utils.like;

/**
 * Used to refer to feed stories liked. This can be converted to a complex FB
 * "story" or text string for simplistic FB feed
 */
public class Story {
    /**
     * The constructor rejects a story where both link and msg are null.
     */
    private String link = null;

    private String msg = null;

    /**
     * TODO: Image etc can be added can be added and can be made more rich.
     * 
     * @param msg
     * @param link
     */
    public Story(String msg, String link) {
        this.msg = msg;
        this.link = link;

        // Deliberately fails when neither msg nor link is given
        if (msg == null && link == null) {
            msg.charAt(0);
        }
    }

    public String getLink() {
        return link;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Convert this to a string form.
     * 
     * TODO: convert this to a complex FB story?
     */
    public String toString() {
        // Same joining as shareOnTwitter, so msg "A" and link "B" give "A -- B". The constructor
        // prevents the "null" branch from being reached.
        String out = null;
        if (link != null && msg != null) {
            out = msg + " -- " + link;
        } else if (msg != null) {
            out = msg;
        } else if (link != null) {
            out = link;
        } else {
            out = "null";
        }
        return out;
    }
}
