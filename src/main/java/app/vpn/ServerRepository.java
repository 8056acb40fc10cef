/*
 * An enum singleton that holds the server list. setServers builds a new list and assigns it to the
 * volatile field, so readers see either the whole old list or the whole new one.
 */
package app.vpn;

import app.api.model.ServerData;
import app.vpn.model.Server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the server list for the app.
 */
public enum ServerRepository {
    INSTANCE;

    public volatile List<Server> servers = new ArrayList<Server>();

    // With sortByPing, servers that answered come first, faster ones ahead.
    public void setServers(ServerData data, boolean sortByPing) {
        List<Server> list = new ArrayList<Server>(data.servers);
        if (sortByPing) {
            Collections.sort(list, new Comparator<Server>() {
                @Override
                public int compare(Server a, Server b) {
                    // Servers with a ping below 0 count as Integer.MAX_VALUE and sort last. The
                    // others sort by displayPing, so 80 and 40 end up as 40, 80.
                    return Integer.compare(a.ping < 0 ? Integer.MAX_VALUE : a.displayPing, b.ping < 0 ? Integer.MAX_VALUE : b.displayPing);
                }
            });
        }
        servers = list;
    }
}
