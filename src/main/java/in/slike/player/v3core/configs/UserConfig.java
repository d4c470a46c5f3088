/*
 * Viewer flags that toString formats as query parameters.
 */
package in.slike.player.v3core.configs;

/** The viewer as the SDK sends it with events: subscription and section. */
public final class UserConfig {
    private boolean prime = false;
    private String sectionStr = "";

    public boolean isPrime() {
        return prime;
    }

    public void setPrime(boolean prime) {
        this.prime = prime;
    }

    public String getSectionStr() {
        return sectionStr;
    }

    public void setSection(String section) {
        this.sectionStr = section == null ? "" : section;
    }

    @Override
    public String toString() {
        // E.g. prime true and section "news" give "&pr=1&us=news". The leading & lets the text be
        // appended to an existing query.
        return "&pr=" + (prime ? 1 : 0) + "&us=" + sectionStr;
    }
}
