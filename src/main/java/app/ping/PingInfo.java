package app.ping;

/**
 * One ping target; delay is in milliseconds, negative when the target did not answer.
 */
public class PingInfo {

    public String ip;
    /**
     * Starts at -1, so a target that was never pinged counts as unreachable in Utils.hasReachable.
     */
    public int delay = -1;

    public PingInfo(String ip) {
        this.ip = ip;
    }
}
