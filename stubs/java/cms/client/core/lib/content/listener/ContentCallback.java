// Stand-in for the CMS client SDK's item callback (cms.client.core.lib), which no registry serves.
package cms.client.core.lib.content.listener;

import cms.client.core.lib.content.model.item.ContentItem;

/**
 * Receives one item, and the CMS's country id, on the main thread.
 */
public interface ContentCallback {
    void onSuccess(ContentItem result, long countryId);

    void onFailure(String code);
}
