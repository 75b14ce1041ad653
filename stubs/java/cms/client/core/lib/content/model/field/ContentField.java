// Stand-in for the CMS client SDK's content field (cms.client.core.lib), which no registry serves.
package cms.client.core.lib.content.model.field;

import java.io.Serializable;
import java.util.ArrayList;

import cms.client.core.lib.content.model.field.image.ImageValue;

/**
 * A field's values: Strings for text fields, ImageValues for image fields.
 */
public class ContentField implements Serializable {

    private final ArrayList<Object> values;

    public ContentField(ArrayList<Object> values) {
        this.values = values;
    }

    public ArrayList<Object> getValues() {
        return values;
    }

    /**
     * The first image of an image field.
     */
    public ImageValue getFirstValue() {
        return (ImageValue) values.get(0);
    }
}
