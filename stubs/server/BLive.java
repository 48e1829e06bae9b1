// Part of the backend stand-in (see BackendServer): the BLive web API that hands out room tokens
// (com.baijiayun.blive.network.RetrofitManager.host), the player report endpoint, and the BLive room
// server: a small WebSocket server on 127.0.0.1 (its address goes out as the token's agent) that
// logs users into rooms, keeps each room's mixed streams and switches roles.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class BLive {
    private final BackendServer s;
    private final ServerSocket ws;
    /** Issued token -> "roomId|userId". */
    private final Map<String, String> tokens = new HashMap<>();
    /** Room ("roomId@appId") -> task id -> stream list. */
    private final Map<String, Map<String, JsonArray>> mixes = new HashMap<>();
    private final List<Conn> conns = new ArrayList<>();

    private final class Conn {
        final Socket socket;
        String room;
        String user;
        int role;

        Conn(Socket socket) {
            this.socket = socket;
        }
    }

    private BLive(BackendServer s) throws IOException {
        this.s = s;
        ws = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "blive-room-server");
        t.setDaemon(true);
        t.start();
    }

    static void register(BackendServer s) {
        BLive b;
        try {
            b = new BLive(s);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // A token for a room, a user and the app's signature; the agent is this room server.
        s.routes.put("/vrm/api/auth/token/bt", r -> {
            JsonObject reply = new JsonObject();
            if (r.get("room_id").isEmpty() || r.get("user_id").isEmpty() || r.get("sig").isEmpty()) {
                reply.addProperty("code", 1);
                reply.addProperty("msg", "room_id, user_id and sig are required");
                return reply;
            }
            String token = Long.toHexString(s.random.nextLong());
            b.tokens.put(token, r.get("room_id") + "|" + r.get("user_id"));
            JsonObject agent = new JsonObject();
            agent.addProperty("url", "ws://127.0.0.1:" + b.ws.getLocalPort() + "/");
            JsonArray agents = new JsonArray();
            agents.add(agent);
            JsonObject services = new JsonObject();
            services.add("agents", agents);
            services.addProperty("collection", s.url() + "/collection/player/reports");
            JsonObject data = new JsonObject();
            data.addProperty("bt", token);
            data.add("services", services);
            reply.addProperty("code", 0);
            reply.addProperty("msg", "ok");
            reply.add("data", data);
            return reply;
        });
        s.routes.put("/collection/player/reports", r -> {
            JsonObject report = new JsonObject();
            for (String key : r.p.keySet()) {
                report.addProperty(key, r.get(key));
            }
            s.coll("bliveReports").add(report);
            return BackendServer.ok();
        });
    }

    private void accept() {
        while (true) {
            try {
                Socket socket = ws.accept();
                Thread t = new Thread(() -> serve(new Conn(socket)), "blive-room-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Conn c) {
        try {
            DataInputStream in = new DataInputStream(c.socket.getInputStream());
            handshake(c, in);
            String text;
            while ((text = readText(c, in)) != null) {
                synchronized (s) {
                    handle(c, JsonParser.parseString(text).getAsJsonObject());
                }
            }
        } catch (IOException | RuntimeException e) {
            // the client went away
        } finally {
            synchronized (s) {
                conns.remove(c);
            }
            try {
                c.socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void handle(Conn c, JsonObject m) {
        String type = BackendServer.str(m, "message_type");
        if (type.equals("login_req")) {
            String room = BackendServer.str(m, "room");
            String user = BackendServer.str(m, "user_id");
            String issued = tokens.get(BackendServer.str(m, "token"));
            boolean valid = issued != null && room.startsWith(issued.substring(0, issued.indexOf('|')) + "@")
                    && issued.endsWith("|" + user);
            if (valid) {
                // The same user logged in elsewhere in the room is told and dropped.
                for (Conn other : new ArrayList<>(conns)) {
                    if (room.equals(other.room) && user.equals(other.user)) {
                        send(other, message("login_conflict"));
                        conns.remove(other);
                    }
                }
                c.room = room;
                c.user = user;
                c.role = m.has("role") ? m.get("role").getAsInt() : 0;
                conns.add(c);
            }
            JsonObject res = message("login_res");
            res.addProperty("code", valid ? 0 : 1);
            send(c, res);
            if (valid) {
                for (Map.Entry<String, JsonArray> e : room(room).entrySet()) {
                    send(c, address("mix_address_add", e.getKey(), e.getValue()));
                }
            }
            return;
        }
        if (c.room == null) {
            return;
        }
        String id = BackendServer.str(m, "mix_stream_id");
        switch (type) {
            case "mix_transcode_start_req": {
                // Only anchors start a mix; its stream is played from this server's address.
                if (c.role != 1 || id.isEmpty()) {
                    return;
                }
                boolean known = room(c.room).containsKey(id);
                JsonArray streams = new JsonArray();
                streams.add(s.url() + "/live/" + id + ".flv");
                room(c.room).put(id, streams);
                send(c, withId("mix_transcode_start_res", id));
                broadcast(c.room, address(known ? "mix_address_update" : "mix_address_add", id, streams));
                break;
            }
            case "mix_transcode_stop_req":
                if (room(c.room).remove(id) != null) {
                    send(c, withId("mix_transcode_stop_res", id));
                    broadcast(c.room, address("mix_address_remove", id, new JsonArray()));
                }
                break;
            case "switch_role_req": {
                c.role = m.get("role").getAsInt() == 1 ? 1 : 0;
                JsonObject res = message("switch_role");
                res.addProperty("code", 0);
                res.addProperty("userId", c.user);
                res.addProperty("roleType", String.valueOf(c.role));
                send(c, res);
                break;
            }
            default:
                break;
        }
    }

    private Map<String, JsonArray> room(String room) {
        return mixes.computeIfAbsent(room, k -> new LinkedHashMap<>());
    }

    private static JsonObject message(String type) {
        JsonObject m = new JsonObject();
        m.addProperty("message_type", type);
        return m;
    }

    private static JsonObject withId(String type, String id) {
        JsonObject m = message(type);
        m.addProperty("mix_stream_id", id);
        return m;
    }

    private static JsonObject address(String type, String id, JsonArray streams) {
        JsonObject m = message(type);
        m.addProperty("task_id", id);
        m.add("stream_list", streams);
        return m;
    }

    private void broadcast(String room, JsonObject m) {
        for (Conn c : conns) {
            if (room.equals(c.room)) {
                send(c, m);
            }
        }
    }

    // ---- WebSocket (RFC 6455): handshake, client text frames in, server text frames out ----

    private static void handshake(Conn c, DataInputStream in) throws IOException {
        String key = null;
        for (String line; !(line = readLine(in)).isEmpty(); ) {
            if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                key = line.substring(line.indexOf(':') + 1).trim();
            }
        }
        if (key == null) {
            throw new IOException("not a websocket request");
        }
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        c.socket.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\n"
                + "Connection: Upgrade\r\nSec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int ch; (ch = in.read()) != '\n'; ) {
            if (ch < 0) {
                throw new IOException("closed");
            }
            if (ch != '\r') {
                b.append((char) ch);
            }
        }
        return b.toString();
    }

    /** The next text message, or null when the client closes. */
    private String readText(Conn c, DataInputStream in) throws IOException {
        while (true) {
            int b0 = in.readUnsignedByte();
            int b1 = in.readUnsignedByte();
            long len = b1 & 0x7f;
            if (len == 126) {
                len = in.readUnsignedShort();
            } else if (len == 127) {
                len = in.readLong();
            }
            byte[] mask = new byte[4];
            if ((b1 & 0x80) != 0) {
                in.readFully(mask);
            }
            byte[] payload = new byte[(int) len];
            in.readFully(payload);
            for (int i = 0; i < payload.length; i++) {
                payload[i] ^= mask[i % 4];
            }
            int opcode = b0 & 0x0f;
            if (opcode == 8) {
                write(c, 0x88, payload);
                return null;
            }
            if (opcode == 9) {
                write(c, 0x8a, payload);
            } else if (opcode == 1) {
                return new String(payload, StandardCharsets.UTF_8);
            }
        }
    }

    private static void send(Conn c, JsonObject m) {
        try {
            write(c, 0x81, m.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // the reader thread drops the connection
        }
    }

    private static void write(Conn c, int head, byte[] payload) throws IOException {
        synchronized (c) {
            OutputStream out = c.socket.getOutputStream();
            out.write(head);
            if (payload.length < 126) {
                out.write(payload.length);
            } else {
                out.write(126);
                out.write(payload.length >> 8);
                out.write(payload.length & 0xff);
            }
            out.write(payload);
            out.flush();
        }
    }
}
