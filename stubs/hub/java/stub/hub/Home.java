package stub.hub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the home controller's (hub's) stored house: what the hub stand-in serves. Loaded
 * from a plain-text file, one item per line, '#' starts a comment, names run to the line's end:
 *   version N                                     database version sent to the phone
 *   user ID NAME PASSWORD [admin]
 *   floor ID ORDER NAME
 *   room ID FLOOR_ID ORDER NAME
 *   device ID TYPE ROOM_ID STATE NAME             STATE is an integer, or a sensor reading like
 *                                                 26.5 (kept as whole part << 8 | decimals)
 *   ir ID DEVICE_ID ORDER DESC NAME               DESC: desp1 | desp2 << 8 | desp3 << 16 | desp4 << 24
 * Rules start empty and are made by the phones.
 */
public class Home {
    public static class User { public int id; public String name, password; public boolean admin; }
    public static class Floor { public int id, order; public String name; }
    public static class Room { public int id, floorId, order; public String name; }
    public static class Device { public int id, type, roomId, state; public String name; }
    public static class Ir { public int id, deviceId, order, desc; public String name = ""; }
    public static class Rule {
        public int id, userId, type, avatar, floorId, roomId, enable = 1;
        public String name;
        /** combine, condition, hour, min, repeat */
        public final List<int[]> times = new ArrayList<>();
        /** deviceId, value */
        public final List<int[]> outputs = new ArrayList<>();
    }

    public int version = 1;
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, Floor> floors = new LinkedHashMap<>();
    public final Map<Integer, Room> rooms = new LinkedHashMap<>();
    public final Map<Integer, Device> devices = new LinkedHashMap<>();
    public final Map<Integer, Ir> irs = new LinkedHashMap<>();
    public final Map<Integer, Rule> rules = new LinkedHashMap<>();

    public static Home load(String path) throws IOException {
        return load(Paths.get(path));
    }

    public static Home load(Path path) throws IOException {
        Home home = new Home();
        for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\s+", 6);
            switch (f[0]) {
            case "version":
                home.version = Integer.parseInt(f[1]);
                break;
            case "user": {
                User u = new User();
                u.id = Integer.parseInt(f[1]);
                u.name = f[2];
                u.password = f[3];
                u.admin = f.length > 4 && f[4].equals("admin");
                home.users.put(u.id, u);
                break;
            }
            case "floor": {
                f = line.split("\\s+", 4);
                Floor fl = new Floor();
                fl.id = Integer.parseInt(f[1]);
                fl.order = Integer.parseInt(f[2]);
                fl.name = f[3];
                home.floors.put(fl.id, fl);
                break;
            }
            case "room": {
                f = line.split("\\s+", 5);
                Room r = new Room();
                r.id = Integer.parseInt(f[1]);
                r.floorId = Integer.parseInt(f[2]);
                r.order = Integer.parseInt(f[3]);
                r.name = f[4];
                home.rooms.put(r.id, r);
                break;
            }
            case "device": {
                Device d = new Device();
                d.id = Integer.parseInt(f[1]);
                d.type = Integer.parseInt(f[2]);
                d.roomId = Integer.parseInt(f[3]);
                d.state = parseState(f[4]);
                d.name = f[5];
                home.devices.put(d.id, d);
                break;
            }
            case "ir": {
                Ir ir = new Ir();
                ir.id = Integer.parseInt(f[1]);
                ir.deviceId = Integer.parseInt(f[2]);
                ir.order = Integer.parseInt(f[3]);
                ir.desc = Integer.parseInt(f[4]);
                ir.name = f.length > 5 ? f[5] : "";
                home.irs.put(ir.id, ir);
                break;
            }
            default:
                throw new IOException("unknown line in " + path + ": " + line);
            }
        }
        return home;
    }

    /** "26.5" -> 26 << 8 | 5, the way the app shows sensor readings; plain integers stay. */
    static int parseState(String s) {
        int dot = s.indexOf('.');
        if (dot < 0) {
            return Integer.parseInt(s);
        }
        return Integer.parseInt(s.substring(0, dot)) << 8 | Integer.parseInt(s.substring(dot + 1));
    }

    public User user(String name) {
        for (User u : users.values()) {
            if (u.name.equals(name)) {
                return u;
            }
        }
        return null;
    }

    /** Every row the phone stores, as {table id, column values in the phone's column order}. */
    List<Object[]> rows() {
        List<Object[]> rows = new ArrayList<>();
        for (Floor f : floors.values()) {
            rows.add(new Object[] { 0x01, new Object[] { f.id, f.name, f.order } });
        }
        for (Room r : rooms.values()) {
            rows.add(new Object[] { 0x02, new Object[] { r.id, r.floorId, r.name, r.order } });
        }
        int order = 0;
        for (Device d : devices.values()) {
            rows.add(new Object[] { 0x05, new Object[] { d.id, d.id, 0, d.type, d.name, d.roomId, ++order, d.state } });
        }
        for (User u : users.values()) {
            rows.add(new Object[] { 0x07, new Object[] { u.id, u.admin ? 1 : 0, u.name, u.password, "", "" } });
        }
        for (Ir ir : irs.values()) {
            rows.add(new Object[] { 0x09, new Object[] { ir.id, ir.deviceId, ir.order, ir.id, ir.name, ir.desc } });
        }
        int timeId = 0, outputId = 0;
        for (Rule r : rules.values()) {
            rows.add(new Object[] { 0x0B, new Object[] { r.id, r.userId, r.name, r.type, r.avatar, r.floorId, r.roomId, r.enable } });
            for (int[] t : r.times) {
                rows.add(new Object[] { 0x0D, new Object[] { ++timeId, r.id, t[0], t[1], t[2], t[3], t[4] } });
            }
            for (int[] o : r.outputs) {
                rows.add(new Object[] { 0x0E, new Object[] { ++outputId, r.id, o[0], o[1] } });
            }
        }
        return rows;
    }
}
