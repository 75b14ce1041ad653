// Stand-in for the CMS client SDK's content item (cms.client.core.lib), which no registry serves.
package cms.client.core.lib.content.model.item;

import java.util.Date;
import java.util.Map;

import cms.client.core.lib.content.model.field.ContentField;

/**
 * One CMS item: its publication date and fields by name.
 */
public class ContentItem {

    private final Date availableAt;
    private final Map<String, ContentField> fields;

    public ContentItem(Date availableAt, Map<String, ContentField> fields) {
        this.availableAt = availableAt;
        this.fields = fields;
    }

    public Date getAvailableAt() {
        return availableAt;
    }

    public Map<String, ContentField> getFields() {
        return fields;
    }
}
