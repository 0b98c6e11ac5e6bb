package com.drabevan.hc.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.drabevan.hc.HubTestBase;
import com.drabevan.hc.entities.RULE_DEVICE_OUTPUT;
import com.drabevan.hc.entities.RULE_TIME_INPUT;
import com.drabevan.hc.view.activities.LoginActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import stub.hub.Home;

public class RuleTest extends HubTestBase {

    /** A create-rule packet with a device input ahead of a time input and two outputs (one using
     *  all four value bytes) and a name with multi-byte letters, as the hub decodes it; the app
     *  gets the hub's new rule id back. */
    @Test
    public void createRulePacketAsTheHubDecodesIt() {
        int[] id = login();

        Rule.DeviceInput in = new Rule().new DeviceInput();
        in.idDevice = 9;
        in.value = 0x7FFFFFFF;
        ArrayList<Rule.DeviceInput> inputs = new ArrayList<>(Arrays.asList(in));
        ArrayList<RULE_TIME_INPUT> times = new ArrayList<>(Arrays.asList(new RULE_TIME_INPUT(0, 0, 1, 1, 18, 45, 67)));
        ArrayList<RULE_DEVICE_OUTPUT> outputs = new ArrayList<>(Arrays.asList(
                new RULE_DEVICE_OUTPUT(0, 0, 1, 2), new RULE_DEVICE_OUTPUT(0, 0, 6, 0x12FF8040)));
        Rule.sendCreateRuleUserOne("Tối vui", 2, 3, 1, 2, inputs, times, outputs,
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        waitFor(() -> id[0] != -1, 5000);

        Home.Rule rule = hub.getRules().get(0);
        assertEquals(rule.id, id[0]);
        assertEquals("Tối vui", rule.name);
        assertEquals(Arrays.asList(1, 2, 3, 1, 2), Arrays.asList(rule.userId, rule.type, rule.avatar, rule.floorId, rule.roomId));
        assertArrayEquals(new int[] {1, 1, 18, 45, 67}, rule.times.get(0));
        assertArrayEquals(new int[] {1, 2}, rule.outputs.get(0));
        assertArrayEquals(new int[] {6, 0x12FF8040}, rule.outputs.get(1));
    }

    /** A name longer than its 32-byte slot is cut, so the fields after it keep their places. */
    @Test
    public void aLongNameIsCutToItsSlot() {
        int[] id = login();
        Rule.sendCreateRuleUserOne("Evening lights in every room upstairs", 2, 3, 1, 2, new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        waitFor(() -> id[0] != -1, 5000);

        Home.Rule rule = hub.getRules().get(0);
        assertEquals("Evening lights in every room ups", rule.name);
        assertEquals(Arrays.asList(2, 3, 1, 2), Arrays.asList(rule.type, rule.avatar, rule.floorId, rule.roomId));
    }

    /** Logs in and returns where the hub's reply to a create-rule request lands. */
    private int[] login() {
        LoginActivity login = startLogin(addHouse("Home", "admin", "admin123"), "admin", "admin123");
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null, 20000);
        int[] id = {-1};
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                id[0] = intent.getExtras().getInt("message");
            }
        }, new IntentFilter("com.drabevan.hc.action.DISPLAY_MESSAGE"));
        return id;
    }
}
