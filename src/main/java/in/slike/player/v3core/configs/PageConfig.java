/*
 * Holds the host page's fields, each starting as an empty string. Only section and page template
 * have setters, so the other fields stay empty within this class.
 */
package in.slike.player.v3core.configs;

/** The host page that plays the media: its section, ad targeting and description URL. */
public final class PageConfig {
    private String section = "";
    private String pageSection = "";
    private String sgParams = "";
    private String descriptionURL = "";
    private String pid = "";
    private String pageTemplate = "";

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        // Null becomes an empty string, so getSection never returns null.
        this.section = section == null ? "" : section;
    }

    public String getPageSection() {
        return pageSection;
    }

    public String getSgParams() {
        return sgParams;
    }

    public String getDescriptionURL() {
        return descriptionURL;
    }

    public String getPid() {
        return pid;
    }

    public String getPageTemplate() {
        return pageTemplate;
    }

    public void setPageTemplate(String pageTemplate) {
        // Unlike setSection, this keeps a null, so getPageTemplate can return null.
        this.pageTemplate = pageTemplate;
    }
}
