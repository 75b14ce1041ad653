// Stand-in for the CMS client SDK's block listener (cms.client.core.lib), which no registry serves.
package cms.client.core.lib.content.listener;

import cms.client.core.lib.content.model.result.ContentResult;

/**
 * Receives a block's items on the main thread.
 */
public interface ContentListener {
    void onContentLoaded(ContentResult result);

    void onRequestFailed(String code);
}
