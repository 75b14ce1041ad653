/*
 * Maps the named fields of a CMS item to a News. The text fields are read by name, and the images
 * field and the availability date are passed on unchanged.
 */
package com.soltelio.impressionidugoni.CC;

import com.soltelio.impressionidugoni.Data.News;

import java.util.Map;

import cms.client.core.lib.content.model.field.ContentField;
import cms.client.core.lib.content.model.item.ContentItem;

/**
 * Turns a CMS item of the news block into a News. A missing text field (a news without a link)
 * gives null.
 */
public class NewsMapper {

    public static News fromContent(ContentItem item) {
        Map<String, ContentField> fields = item.getFields();
        return new News(text(fields.get("title")), text(fields.get("content")), text(fields.get("link")),
                item.getAvailableAt(), fields.get("images"));
    }

    private static String text(ContentField field) {
        // Only the field's first value is used, cast to String.
        return field == null ? null : (String) field.getValues().get(0);
    }
}
