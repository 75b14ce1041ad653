/*
 * An immutable record of one CMS news item: the constructor stores title, content, link, date and
 * image field as given, without checks, and only getters follow.
 */
package com.soltelio.impressionidugoni.Data;

import java.io.Serializable;
import java.util.Date;

import cms.client.core.lib.content.model.field.ContentField;

/**
 * One news item of the CMS. It travels between screens as a Serializable extra.
 */
public class News implements Serializable {

    private final String title;
    private final String content;
    private final String link;
    /**
     * The Date object itself is kept and handed out by its getter, so a caller that changes it
     * changes this item too.
     */
    private final Date available_at;
    private final ContentField images;

    public News(String title, String content, String link, Date available_at, ContentField images) {
        this.title = title;
        this.content = content;
        this.link = link;
        this.available_at = available_at;
        this.images = images;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public Date getAvailable_at() {
        return available_at;
    }

    public ContentField getImages() {
        return images;
    }
}
