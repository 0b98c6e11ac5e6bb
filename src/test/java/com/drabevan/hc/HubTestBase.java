package com.drabevan.hc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drabevan.hc.db.dao.HcDAO;
import com.google.android.gcm.GCMRegistrar;
import com.drabevan.hc.entities.HC;
import com.drabevan.hc.util.Utils;
import com.drabevan.hc.view.activities.HomeActivity;
import com.drabevan.hc.view.activities.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import stub.hub.Home;
import stub.hub.HubServer;

/**
 * Starts the hub stand-in on a free loopback port with stubs/hub/home.txt and helps drive the
 * app: houses pointed at the hub, login through LoginActivity, waits that let the main looper run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HubTestBase {
    protected Context context;
    protected HubServer hub;
    protected int port;

    @Before
    public void startHub() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Each test gets its own serial AsyncTask executor: a task an earlier test left waiting
        // (HomeActivity's GCM wait sleeps up to 60 s) must not hold up this test's tasks.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        hub = new HubServer(Home.load("stubs/hub/home.txt"));
        hub.learnDelayMs = 100;
        port = hub.start(0);
    }

    @After
    public void stopHub() throws Exception {
        Utils.stopSocket();
        hub.stop();
    }

    /** Stores a house whose LAN address is this machine's hub, as the settings screen would. */
    protected int addHouse(String name, String user, String password) {
        HcDAO dao = new HcDAO(context);
        HC hc = new HC();
        hc.setNAME(name);
        hc.setUSER_NAME(user);
        hc.setPASSWORD(password);
        hc.setIP("127.0.0.1");
        hc.setPORT_INNER(port);
        hc.setVERSION(-1);
        int id = (int) dao.insertHCToDB(hc);
        dao.close();
        return id;
    }

    /** Opens LoginActivity for the house and taps login with the given account. */
    protected LoginActivity startLogin(int hcId, String user, String password) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("hcName", hcId);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.edt_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Logs in to a new house with the hub's admin and returns the home screen it opens. */
    protected HomeActivity loginHome() {
        LoginActivity login = startLogin(addHouse("Home", "admin", "admin123"), "admin", "admin123");
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null, 20000);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup();
        idle(300);
        runGcmService(context);
        return home.get();
    }

    /**
     * Runs the GCM intents the app started, as the system would run GCMIntentService (Robolectric
     * runs no started service). Without it HomeActivity's registration wait holds the app's
     * AsyncTask queue for a minute.
     */
    protected static void runGcmService(Context context) {
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf((Application) context).getNextStartedService()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().endsWith("GCMIntentService")) {
                    Robolectric.buildIntentService(GCMIntentService.class, i).create().handleIntent();
                }
            }
            return !GCMRegistrar.getRegistrationId(context).isEmpty();
        }, 20000);
        idle(100);
    }

    /** Lets the main looper and the app's threads run until the condition holds. */
    protected static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    /** Lets the main looper and the app's threads run for a while. */
    protected static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Every shown text on the activity's screen, dialogs included. */
    protected static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    protected static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
