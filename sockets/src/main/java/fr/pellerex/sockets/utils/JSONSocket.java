/*
 * Exchanges JSON messages over one socket, one per UTF-8 line, each holding a channel and a data
 * object. listen starts a daemon reader that passes each message to onJSON; when the stream ends,
 * a line fails to parse or onJSON throws, the reader closes the socket and then calls onClose.
 * write is synchronized, so two threads never interleave their lines.
 */
package fr.pellerex.sockets.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * One end of a link: one JSON object a line, {"channel": ..., "data": {...}}, read on a thread of its own.
 */
public abstract class JSONSocket {
    private final Socket socket;
    private final PrintWriter out;

    protected JSONSocket(Socket socket) throws IOException {
        this.socket = socket;
        // Autoflush makes each println in write go out at once.
        out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
    }

    /** Reads until the link breaks, then closes it. */
    protected void listen(String thread) {
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    JSONMap message = JSONMap.fromJSON(line);
                    // Data that is missing or is not an object becomes an empty map, so onJSON
                    // never gets null data; the channel can still be null.
                    onJSON(message.getString("channel"), JSONMap.of(message.get("data")));
                }
            } catch (IOException | RuntimeException ignored) {
            }
            close();
            onClose();
        }, thread);
        reader.setDaemon(true);
        reader.start();
    }

    protected abstract void onJSON(String channel, JSONMap map);

    protected void onClose() {}

    public synchronized void write(String channel, JSONMap map) {
        out.println(new JSONMap("channel", channel, "data", map).toJSON());
    }

    public boolean isClosed() {
        return socket.isClosed();
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
