/*
 * Proxy ports and servers, as Utils.parseServerData fills them.
 */
package app.api.model;

import app.vpn.model.Server;

import java.util.List;

public class ProxyData {

    public int[] ports;
    public List<Server> servers;
}
