package app.api.model;

import app.vpn.model.Server;

import java.util.List;

/**
 * The server list: the servers with the ports they are pinged on, and the proxy list.
 */
public class ServerData {

    /**
     * proxy stays null when the reply has no proxy object.
     */
    public List<String> routes;
    public int[] ports;
    public List<Server> servers;
    public ProxyData proxy;
}
