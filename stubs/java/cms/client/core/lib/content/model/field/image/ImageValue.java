// Stand-in for the CMS client SDK's image value (cms.client.core.lib), which no registry serves.
package cms.client.core.lib.content.model.field.image;

import java.io.Serializable;

public class ImageValue implements Serializable {

    private final String url;

    public ImageValue(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
