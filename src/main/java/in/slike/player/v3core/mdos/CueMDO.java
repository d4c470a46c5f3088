/*
 * Mutable holder of one cue point. Id and timestamp have getters; payload and source type can only
 * be set.
 */
package in.slike.player.v3core.mdos;

import java.util.ArrayList;

/** One cue point of a live stream: its id, server time, payload lines and source. */
public class CueMDO {
    private String id;
    private long timestamp;
    private ArrayList<String> payload;
    private int sourceType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPayload(ArrayList<String> payload) {
        // The list is stored by reference, so later changes the caller makes to it show through.
        this.payload = payload;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
