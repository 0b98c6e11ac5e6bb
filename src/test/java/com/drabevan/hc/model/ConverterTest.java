/*
 * Checks how IR command data is packed and stored: Converter.inttoDesc against the byte packing,
 * IRCmdDAO lookups by device and button order, the air list and its cleanup, and HCMessage turning
 * hub replies into IR_CMD rows. Each test gets its own IRCmdDAO, which is closed after the test.
 */
package com.drabevan.hc.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drabevan.hc.common.Command;
import com.drabevan.hc.db.dao.IRCmdDAO;
import com.drabevan.hc.entities.IR_CMD;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ConverterTest {
    private IRCmdDAO dao;

    @Before
    public void open() {
        dao = new IRCmdDAO(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        dao.close();
    }

    /**
     * Puts desp1 in the lowest byte and desp4 in the highest, with no masking, so each argument
     * must fit 0 to 255. For example, pack(0, 2, 24, 2) is 2 * 256 + 24 * 65536 + 2 * 16777216 =
     * 35127808.
     */
    private static int pack(int desp1, int desp2, int desp3, int desp4) {
        return desp1 | desp2 << 8 | desp3 << 16 | desp4 << 24;
    }

    /**
     * The id doubles as CMD_ID, so each row's command id equals its row id.
     */
    private void insert(int id, int deviceId, int order, int desc) {
        IR_CMD c = new IR_CMD();
        c.setID(id);
        c.setDEVICE_ID(deviceId);
        c.set_ORDER(order);
        c.setCMD_ID(id);
        c.setNAME("");
        c.setCMD_DESC(desc);
        dao.insertIRCmdToDB(c);
    }

    @Test
    public void inttoDescUnpacksWhatAddInfoIRPacks() {
        // AirFragment sends addInfoIR(id, "", 0, fan, temp, mode) and reads {mode, temp, fan, desp1}.
        assertArrayEquals(new int[] { 2, 24, 2, 0 }, Converter.inttoDesc(pack(0, 2, 24, 2)));
        // inttoDesc hands the bytes back highest first: pack(7, 3, 32, 5) gives {5, 32, 3, 7}.
        assertArrayEquals(new int[] { 5, 32, 3, 7 }, Converter.inttoDesc(pack(7, 3, 32, 5)));
        // a top byte of 0x80 or more makes the int negative: each value still comes back whole
        assertArrayEquals(new int[] { 200, 255, 128, 1 }, Converter.inttoDesc(pack(1, 128, 255, 200)));
    }

    @Test
    public void orderLookupsFindTheCommandOfThatDevicesButton() {
        insert(1, 7, 3, 0);
        insert(2, 8, 3, 0);
        insert(3, 8, 1, 0);
        // getIDByOrder needs both the device and the order to match and gives -1 otherwise; device
        // 7 has no order 1 even though device 8 does.
        assertEquals(1, dao.getIDByOrder(7, 3));
        assertEquals(2, dao.getIDByOrder(8, 3));
        assertEquals(-1, dao.getIDByOrder(7, 1));
        assertTrue(dao.isCmdExist(8, 1));
        assertFalse(dao.isCmdExist(9, 3));
        dao.deleteCmdToDB(2);
        assertFalse(dao.isCmdExist(8, 3));
    }

    @Test
    public void airListHoldsOnlyDescribedCommandsAndCleanupDropsTheRest() {
        insert(1, 8, 1, 0);              // the on button
        insert(2, 8, 0, pack(0, 2, 24, 2));
        insert(3, 8, 0, 0);              // learned, never described
        insert(4, 7, 0, pack(0, 1, 20, 1));
        // Of device 8's three rows, only id 2, the one with a non-zero description, is listed;
        // device 7's described row stays out.
        ArrayList<IR_CMD> air = dao.getIRAirListById(8);
        assertEquals(1, air.size());
        assertEquals(2, air.get(0).getID());
        assertEquals(1, dao.getIRListById(8).size());
        // The count of 1 is row 3 alone, the undescribed order-0 row. Device 8's list has one
        // entry both before and after, so row 3 was never in it.
        assertEquals(1, dao.deleteCmdsNotUse());
        assertNull(dao.getIRCmdByIdFromDB(3));
        assertEquals(1, dao.getIRListById(8).size());
    }

    /** What the hub sends back for IR requests, through HCMessage's dispatch. */
    @Test
    public void hubIrRepliesUpdateIrCmd() {
        HCMessage m = HCMessage.getInstance();
        m.receive(new byte[] { 0x27, 0x05, 2, (byte) 0xE7, 0x03 });  // learn: 999, still learning
        assertNull(dao.getIRCmdByIdFromDB(5));
        // The reply is built with HCMessage's own writers so that its layout matches what receive
        // parses; row 5 then appears with device 8 and the packed description.
        ArrayList<Byte> learned = HCMessage.payload(Command.CMD_REQUEST_STUDY_IR);
        learned.add((byte) 1);
        HCMessage.addInt16(learned, 5);
        HCMessage.addInt16(learned, 5);
        HCMessage.addInt16(learned, 8);
        HCMessage.addInt16(learned, 0);
        HCMessage.addInt32(learned, pack(0, 2, 24, 2));
        HCMessage.addText(learned, "", 32);
        m.receive(bytes(learned));
        IR_CMD cmd = dao.getIRCmdByIdFromDB(5);
        assertEquals(8, cmd.getDEVICE_ID());
        assertArrayEquals(new int[] { 2, 24, 2, 0 }, Converter.inttoDesc(cmd.getCMD_DESC()));
        m.receive(new byte[] { 0x2B, 0x05, 5, 0, 3 });  // removal refused
        // The two removal replies differ only in the last byte: 3 keeps row 5, and 0 deletes it.
        assertTrue(dao.getIRCmdByIdFromDB(5) != null);
        m.receive(new byte[] { 0x2B, 0x05, 5, 0, 0 });
        assertNull(dao.getIRCmdByIdFromDB(5));
    }

    /**
     * receive takes a byte array, so the boxed list is unboxed one element at a time.
     */
    private static byte[] bytes(ArrayList<Byte> list) {
        byte[] b = new byte[list.size()];
        for (int i = 0; i < b.length; i++) {
            b[i] = list.get(i);
        }
        return b;
    }
}
