/*
 * A server's end of the link: start listens and sends the server's name as a handshake. The
 * proxy's reply on that channel marks the client handshaked and calls onHandshake, and every other
 * channel goes to onMessage.
 */
package fr.pellerex.sockets.client;

import fr.pellerex.sockets.utils.JSONMap;
import fr.pellerex.sockets.utils.JSONSocket;
import java.io.IOException;
import java.net.Socket;

/**
 * A server's link to the proxy: it announces its name, and is handshaked once the proxy has answered.
 */
public class SocketClient extends JSONSocket {
    private final String name;
    /**
     * volatile, so a set made while a message is handled is seen by other threads; it is never
     * cleared, so closing is checked on its own.
     */
    private volatile boolean handshaked;

    public SocketClient(String name, String host, int port) throws IOException {
        super(new Socket(host, port));
        this.name = name;
    }

    public void start() {
        listen("SocketClient " + name);
        write("handshake", new JSONMap("name", name));
    }

    @Override
    protected void onJSON(String channel, JSONMap map) {
        if (!channel.equals("handshake")) onMessage(channel, map);
        else {
            handshaked = true;
            onHandshake();
        }
    }

    protected void onHandshake() {}

    protected void onMessage(String channel, JSONMap map) {}

    public boolean isHandshaked() {
        return handshaked && !isClosed();
    }

    public String getName() {
        return name;
    }
}
