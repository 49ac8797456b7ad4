/*
 * Accepts links on a daemon thread and keeps a SocketMessenger for each one, which hands its
 * messages back through onJSON. close stops the accepting and closes every messenger.
 */
package fr.pellerex.sockets.server;

import fr.pellerex.sockets.utils.JSONMap;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The proxy's end of the links: listens on the loopback address, one SocketMessenger a connected server.
 */
public class SocketServer {
    private final String name;
    private final ServerSocket socket;
    private final List<SocketMessenger> messengers = new CopyOnWriteArrayList<>();

    public SocketServer(String name, int port) throws IOException {
        this.name = name;
        // A backlog of 50, bound to loopback, so only local processes can connect.
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public void start() {
        Thread accept = new Thread(() -> {
            try {
                while (true) messengers.add(new SocketMessenger(this, socket.accept()));
            } catch (IOException closed) {
            }
        }, "SocketServer " + name);
        // Daemon, so the thread does not keep the JVM running.
        accept.setDaemon(true);
        accept.start();
    }

    /** A message of a handshaked server. */
    protected void onJSON(SocketMessenger messenger, String channel, JSONMap map) {}

    public String getName() {
        return name;
    }

    public void close() throws IOException {
        socket.close();
        messengers.forEach(SocketMessenger::close);
    }
}
