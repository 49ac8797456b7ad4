/*
 * One accepted connection at the proxy, which listens as soon as it is built. The handshake stores
 * the peer's name and is answered with the proxy's own name, and every other channel is passed to
 * the owning SocketServer.
 */
package fr.pellerex.sockets.server;

import fr.pellerex.sockets.utils.JSONMap;
import fr.pellerex.sockets.utils.JSONSocket;
import java.io.IOException;
import java.net.Socket;

/**
 * The proxy's end of one server's link: handshaked once the server has told its name and was answered.
 */
public class SocketMessenger extends JSONSocket {
    private final SocketServer server;
    private volatile String name;

    SocketMessenger(SocketServer server, Socket socket) throws IOException {
        super(socket);
        this.server = server;
        listen("SocketMessenger");
    }

    @Override
    protected void onJSON(String channel, JSONMap map) {
        if (!channel.equals("handshake")) server.onJSON(this, channel, map);
        else {
            name = map.getString("name");
            write("handshake", new JSONMap("name", server.getName()));
        }
    }

    public boolean isHandshaked() {
        // The name stays null until a handshake arrives.
        return name != null && !isClosed();
    }

    public String getName() {
        return name;
    }

    public SocketServer getServer() {
        return server;
    }
}
