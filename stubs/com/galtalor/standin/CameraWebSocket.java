// Stand-in for the camera API's event websocket (which can't be had here): a minimal RFC 6455 server on 127.0.0.1
// and a free port, at /events/websocket?token=<access token>, that pushes the camera API's messages to the
// connected clients (those sent while none was, to the next that connects) and keeps what they send (acknowledgements, WebRTC signalling). Used by CameraApiStandIn.
package com.galtalor.standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Serves a local event websocket. An acceptor daemon thread gives each accepted connection its own
 * Connection thread, which reads the HTTP upgrade request and answers the handshake. It then tests
 * the token query parameter with the supplied predicate. A connection that passes joins the shared
 * connection set and first receives any messages queued while no socket was open. After that, each
 * text message it sends, reassembled from fragments, goes to the consumer. broadcast and open both
 * lock this object, so a message is either queued or sent to the new connection. stop closes the
 * server socket first, then every open connection.
 */
final class CameraWebSocket {
    private static final String ACCEPT_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    static final String PATH = "/events/websocket";
    /** What the camera API sends before closing a socket opened with an unknown or expired token. */
    private static final String EXPIRED_TOKEN_MESSAGE = "websocket.error.token";

    private static final int OP_CONTINUATION = 0x0;
    private static final int OP_TEXT = 0x1;
    private static final int OP_CLOSE = 0x8;
    private static final int OP_PING = 0x9;
    private static final int OP_PONG = 0xA;

    private final ServerSocket mServerSocket;
    private final Predicate<String> mTokenValid;
    private final Consumer<String> mOnText;
    private final Set<Connection> mConnections = new CopyOnWriteArraySet<>();
    /** Messages sent while no socket was open. */
    private final List<String> mWaiting = new ArrayList<>();

    /**
     * @param tokenValid whether an access token may open a socket
     * @param onText each text message a client sends
     */
    CameraWebSocket(Predicate<String> tokenValid, Consumer<String> onText) throws IOException {
        mTokenValid = tokenValid;
        mOnText = onText;
        mServerSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "CameraWebSocket-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    int getPort() {
        return mServerSocket.getLocalPort();
    }

    /** Sends the text to every open socket; with none open, to the next one that opens (the user's events wait for her). */
    synchronized void broadcast(String text) {
        if (mConnections.isEmpty()) {
            mWaiting.add(text);
        }
        for (Connection connection : mConnections) {
            connection.sendQuietly(OP_TEXT, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized void open(Connection connection) {
        mConnections.add(connection);
        for (String text : mWaiting) {
            connection.sendQuietly(OP_TEXT, text.getBytes(StandardCharsets.UTF_8));
        }
        mWaiting.clear();
    }

    int openConnections() {
        return mConnections.size();
    }

    void stop() {
        try {
            mServerSocket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        for (Connection connection : mConnections) {
            connection.close();
        }
    }

    private void accept() {
        while (!mServerSocket.isClosed()) {
            try {
                Socket socket = mServerSocket.accept();
                Thread thread = new Thread(new Connection(socket), "CameraWebSocket-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // the server socket was closed: stop accepting
                return;
            }
        }
    }

    private final class Connection implements Runnable {
        private final Socket mSocket;
        private OutputStream mOut;

        Connection(Socket socket) {
            mSocket = socket;
        }

        @Override
        public void run() {
            try {
                InputStream in = mSocket.getInputStream();
                mOut = mSocket.getOutputStream();
                Map<String, String> headers = new HashMap<>();
                String requestLine = readLine(in);
                for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                    }
                }
                String[] parts = requestLine.split(" ");
                String key = headers.get("sec-websocket-key");
                if (parts.length < 2 || !parts[1].startsWith(PATH) || key == null) {
                    mOut.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    return;
                }
                mOut.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept(key) + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                mOut.flush();
                if (!mTokenValid.test(query(parts[1]).get("token"))) {
                    send(OP_TEXT, EXPIRED_TOKEN_MESSAGE.getBytes(StandardCharsets.UTF_8));
                    send(OP_CLOSE, new byte[0]);
                    return;
                }
                open(this);
                readFrames(new DataInputStream(in));
            } catch (IOException e) {
                // the client went away
            } finally {
                close();
            }
        }

        private void readFrames(DataInputStream in) throws IOException {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            int messageOpcode = OP_TEXT;
            while (true) {
                int first = in.readUnsignedByte();
                int second = in.readUnsignedByte();
                boolean fin = (first & 0x80) != 0;
                int opcode = first & 0x0F;
                long length = second & 0x7F;
                if (length == 126) {
                    length = in.readUnsignedShort();
                } else if (length == 127) {
                    length = in.readLong();
                }
                byte[] mask = new byte[4];
                boolean masked = (second & 0x80) != 0;
                if (masked) {
                    in.readFully(mask);
                }
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                if (masked) {
                    for (int i = 0; i < payload.length; i++) {
                        payload[i] ^= mask[i % 4];
                    }
                }
                switch (opcode) {
                    case OP_CLOSE:
                        send(OP_CLOSE, payload);
                        return;
                    case OP_PING:
                        send(OP_PONG, payload);
                        break;
                    case OP_PONG:
                        break;
                    default:
                        // a data frame, maybe the first or a later fragment of a message
                        if (opcode != OP_CONTINUATION) {
                            messageOpcode = opcode;
                            message.reset();
                        }
                        message.write(payload);
                        if (fin) {
                            if (messageOpcode == OP_TEXT) {
                                mOnText.accept(new String(message.toByteArray(), StandardCharsets.UTF_8));
                            }
                            message.reset();
                        }
                }
            }
        }

        /** A server frame: final, unmasked. */
        private void send(int opcode, byte[] payload) throws IOException {
            synchronized (this) {
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                frame.write(0x80 | opcode);
                if (payload.length < 126) {
                    frame.write(payload.length);
                } else if (payload.length < 65536) {
                    frame.write(126);
                    frame.write(payload.length >> 8);
                    frame.write(payload.length & 0xFF);
                } else {
                    frame.write(127);
                    for (int shift = 56; shift >= 0; shift -= 8) {
                        frame.write((int) ((long) payload.length >> shift) & 0xFF);
                    }
                }
                frame.write(payload);
                mOut.write(frame.toByteArray());
                mOut.flush();
            }
        }

        void sendQuietly(int opcode, byte[] payload) {
            try {
                send(opcode, payload);
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            mConnections.remove(this);
            try {
                mSocket.close();
            } catch (IOException ignored) {
                // closed anyway
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                throw new IOException("connection closed during the handshake");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static String accept(String key) {
        try {
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest((key + ACCEPT_GUID).getBytes(StandardCharsets.US_ASCII));
            return Base64.getEncoder().encodeToString(sha1);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> query(String target) {
        Map<String, String> query = new HashMap<>();
        int start = target.indexOf('?');
        if (start >= 0) {
            for (String pair : target.substring(start + 1).split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }
}
