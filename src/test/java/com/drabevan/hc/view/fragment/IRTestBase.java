package com.drabevan.hc.view.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.drabevan.hc.HubTestBase;
import com.drabevan.hc.view.activities.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/** Logged in to the sample house's Living room, on the Remote (IR) tab; dialog and screenshot helpers. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class IRTestBase extends HubTestBase {
    protected HomeActivity home;

    /** Opens the Remote tab, on its TV page or its air-conditioner page. */
    protected void openRemote(boolean air) {
        home = loginHome();
        // Robolectric's TabHost shadow leaves the tab indicators without a click handler.
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag(HomeActivity.TAB_IR_TAG);
        idle(300);
        if (air) {
            ((FragmentTabHost) find(home.getWindow().getDecorView(), FragmentTabHost.class)).setCurrentTabByTag("tab2");
            idle(300);
        }
    }

    /**
     * Makes the shown fragment of this type again as the system restores one after process death:
     * from its class name through the empty constructor, with its arguments and saved state.
     */
    protected void recreate(Class<? extends Fragment> type) {
        Fragment old = fragment(home.getSupportFragmentManager(), type);
        FragmentManager fm = old.getFragmentManager();
        Fragment again = Fragment.instantiate(home, type.getName(), old.getArguments());
        again.setInitialSavedState(fm.saveFragmentInstanceState(old));
        fm.beginTransaction().remove(old).add(old.getId(), again, old.getTag()).commitNow();
    }

    static Fragment fragment(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            Fragment found = type.isInstance(f) ? f : fragment(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown view with this text in the latest dialog. */
    static View dialogText(String text) {
        View[] found = new View[1];
        waitFor(() -> (found[0] = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) != null, 3000);
        return found[0];
    }

    static View withText(View v, String text) {
        if (v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks an item of the latest choice dialog and presses its positive button. */
    static void choose(String item) {
        dialogText(item).performClick();
        positive();
    }

    static void positive() {
        View[] ok = new View[1];
        waitFor(() -> (ok[0] = ShadowDialog.getLatestDialog().findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE)) != null, 3000);
        ok[0].performClick();
        idle(100);
    }

    /** The screen as a PNG under target/ (Robolectric's TabHost shadow lays its tab indicators over the content). */
    static void shot(View root, String name) throws Exception {
        hideIndicators(root);
        layout(root);
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Lays out the window of the view now, as the next frame would. */
    static void layout(View v) {
        v.requestLayout();
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }

    static void hideIndicators(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (v instanceof TabHost && i > 0) {
                ((ViewGroup) v).getChildAt(i).setVisibility(View.GONE);
            }
            hideIndicators(((ViewGroup) v).getChildAt(i));
        }
    }
}
