/*
 * Holds the immutable status code and time of a live event, given at construction, plus a message
 * that can be set later.
 */
package in.slike.player.v3core.livehandling;

/** Status of a live event: -1 ended, 0 not started, 1 live, 2 paused; and its time. */
public class LiveStatusMDO {
    private final int evtstatus;
    private final long evttime;
    /**
     * Write-only here, and null until setMsg is called.
     */
    private String msg;

    public LiveStatusMDO(int evtstatus, long evttime) {
        this.evtstatus = evtstatus;
        this.evttime = evttime;
    }

    public int getEvtstatus() {
        return evtstatus;
    }

    public long getEvttime() {
        return evttime;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
