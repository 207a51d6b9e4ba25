package com.prirezo.batch;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Does a service wrapper's part for the test: starts MessageServer.main with the start arguments
 * on a thread, and when a line arrives on standard input calls main again with -shutdown in the
 * same JVM. Exits 0 when the server has stopped within five seconds.
 */
public class MessageServerService {

    public static void main(String[] args) throws Exception {
        Thread server = new Thread(() -> {
            try {
                MessageServer.main(args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        server.start();
        new BufferedReader(new InputStreamReader(System.in)).readLine();
        MessageServer.main(new String[] { "-shutdown", args[0] });
        server.join(5000);
        System.exit(server.isAlive() ? 2 : 0);
    }
}
