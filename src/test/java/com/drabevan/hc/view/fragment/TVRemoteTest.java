package com.drabevan.hc.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.drabevan.hc.R;
import com.drabevan.hc.common.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


import stub.hub.Home;

/** The TV remote of the sample house's Living room (TV = device 7; its Back button, order 3, is learned). */
public class TVRemoteTest extends IRTestBase {

    /**
     * Finds the hub's stored command for a device and button order. It gives null when there is
     * none, which the delete check and the number-pad wait rely on.
     */
    private Home.Ir learned(int deviceId, int order) {
        for (Home.Ir ir : hub.getIrCommands()) {
            if (ir.deviceId == deviceId && ir.order == order) {
                return ir;
            }
        }
        return null;
    }

    @Test
    public void learnPowerThenTapSendsItAndDeleteDimsIt() throws Exception {
        openRemote(false);
        View power = home.findViewById(R.id.tv_power);
        // Power starts unlearned, so it is dimmed while Back is full, and tapping it sends
        // nothing.
        assertEquals(Constant.ALPHA_BUTTON_NO_CMD, power.getAlpha(), 0);
        assertEquals(Constant.ALPHA_BUTTON_HAVE_CMD, home.findViewById(R.id.tv_back).getAlpha(), 0);
        power.performClick();
        idle(300);
        assertTrue(hub.getActivatedIr().isEmpty());

        power.performLongClick();
        choose(home.getString(R.string.txt_item_learn_cmd));
        waitFor(() -> power.getAlpha() == Constant.ALPHA_BUTTON_HAVE_CMD, 8000);
        // The power button is stored as order 2. The command is captured here so later waits still
        // know its id.
        Home.Ir ir = learned(7, 2);
        shot(home.getWindow().getDecorView(), "tv_learned");

        power.performClick();
        waitFor(() -> hub.getActivatedIr().contains(ir.id), 5000);

        power.performLongClick();
        choose(home.getString(R.string.txt_item_delete_cmd));
        waitFor(() -> power.getAlpha() == Constant.ALPHA_BUTTON_NO_CMD, 8000);
        // Deleting removes the row at the hub, not only the dimming.
        assertEquals(null, learned(7, 2));
    }

    @Test
    public void aRecreatedRemoteStillSendsItsLearnedButton() {
        openRemote(false);
        recreate(TVFragment.class);
        home.findViewById(R.id.tv_back).performClick();
        // The lookup runs on each poll and needs Back's preloaded command to exist.
        waitFor(() -> hub.getActivatedIr().contains(learned(7, 3).id), 5000);
    }

    @Test
    public void numberPadLearnsAndSendsANumber() throws Exception {
        openRemote(false);
        home.findViewById(R.id.tv_number).performClick();
        idle(300);
        View five = ShadowDialog.getLatestDialog().findViewById(R.id.imgNumber5);
        assertEquals(Constant.ALPHA_BUTTON_NO_CMD, five.getAlpha(), 0);
        five.performLongClick();
        choose(home.getString(R.string.txt_item_learn_cmd));
        // Waits for the hub's row before the alpha, since the button brightens only after the hub
        // replies.
        waitFor(() -> learned(7, 25) != null, 8000);
        waitFor(() -> five.getAlpha() == Constant.ALPHA_BUTTON_HAVE_CMD, 8000);
        shot(five.getRootView(), "tv_number_pad");
        five.performClick();
        waitFor(() -> hub.getActivatedIr().contains(learned(7, 25).id), 5000);
    }

    @Test
    public void cancelEndsTheLearnAtTheHub() {
        // The 2000 ms learn stays pending long enough for Cancel to be pressed first.
        hub.learnDelayMs = 2000;
        openRemote(false);
        View power = home.findViewById(R.id.tv_power);
        int before = hub.getIrCommands().size();
        power.performLongClick();
        choose(home.getString(R.string.txt_item_learn_cmd));
        View cancel = dialogText(home.getString(R.string.txt_cancel_learn));
        cancel.performClick();
        // 0x528 is the hub's cancel-learn command.
        waitFor(() -> hub.getReceived().contains(0x528), 3000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Idling 2500 ms outlasts the 2000 ms delay, so a learn still scheduled would have added a
        // row by now.
        idle(2500);
        assertEquals(before, hub.getIrCommands().size());
        assertEquals(Constant.ALPHA_BUTTON_NO_CMD, power.getAlpha(), 0);
    }
}
