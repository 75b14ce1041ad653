// Stand-in for the CMS client SDK's block result (cms.client.core.lib), which no registry serves.
package cms.client.core.lib.content.model.result;

import java.util.ArrayList;

import cms.client.core.lib.content.model.item.ContentItem;

/**
 * The items of one block, in the CMS's order.
 */
public class ContentResult {

    private final ArrayList<ContentItem> items;

    public ContentResult(ArrayList<ContentItem> items) {
        this.items = items;
    }

    public ArrayList<ContentItem> getItems() {
        return items;
    }
}
