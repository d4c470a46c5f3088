/*
 * Holds one ad's id, URL, provider code, content type and ad type as a serializable value; setUrl
 * derives the provider from the URL's prefix before trimming the URL.
 */
package in.slike.player.v3core.mdos;

import java.io.Serializable;

public final class AdObject implements Serializable {

    private static final long serialVersionUID = -7718828512143291114L;
    private String id = "";
    private String url = "";
    /**
     * Stays -10 unless setUrl matches a known prefix or setProvider is called.
     */
    private int provider = -10;
    private String contentType = "";
    private int adType = -10;

    public AdObject(String id, String url, int adType) {
        setId(id);
        setUrl(url);
        setContentType(contentType);
        setAdType(adType);
    }

    /**
     * Leaves id and content type empty and adType at -10.
     */
    public AdObject(String url) {
        setUrl(url);
    }

    public int getAdType() {
        return adType;
    }

    public String getContentType() {
        return contentType;
    }

    public String getId() {
        return id;
    }

    public int getProvider() {
        return provider;
    }

    public String getUrl() {
        return url;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }

    public void setUrl(String url) {
        this.url = url;
        // Provider is read from the URL before stripping; a null url throws NullPointerException.
        if (url.startsWith("https://pubads.g.doubleclick.net"))
            this.provider = 1;
        else if (url.startsWith("FAN::"))
            this.provider = 3;

        // Strip a "PREFIX::" marker, keeping the part after it
        if(this.url.contains("::")) {

            // Keeps only the text between the first and second "::": "FAN::123" becomes "123" with
            // provider 3.
            String tempUrl = this.url.split("::")[1];

            this.url = tempUrl;
        }
    }
}
