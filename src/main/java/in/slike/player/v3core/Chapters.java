/*
 * Serializable record of one chapter of a media, with every field kept as the string it was parsed
 * from. getStInMIllis is the only derived value: it turns the start time into milliseconds.
 */
package in.slike.player.v3core;

import java.io.Serializable;

/** One chapter of a media: its id, clip URL, texts and start and end times. */
public class Chapters implements Serializable {
    private String id, url, title, description, image, st, et, tags;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getEt() {
        return et;
    }

    public void setEt(String et) {
        this.et = et;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /** Start time in milliseconds; st is given in seconds. */
    public long getStInMIllis() {
        // Parses st as a decimal and multiplies by 1000: "12.5" gives 12500 and "90" gives 90000.
        // Anything below a millisecond is cut off. A null, empty or non-numeric st throws, which
        // the catch turns into 0.
        try {
            return (long) (Double.parseDouble(st) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }
}
