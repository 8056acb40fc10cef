package app.vpn.model;

/**
 * A VPN server; ping is the measured delay (negative = unreachable), displayPing what is shown.
 */
public class Server {

    public String ip;
    public int ping = -1;
    /**
     * Kept apart from ping: ServerRepository sorts on displayPing but judges reachability by ping.
     */
    public int displayPing = -1;
}
