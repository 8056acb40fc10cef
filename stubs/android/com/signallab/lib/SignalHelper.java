// Stand-in for the native ping library (not served here): times a TCP connect to each target.
package com.signallab.lib;

import app.ping.PingInfo;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

public class SignalHelper {

    private static SignalHelper instance;

    public static synchronized SignalHelper getInstance() {
        if (instance == null) {
            instance = new SignalHelper();
        }
        return instance;
    }

    // Keeps the best time in milliseconds over all tries and ports in delay, or -1 when none
    // answers.
    public void testPing(List<PingInfo> targets, int[] ports, int tries) {
        for (PingInfo target : targets) {
            int best = -1;
            for (int i = 0; i < tries; i++) {
                for (int port : ports) {
                    long start = System.currentTimeMillis();
                    try (Socket socket = new Socket()) {
                        socket.connect(new InetSocketAddress(target.ip, port), 2000);
                        int delay = (int) (System.currentTimeMillis() - start);
                        if (best < 0 || delay < best) {
                            best = delay;
                        }
                    } catch (Exception e) {
                        // no answer on this port
                    }
                }
            }
            target.delay = best;
        }
    }
}
