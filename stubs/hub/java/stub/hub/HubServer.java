package stub.hub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the home controller (hub) the app talks to over TCP; the device itself is not
 * rebuilt. It serves a Home (see Home for the file format) on a loopback port and answers every
 * request the app sends, with the frame HCMessage documents: header = version 0x02, source id (8),
 * destination id (8), payload length (2, low byte first); payload = command code (2) + fields.
 * Usage: java -cp CLASSES stub.hub.HubServer HOME_FILE PORT   (PORT 0 takes a free port; it prints it)
 */
public class HubServer {
    static final int HEADER = 19;

    private final Home home;
    private ServerSocket server;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final Map<Integer, ScheduledFuture<?>> learning = new HashMap<>();
    private final Map<Integer, ScheduledFuture<?>> moving = new HashMap<>();
    private final List<int[]> controls = Collections.synchronizedList(new ArrayList<>());
    private final List<String> registrationIds = Collections.synchronizedList(new ArrayList<>());
    private final List<Integer> activatedIr = Collections.synchronizedList(new ArrayList<>());
    private final List<Integer> received = Collections.synchronizedList(new ArrayList<>());
    private int nextMobileId = 1;
    /** How long a learn takes before the new command id is sent. */
    public volatile long learnDelayMs = 500;
    /** How long a blind takes to move one step between its positions 1..8. */
    public volatile long blindStepMs = 1000;

    public HubServer(Home home) {
        this.home = home;
    }

    public static void main(String[] args) throws IOException {
        HubServer hub = new HubServer(Home.load(args[0]));
        int port = hub.start(Integer.parseInt(args[1]));
        System.out.println("hub listening on 127.0.0.1:" + port);
    }

    public int start(int port) throws IOException {
        server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Client c = new Client(server.accept());
                    clients.add(c);
                    new Thread(c::run, "hub-client").start();
                }
            } catch (IOException e) {
                // server closed
            }
        }, "hub-accept");
        accept.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
        for (Client c : clients) {
            c.socket.close();
        }
        timer.shutdownNow();
    }

    // ---- what tests observe ----
    public synchronized int getDeviceState(int id) { return home.devices.get(id).state; }
    public synchronized String getPassword(String user) { return home.user(user).password; }
    public List<String> getRegistrationIds() { return new ArrayList<>(registrationIds); }
    public List<Integer> getActivatedIr() { return new ArrayList<>(activatedIr); }
    /** Command codes received, in order. */
    public List<Integer> getReceived() { return new ArrayList<>(received); }
    public synchronized List<Home.Ir> getIrCommands() { return new ArrayList<>(home.irs.values()); }
    public synchronized List<Home.Rule> getRules() { return new ArrayList<>(home.rules.values()); }
    /** Control values received for a device, in order. */
    public List<Integer> getControls(int id) {
        List<Integer> values = new ArrayList<>();
        synchronized (controls) {
            for (int[] c : controls) {
                if (c[0] == id) {
                    values.add(c[1]);
                }
            }
        }
        return values;
    }

    /** Changes a device as if another phone switched it, and pushes the state to every phone. */
    public void setDeviceState(int id, int state) {
        synchronized (this) {
            home.devices.get(id).state = state;
        }
        pushStates(List.of(id));
    }

    /**
     * A control value sets a device's state, except on a blind (types 81..100), whose state is its
     * position 1..8: 11 moves it toward 1 and 12 toward 8, a step every blindStepMs, each new
     * position pushed to the phones, until an end or a 10 stops it; 1..8 set the position.
     */
    private void control(Home.Device d, int value) {
        controls.add(new int[] { d.id, value });
        if (d.type < 81 || d.type > 100) {
            d.state = value;
            return;
        }
        ScheduledFuture<?> f = moving.remove(d.id);
        if (f != null) {
            f.cancel(false);
        }
        if (value == 11 || value == 12) {
            int step = value == 11 ? -1 : 1;
            ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
            self[0] = timer.scheduleAtFixedRate(() -> step(d, step, self), blindStepMs, blindStepMs,
                    TimeUnit.MILLISECONDS);
            moving.put(d.id, self[0]);
        } else if (value >= 1 && value <= 8) {
            d.state = value;
        }
    }

    private void step(Home.Device d, int step, ScheduledFuture<?>[] self) {
        synchronized (this) {
            if (moving.get(d.id) != self[0]) {
                return;
            }
            d.state = Math.max(1, Math.min(8, d.state + step));
            if (d.state == 1 || d.state == 8) {
                moving.remove(d.id).cancel(false);
            }
        }
        pushStates(List.of(d.id));
    }

    private void pushStates(List<Integer> ids) {
        if (ids.isEmpty()) {
            return;
        }
        byte[] p = states(ids);
        for (Client c : clients) {
            if (c.user != null) {
                c.send(p);
            }
        }
    }

    private synchronized byte[] states(List<Integer> ids) {
        Out o = new Out(0x513).i16(ids.size());
        for (int id : ids) {
            o.i16(id).i32(home.devices.get(id).state);
        }
        return o.bytes();
    }

    private static byte[] irRow(int cmd, Home.Ir ir) {
        return new Out(cmd).i16(ir.id).i16(ir.deviceId).i16(ir.order).i32(ir.desc).text(ir.name, 32).bytes();
    }

    private void toOthers(Client self, byte[] p) {
        for (Client c : clients) {
            if (c != self && c.user != null) {
                c.send(p);
            }
        }
    }

    /** Payload builder, low byte first. */
    static class Out {
        final ByteArrayOutputStream b = new ByteArrayOutputStream();
        Out(int cmd) { i16(cmd); }
        Out i8(int v) { b.write(v); return this; }
        Out i16(int v) { b.write(v); b.write(v >> 8); return this; }
        Out i32(int v) { i16(v); return i16(v >> 16); }
        Out text(String s, int size) {
            byte[] t = s.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < size; i++) {
                b.write(i < t.length ? t[i] : 0);
            }
            return this;
        }
        byte[] bytes() { return b.toByteArray(); }
    }

    static int u16(byte[] p, int at) { return (p[at] & 0xFF) | (p[at + 1] & 0xFF) << 8; }
    static int i32(byte[] p, int at) { return u16(p, at) | u16(p, at + 2) << 16; }
    static String text(byte[] p, int at, int size) {
        int end = at;
        while (end < at + size && p[end] != 0) {
            end++;
        }
        return new String(p, at, end - at, StandardCharsets.UTF_8);
    }

    class Client {
        final Socket socket;
        volatile Home.User user;
        List<Object[]> rows;
        int next;

        Client(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(byte[] payload) {
            try {
                OutputStream out = socket.getOutputStream();
                byte[] h = new byte[HEADER];
                h[0] = 0x02;
                System.arraycopy("HUB00001".getBytes(StandardCharsets.US_ASCII), 0, h, 1, 8);
                System.arraycopy("00000000".getBytes(StandardCharsets.US_ASCII), 0, h, 9, 8);
                h[17] = (byte) payload.length;
                h[18] = (byte) (payload.length >> 8);
                out.write(h);
                out.write(payload);
                out.flush();
            } catch (IOException e) {
                clients.remove(this);
            }
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] h = new byte[HEADER];
                while (true) {
                    in.readFully(h);
                    byte[] p = new byte[u16(h, 17)];
                    in.readFully(p);
                    handle(p);
                }
            } catch (IOException e) {
                // phone went away
            } finally {
                clients.remove(this);
            }
        }

        void handle(byte[] p) {
            int cmd = u16(p, 0);
            received.add(cmd);
            switch (cmd) {
            case 0x501: { // login: user(32) pass(32) alias(32)
                Home.User u;
                synchronized (HubServer.this) {
                    u = home.user(text(p, 2, 32));
                }
                int result = u == null ? 1 : u.password.equals(text(p, 34, 32)) ? 0 : 2;
                user = result == 0 ? u : null;
                send(new Out(0x502).i8(result).i16(u == null ? 0 : u.id).bytes());
                break;
            }
            case 0x101:
                send(new Out(0x102).i32(home.version).bytes());
                break;
            case 0x105:
                synchronized (HubServer.this) {
                    rows = home.rows();
                }
                next = 0;
                sendRow();
                break;
            case 0x109: // ack: table(1) result(1)
                if (p[3] == 0) {
                    sendRow();
                } else {
                    rows = null;
                }
                break;
            case 0x511:
                pushTo(this);
                break;
            case 0x401:
                send(new Out(0x402).bytes());
                break;
            case 0x505: // logout: mobile id(2)
                user = null;
                break;
            case 0x506: { // change password: old(32) new(32)
                int result = 4;
                synchronized (HubServer.this) {
                    if (user != null && user.password.equals(text(p, 2, 32))) {
                        user.password = text(p, 34, 32);
                        result = 0;
                    }
                }
                send(new Out(0x507).i8(result).bytes());
                break;
            }
            case 0x503: { // mobile info: type(1) name(32) token(256)
                registrationIds.add(text(p, 35, 256));
                int id;
                synchronized (HubServer.this) {
                    id = nextMobileId++;
                }
                send(new Out(0x504).i16(id).bytes());
                break;
            }
            case 0x512: { // control: count(1), per device id(2) size(1) value(size)
                List<Integer> ids = new ArrayList<>();
                int at = 3;
                synchronized (HubServer.this) {
                    for (int i = 0; i < (p[2] & 0xFF); i++) {
                        int id = u16(p, at);
                        int size = p[at + 2];
                        int value = 0;
                        for (int k = 0; k < size; k++) {
                            value |= (p[at + 3 + k] & 0xFF) << (8 * k);
                        }
                        at += 3 + size;
                        if (home.devices.containsKey(id)) {
                            control(home.devices.get(id), value);
                            ids.add(id);
                        }
                    }
                }
                pushStates(ids);
                break;
            }
            case 0x527: // learn: deviceId(2) type(1) order(2)
                learn(u16(p, 2), p[4], u16(p, 5));
                break;
            case 0x528: // cancel learn: deviceId(2)
                synchronized (HubServer.this) {
                    ScheduledFuture<?> f = learning.remove(u16(p, 2));
                    if (f != null) {
                        f.cancel(false);
                    }
                }
                break;
            case 0x52B: { // remove: id(2)
                int id = u16(p, 2);
                boolean removed;
                synchronized (HubServer.this) {
                    removed = home.irs.remove(id) != null;
                    if (removed) {
                        home.version++;
                    }
                }
                send(new Out(0x52B).i16(id).i8(removed ? 0 : 3).bytes());
                if (removed) {
                    toOthers(this, new Out(0x52F).i16(id).bytes());
                }
                break;
            }
            case 0x52C: // activate: id(2)
                activatedIr.add(u16(p, 2));
                break;
            case 0x52E: { // info: id(2) name(32) desp1..desp4
                Home.Ir ir;
                synchronized (HubServer.this) {
                    ir = home.irs.get(u16(p, 2));
                    if (ir != null) {
                        ir.name = text(p, 4, 32);
                        ir.desc = i32(p, 36);
                        home.version++;
                    }
                }
                if (ir != null) {
                    send(irRow(0x52D, ir));
                    toOthers(this, irRow(0x529, ir));
                }
                break;
            }
            case 0x600:
                send(new Out(0x60B).i16(createRule(p)).bytes());
                break;
            case 0x609: // delete rule: id(2)
                synchronized (HubServer.this) {
                    if (home.rules.remove(u16(p, 2)) != null) {
                        home.version++;
                    }
                }
                break;
            case 0x60A: { // activate rule: id(2)
                List<Integer> ids = new ArrayList<>();
                synchronized (HubServer.this) {
                    Home.Rule r = home.rules.get(u16(p, 2));
                    if (r != null) {
                        for (int[] o : r.outputs) {
                            if (home.devices.containsKey(o[0])) {
                                control(home.devices.get(o[0]), o[1]);
                                ids.add(o[0]);
                            }
                        }
                    }
                }
                pushStates(ids);
                break;
            }
            case 0x60C: // enable rule: id(2) enable(2)
                synchronized (HubServer.this) {
                    Home.Rule r = home.rules.get(u16(p, 2));
                    if (r != null) {
                        r.enable = u16(p, 4);
                        home.version++;
                    }
                }
                break;
            default:
                System.err.println("hub: unhandled command 0x" + Integer.toHexString(cmd));
                break;
            }
        }

        void sendRow() {
            if (rows == null) {
                return;
            }
            if (next == rows.size()) {
                rows = null;
                send(new Out(0x10A).i8(0).bytes());
                return;
            }
            Object[] row = rows.get(next++);
            Object[] values = (Object[]) row[1];
            Out o = new Out(0x106).i8((Integer) row[0]).i8(values.length);
            for (Object v : values) {
                if (v instanceof Integer) {
                    o.i8(0).i32((Integer) v);
                } else {
                    byte[] t = ((String) v).getBytes(StandardCharsets.UTF_8);
                    o.i8(1).i8(t.length);
                    o.b.write(t, 0, t.length);
                }
            }
            send(o.bytes());
        }

        void learn(int deviceId, int type, int order) {
            send(new Out(0x527).i8(type).i16(999).bytes());
            synchronized (HubServer.this) {
                learning.put(deviceId, timer.schedule(() -> {
                    Home.Ir ir = null;
                    synchronized (HubServer.this) {
                        learning.remove(deviceId);
                        for (Home.Ir old : home.irs.values()) {
                            if (order > 0 && old.deviceId == deviceId && old.order == order) {
                                ir = old;
                            }
                        }
                        if (ir == null) {
                            ir = new Home.Ir();
                            ir.id = home.irs.keySet().stream().max(Integer::compare).orElse(0) + 1;
                            ir.deviceId = deviceId;
                            ir.order = order;
                            home.irs.put(ir.id, ir);
                        }
                        home.version++;
                    }
                    byte[] row = irRow(0, ir);
                    Out reply = new Out(0x527).i8(type).i16(ir.id);
                    reply.b.write(row, 2, row.length - 2);
                    send(reply.bytes());
                    toOthers(this, irRow(0x529, ir));
                }, learnDelayMs, TimeUnit.MILLISECONDS));
            }
        }

        /** Rule.sendCreateRuleUserOne's packet: user(2) name(32) type avatar floor room count(2 each), entries. */
        int createRule(byte[] p) {
            Home.Rule r = new Home.Rule();
            r.userId = u16(p, 2);
            r.name = text(p, 4, 32);
            r.type = u16(p, 36);
            r.avatar = u16(p, 38);
            r.floorId = u16(p, 40);
            r.roomId = u16(p, 42);
            int count = u16(p, 44);
            int at = 46;
            for (int i = 0; i < count; i++) {
                int kind = u16(p, at);
                at += 2;
                switch (kind) {
                case 1: at += 8; break;
                case 2:
                    r.times.add(new int[] { p[at], p[at + 1], p[at + 2] & 0xFF, p[at + 3] & 0xFF, p[at + 4] });
                    at += 5;
                    break;
                case 3:
                    r.outputs.add(new int[] { u16(p, at), i32(p, at + 2) });
                    at += 6;
                    break;
                case 4: at += 1; break;
                case 5: at += 512; break;
                default: at += 258; break;
                }
            }
            synchronized (HubServer.this) {
                r.id = home.rules.keySet().stream().max(Integer::compare).orElse(0) + 1;
                home.rules.put(r.id, r);
                home.version++;
            }
            return r.id;
        }
    }

    private void pushTo(Client c) {
        List<Integer> ids;
        synchronized (this) {
            ids = new ArrayList<>(home.devices.keySet());
        }
        c.send(states(ids));
    }
}
