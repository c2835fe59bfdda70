package com.core.test;

import java.io.InputStream;
import java.net.*;
import java.nio.file.*;

/** The tests' SIP server: Debian's kamailio with src/test/resources/kamailio.cfg, once per JVM, on loopback. */
public final class Kamailio {
    /**
     * Null until a launch has been seen to accept connections; set only by the polling loop below.
     */
    private static String address;

    /** Starts kamailio (UDP and TCP on one free port) unless running, waits until it listens: "127.0.0.1:PORT". */
    public static synchronized String start() {
        if (address != null) return address;
        try {
            Path dir = Files.createTempDirectory("kamailio"), cfg = dir.resolve("kamailio.cfg");
            try (InputStream in = Kamailio.class.getResourceAsStream("/kamailio.cfg")) {
                Files.copy(in, cfg);
            }
            InetAddress lo = InetAddress.getLoopbackAddress();
            int port;
            // The TCP socket takes an ephemeral port, and the UDP socket must bind the same
            // number; a SocketException from the UDP bind means that number is taken, so the loop
            // tries a new ephemeral port. Both sockets close on leaving the try, which frees the
            // port for kamailio.
            while (true) {
                try (ServerSocket tcp = new ServerSocket(0, 1, lo);
                     DatagramSocket udp = new DatagramSocket(tcp.getLocalPort(), lo)) {
                    port = tcp.getLocalPort();
                    break;
                } catch (SocketException busy) {
                    // the UDP port is taken: try another
                }
            }
            String l = "127.0.0.1:" + port;
            Path log = dir.resolve("kamailio.log");
            // -DD keeps kamailio in the foreground as a child of this JVM, so destroy can stop it.
            // -E sends its log to stderr, which is merged into the log file. -Y puts its runtime
            // files in the temporary directory.
            Process p = new ProcessBuilder("/usr/sbin/kamailio", "-f", cfg.toString(), "-DD", "-E", "-Y",
                    dir.toString(), "-l", "udp:" + l, "-l", "tcp:" + l).redirectErrorStream(true)
                    .redirectOutput(log.toFile()).start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            // deleteOnExit removes files in reverse order of registration, so the log and config
            // go first and the directory is empty when its turn comes.
            for (Path f : new Path[] {dir, cfg, log}) f.toFile().deleteOnExit();
            // Retries every 100 ms for up to 10 s. A refused connection means the server is not
            // listening yet; a dead process or a passed deadline fails with the log's contents.
            for (long end = System.currentTimeMillis() + 10_000; ; Thread.sleep(100)) {
                try (Socket s = new Socket(lo, port)) {
                    return address = l;
                } catch (ConnectException notYet) {
                    if (!p.isAlive() || System.currentTimeMillis() > end)
                        throw new IllegalStateException("kamailio did not start: " + Files.readString(log));
                }
            }
        } catch (Exception e) {
            // Also wraps the IllegalStateException thrown above, which becomes the cause.
            throw new IllegalStateException("can't start kamailio", e);
        }
    }
}
