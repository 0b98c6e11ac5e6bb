/*
 * Exercises HcDAO against the app's database: ids given on insert, lookups that miss, and updates
 * and deletes keyed by id. Each test opens a new DAO and closes it afterwards.
 */
package com.drabevan.hc.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drabevan.hc.entities.HC;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The HC table's rules that the house list, the settings screen and the login rest on. */
@RunWith(RobolectricTestRunner.class)
public class HcDAOTest {
    private HcDAO dao;

    @Before
    public void open() {
        dao = new HcDAO(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        dao.close();
    }

    private static HC house(int id, String name) {
        HC hc = new HC();
        hc.setID(id);
        hc.setNAME(name);
        return hc;
    }

    @Test
    public void insertStoresTheGivenIdElseTheLastIdPlusOne() {
        // With an id of 0, insert picks the last id plus one, which is 1 on the empty table. The
        // explicit 5 is kept, so the next 0 becomes 6, and that id is also written back into the
        // object.
        assertEquals(1, dao.insertHCToDB(house(0, "A")));
        assertEquals(5, dao.insertHCToDB(house(5, "B")));
        HC c = house(0, "C");
        assertEquals(6, dao.insertHCToDB(c));
        assertEquals(6, c.getID());
        assertEquals(6, dao.getLastHCId());
        assertEquals("C", dao.getHCByIdFromDB(6).getNAME());
        // getHCFromDB gives the first stored house, A, not the newest one.
        assertEquals("A", dao.getHCFromDB().getNAME());
        assertEquals(3, dao.getHCListFromDB().size());
    }

    @Test
    public void columnLookupsGiveNullOrMinusOneForAMissingRowOrValue() {
        HC hc = house(0, "A");
        hc.setIP("127.0.0.1");
        hc.setPORT_INNER(9000);
        int id = (int) dao.insertHCToDB(hc);
        assertEquals("127.0.0.1", dao.getStringColumn("IP", id));
        assertEquals(9000, dao.getIntColumn("PORT_INNER", id));
        // DNS was never set, so an existing row with no value gives null, just like a missing row.
        assertNull(dao.getStringColumn("DNS", id));
        assertNull(dao.getStringColumn("IP", id + 1));
        assertEquals(-1, dao.getIntColumn("PORT_INNER", id + 1));
        assertNull(dao.getHCByIdFromDB(id + 1));
    }

    @Test
    public void updatesTouchOnlyAnExistingRow() {
        int id = (int) dao.insertHCToDB(house(0, "A"));
        // An update naming an absent id returns false and adds no row.
        assertFalse(dao.updateHCToDB(house(id + 1, "B")));
        assertFalse(dao.updateVersionDB(id + 1, 3));
        assertEquals(1, dao.getHCListFromDB().size());
        // VERSION still reads -1, so the failed update on id + 1 did not reach this row;
        // updateVersionDB then changes the version alone and keeps the name.
        assertEquals(-1, dao.getIntColumn("VERSION", id));
        assertTrue(dao.updateVersionDB(id, 7));
        assertEquals(7, dao.getHCByIdFromDB(id).getVERSION());
        assertEquals("A", dao.getHCByIdFromDB(id).getNAME());
        assertTrue(dao.deleteHCByIdToDB(id));
        assertNull(dao.getHCFromDB());
    }
}
