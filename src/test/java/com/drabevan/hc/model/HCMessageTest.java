/*
 * Drives HCMessage against a loopback server socket that plays the hub. Each test connects the
 * app's socket to it, then reads the frames the app writes or writes raw frames back. It then
 * checks the device, floor, room and IR tables, the broadcasts and ServerHC's sync flag that
 * result. Frames are parsed and built here by hand: a version byte, two eight-byte ASCII ids and a
 * little-endian payload length, then a payload whose first two bytes pick the command. Some tests
 * pass payloads straight to HCMessage.receive with no header and still read the app's replies from
 * the socket, so the connection made in connect is needed by every test.
 */
package com.drabevan.hc.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.drabevan.hc.common.Command;
import com.drabevan.hc.controller.AppController;
import com.drabevan.hc.db.dao.DeviceDAO;
import com.drabevan.hc.db.dao.HcDAO;
import com.drabevan.hc.db.dao.IRCmdDAO;
import com.drabevan.hc.db.dao.RoomDAO;
import com.drabevan.hc.entities.DEVICE;
import com.drabevan.hc.entities.HC;
import com.drabevan.hc.socket.ServerHC;
import com.drabevan.hc.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The frame and sync rules, against a bare socket that plays the hub byte by byte. */
@RunWith(RobolectricTestRunner.class)
public class HCMessageTest {
    private Application app;
    private ServerSocket server;
    private Socket hub;
    private DataInputStream in;

    @Before
    public void connect() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // AppController keeps the context of the first Application it saw; each test has a new one.
        Field controller = AppController.class.getDeclaredField("sInstance");
        controller.setAccessible(true);
        controller.set(null, null);
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        ServerHC.getInstance().setConfigServer("127.0.0.1", server.getLocalPort());
        Utils.initSocket(app);
        hub = server.accept();
        hub.setSoTimeout(5000);
        in = new DataInputStream(hub.getInputStream());
        // Accepting the connection is not enough: frames the hub writes are only handled once
        // ServerHC itself reports CMD_SOCKET_SUCCESS, polled every 10 ms with no upper bound.
        while (ServerHC.getInstance().getIsConnect() != Command.CMD_SOCKET_SUCCESS) {
            Thread.sleep(10);
        }
    }

    @After
    public void close() throws Exception {
        Utils.stopSocket();
        server.close();
        hub.close();
    }

    /** The next frame the app sent: header, then payload. */
    private byte[][] readFrame() throws Exception {
        byte[] header = new byte[HCMessage.HEADER_SIZE];
        in.readFully(header);
        // The length sits little-endian at offsets 17 and 18, after the version byte and two
        // eight-byte ids; masking stops sign extension, so bytes 0x42, 0x00 read as 66.
        byte[] payload = new byte[(header[17] & 0xFF) | (header[18] & 0xFF) << 8];
        in.readFully(payload);
        return new byte[][] { header, payload };
    }

    private int nextCommand() throws Exception {
        byte[] p = readFrame()[1];
        // The command is the first two payload bytes, little-endian: a keep-alive payload 0x01,
        // 0x04 gives 0x0401.
        return (p[0] & 0xFF) | (p[1] & 0xFF) << 8;
    }

    /**
     * ByteArrayOutputStream.write keeps only the low eight bits, so a 300-byte payload writes its
     * length as 0x2C then 0x01.
     */
    private static byte[] frame(byte[] payload) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(2);
        b.writeBytes("HUB00001".getBytes(StandardCharsets.US_ASCII));
        b.writeBytes("00000000".getBytes(StandardCharsets.US_ASCII));
        b.write(payload.length);
        b.write(payload.length >> 8);
        b.writeBytes(payload);
        return b.toByteArray();
    }

    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            b[i] = (byte) v[i];
        }
        return b;
    }

    /** CMD_INSERT_RECORD: table, then each Integer as kind 0 + 4 bytes, each String as kind 1 + length + bytes. */
    private static byte[] record(int table, Object... values) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.writeBytes(bytes(0x06, 0x01, table, values.length));
        for (Object v : values) {
            if (v instanceof Integer) {
                int i = (Integer) v;
                // Integers go little-endian: 0x01020304 becomes kind 0, then 04 03 02 01.
                b.writeBytes(bytes(0, i, i >> 8, i >> 16, i >> 24));
            } else {
                byte[] t = ((String) v).getBytes(StandardCharsets.UTF_8);
                // The one length byte counts UTF-8 bytes, not characters, so "First floor" goes
                // out as 1, 11 and its eleven bytes.
                b.writeBytes(bytes(1, t.length));
                b.writeBytes(t);
            }
        }
        return b.toByteArray();
    }

    private static DEVICE device(int id, int room, String name) {
        DEVICE d = new DEVICE();
        d.setID(id);
        d.setROOM_ID(room);
        d.setTYPE(1);
        d.setNAME(name);
        d.setSTATE(1);
        return d;
    }

    private int state(int id) {
        DeviceDAO dao = new DeviceDAO(app);
        int s = dao.getDeviceByIdFromDB(id).getSTATE();
        dao.close();
        return s;
    }

    private static void waitFor(java.util.function.BooleanSupplier c) throws Exception {
        // Polls up to 250 times at 20 ms, about five seconds; the last assertTrue checks once
        // more, so a condition that turned true during the final sleep still passes.
        for (int i = 0; i < 250 && !c.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(c.getAsBoolean());
    }

    @Test
    public void headerCarriesVersionIdsAndPayloadLength() throws Exception {
        // The four-character source id is padded with '0' to eight header bytes, as the AB120000
        // check shows.
        HCMessage.getInstance().setSourceID("AB12");
        HCMessage.getInstance().setDestID("HUB00001");
        HCMessage.getInstance().sendChangePassUser("admin123", "newpass1");
        byte[][] f = readFrame();
        assertEquals(Command.VERSION_HEADER, f[0][0]);
        assertEquals("AB120000", new String(f[0], 1, 8, StandardCharsets.US_ASCII));
        assertEquals("HUB00001", new String(f[0], 9, 8, StandardCharsets.US_ASCII));
        // 66 bytes are two command bytes and two 32-byte slots: the first argument is zero-padded
        // from offset 2, so offset 10, just past admin123, is 0, and the second argument starts at
        // offset 34.
        assertEquals(66, f[1].length);
        assertArrayEquals(bytes(0x06, 0x05, 'a', 'd'), Arrays.copyOf(f[1], 4));
        assertEquals(0, f[1][2 + 8]);
        assertEquals("newpass1", new String(f[1], 34, 8, StandardCharsets.UTF_8));
        HCMessage.getInstance().sendKeepAlive();
        assertArrayEquals(bytes(0x01, 0x04), readFrame()[1]);
    }

    @Test
    public void framesSplitAcrossReadsOrSharingOneReadAreEachHandled() throws Exception {
        DeviceDAO dao = new DeviceDAO(app);
        dao.insertDeviceToDB(device(1, 1, "Lamp"));
        dao.insertDeviceToDB(device(258, 1, "Fan"));
        dao.close();
        OutputStream out = hub.getOutputStream();
        // Command 0x13 0x05, a two-byte 1, a two-byte device id and a four-byte state, all
        // little-endian: here device 1 goes to state 2.
        byte[] split = frame(bytes(0x13, 0x05, 1, 0, 1, 0, 2, 0, 0, 0));
        // Only 10 of the 19 header bytes go out, so the app has to hold the partial frame; after
        // 200 ms the state is still 1.
        out.write(split, 0, 10);
        out.flush();
        Thread.sleep(200);
        assertEquals(1, state(1));
        out.write(split, 10, split.length - 10);
        out.flush();
        waitFor(() -> state(1) == 2);
        ByteArrayOutputStream two = new ByteArrayOutputStream();
        two.writeBytes(frame(bytes(0x13, 0x05, 1, 0, 1, 0, 0x34, 0x12, 0, 0)));
        // Id bytes 2, 1 give 0x0102 = 258; both frames go out in one write, so this one is only
        // applied if parsing continues after the first.
        two.writeBytes(frame(bytes(0x13, 0x05, 1, 0, 2, 1, 7, 0, 0, 0)));
        out.write(two.toByteArray());
        out.flush();
        // Waiting on the later frame and then checking the earlier one shows both were applied
        // from one read, with 0x34, 0x12 read as 0x1234.
        waitFor(() -> state(258) == 7);
        assertEquals(0x1234, state(1));
    }

    @Test
    public void recordsGoIntoTheirTablesAndEachIsAcknowledged() throws Exception {
        HCMessage m = HCMessage.getInstance();
        // receive takes a bare payload, yet each acknowledgement still goes out over the socket
        // opened in connect.
        m.receive(record(Command.CMD_TABLE_FLOOR, 2, "First floor", 1));
        m.receive(record(Command.CMD_TABLE_ROOM, 3, 2, "Bedroom", 1));
        m.receive(record(Command.CMD_TABLE_DEVICE, 14, 5, 1, 1, "Bed light", 3, 1, 2));
        m.receive(record(Command.CMD_TABLE_IR_CMD, 9, 14, 3, 9, "Back", 0x01020304));
        // The table numbers 1, 2, 5 and 9 are those of floor, room, device and IR command; one ack
        // is read per record, in the order sent.
        for (int table : new int[] { 1, 2, 5, 9 }) {
            assertArrayEquals(bytes(0x09, 0x01, table, Command.CMD_ACK_SUCCESS), readFrame()[1]);
        }
        assertEquals("First floor", FloorManager.getInstance().getAllFloorFromDB().get(0).getNAME());
        RoomDAO rooms = new RoomDAO(app);
        assertEquals("Bedroom", rooms.getRoomListByFloorIdFromDB(2).get(0).getNAME());
        rooms.close();
        DEVICE lamp = DeviceManager.getInstance().getAllDeviceFromDB(3).get(1);
        assertEquals("Bed light", lamp.getNAME());
        assertEquals(2, lamp.getSTATE());
        assertEquals(1, lamp.getTYPE());
        IRCmdDAO irs = new IRCmdDAO(app);
        // The IR record's last Integer lands whole in CMD_DESC and its third value, 3, in the
        // order field.
        assertEquals(0x01020304, irs.getIRCmdByIdFromDB(9).getCMD_DESC());
        assertEquals(3, irs.getIRCmdByIdFromDB(9).get_ORDER());
        irs.close();

        // A String where the room's first Integer belongs makes the insert fail: the ack carries
        // CMD_ACK_INSERT_FAIL for table 2 and the login screen is told message 7.
        m.receive(record(Command.CMD_TABLE_ROOM, "not a number"));
        assertArrayEquals(bytes(0x09, 0x01, 2, Command.CMD_ACK_INSERT_FAIL), readFrame()[1]);
        Intent sent = lastBroadcast("com.drabevan.hc.action.DISPLAY_MESSAGE_LOGIN");
        assertEquals(7, sent.getIntExtra("message", -1));
    }

    private Intent lastBroadcast(String action) {
        // Idles the main looper first so anything the app queued there has run before the sent
        // broadcasts are scanned; the last match wins and null means none.
        shadowOf(Looper.getMainLooper()).idle();
        Intent last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                last = i;
            }
        }
        return last;
    }

    @Test
    public void sameVersionSkipsTheTransferAndANewOneReplacesTheTables() throws Exception {
        HcDAO hcDAO = new HcDAO(app);
        HC hc = new HC();
        hc.setNAME("Home");
        hc.setVERSION(3);
        int id = (int) hcDAO.insertHCToDB(hc);
        hcDAO.close();
        HCMessage m = HCMessage.getInstance();
        m.setIdHC(id);
        DeviceDAO dao = new DeviceDAO(app);
        dao.insertDeviceToDB(device(1, 1, "Old lamp"));
        dao.close();

        m.receive(bytes(0x02, 0x05, Command.CMD_LOGIN_SUCCESS, 1, 0));
        assertEquals(Command.CMD_REQUEST_VERSION_DATABASE, nextCommand());
        // The hub reports version 3, four bytes little-endian; being equal to the stored version,
        // the app skips the transfer, asks only for device states and keeps the old rows.
        m.receive(bytes(0x02, 0x01, 3, 0, 0, 0));
        assertEquals(Command.CMD_REQUEST_ALL_STATE_DEVICE, nextCommand());
        assertEquals("Old lamp", DeviceManager.getInstance().getAllDeviceFromDB(1).get(1).getNAME());
        m.receive(bytes(0x13, 0x05, 1, 0, 1, 0, 2, 0, 0, 0));
        assertEquals(0, lastBroadcast("com.drabevan.hc.action.DISPLAY_MESSAGE_LOGIN").getIntExtra("message", -1));

        // Version 4 differs: the app asks for user data, empties the device table and keeps the
        // sync flag set until the hub ends the sync.
        m.receive(bytes(0x02, 0x01, 4, 0, 0, 0));
        assertEquals(Command.CMD_REQUEST_DATA_USER, nextCommand());
        assertTrue(DeviceManager.getInstance().getAllDeviceFromDB(1).isEmpty());
        assertTrue(ServerHC.getInstance().isSyncData());
        // A successful sync end stores version 4, clears the flag and asks for device states.
        m.receive(bytes(0x0A, 0x01, Command.CMD_SYNC_END_SUCCESS));
        assertEquals(Command.CMD_REQUEST_ALL_STATE_DEVICE, nextCommand());
        hcDAO = new HcDAO(app);
        assertEquals(4, hcDAO.getIntColumn("VERSION", id));
        hcDAO.close();
        assertEquals(false, ServerHC.getInstance().isSyncData());

        // A login reply with code 2 reaches the login screen as message 2.
        m.receive(bytes(0x02, 0x05, 2, 0, 0));
        assertEquals(2, lastBroadcast("com.drabevan.hc.action.DISPLAY_MESSAGE_LOGIN").getIntExtra("message", -1));
        // A sync end with a code other than CMD_SYNC_END_SUCCESS, here one more, reaches it as
        // message 6.
        m.receive(bytes(0x0A, 0x01, Command.CMD_SYNC_END_SUCCESS + 1));
        assertEquals(6, lastBroadcast("com.drabevan.hc.action.DISPLAY_MESSAGE_LOGIN").getIntExtra("message", -1));
    }
}
