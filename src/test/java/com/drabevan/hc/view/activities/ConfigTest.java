/*
 * Covers the settings screen: password change through the hub, the language switch and how the
 * home and house-list screens follow it, push registration reaching the hub, and how a push shows
 * depending on whether home is in front. loggedIn walks a real login into a HomeActivity
 * controller, and openSettings reaches ConfigActivity through LoginTest's drawer helpers; tests
 * needing no hub build ConfigActivity directly. Keeping the controller lets a test pause, stop and
 * restart the home screen.
 */
package com.drabevan.hc.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drabevan.hc.GCMIntentService;
import com.drabevan.hc.HubTestBase;
import com.drabevan.hc.R;
import com.drabevan.hc.common.Command;
import com.drabevan.hc.model.HCMessage;
import com.drabevan.hc.model.LoginTest;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ConfigTest extends HubTestBase {

    private ActivityController<HomeActivity> loggedIn() {
        // The house id from addHouse goes in the extra named hcName.
        Intent intent = new Intent(context, LoginActivity.class).putExtra("hcName", addHouse("Home", "admin", "admin123"));
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        login.get().findViewById(R.id.btn_login).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login.get()).getNextStartedActivity()) != null, 20000);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup();
        idle(100);
        // Login must have finished itself once home starts; its lifecycle is then run down so only
        // home stays active.
        assertTrue(login.get().isFinishing());
        login.pause().stop().destroy();
        idle(300);
        LoginTest.runGcmService(context);
        return home;
    }

    /** The settings screen as the drawer's settings item opens it. */
    private ConfigActivity openSettings(HomeActivity home) {
        LoginTest.clickRow(LoginTest.openDrawer(home), home.getString(R.string.txt_item_setting));
        // The settings row only records an intent; ConfigActivity is built from it here.
        Intent next = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(ConfigActivity.class, next).setup().get();
    }

    private void changePassword(ConfigActivity config, String old, String next, String retyped) {
        // Opens the change-password form first, then fills the old, new and retyped fields and
        // submits.
        config.findViewById(R.id.rl_setting).performClick();
        idle(50);
        ((EditText) config.findViewById(R.id.edt_password)).setText(old);
        ((EditText) config.findViewById(R.id.edt_new_password)).setText(next);
        ((EditText) config.findViewById(R.id.edt_renew_password)).setText(retyped);
        config.findViewById(R.id.btn_change_pass).performClick();
    }

    private static void waitForToast(String text) {
        // String.valueOf turns a missing toast into "null", so the check keeps failing rather than
        // throwing until this text shows.
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000);
    }

    @Test
    public void passwordChangesAtTheHubOnlyWithTheRightOldPassword() {
        ConfigActivity config = openSettings(loggedIn().get());
        changePassword(config, "admin123", "newpass1", "newpass1");
        waitForToast(config.getString(R.string.msg_edittext_change_pass_confirm_success));
        // The hub itself now holds the new password, and rl_setting is visible again after
        // success.
        assertEquals("newpass1", hub.getPassword("admin"));
        assertTrue(config.findViewById(R.id.rl_setting).isShown());
        // A wrong old password gets the fail toast and leaves the hub's password as it was.
        changePassword(config, "wrongpass", "another1", "another1");
        waitForToast(config.getString(R.string.msg_edittext_change_pass_confirm_fail));
        assertEquals("newpass1", hub.getPassword("admin"));
    }

    @Test
    public void changePasswordScreenAsksForTheOldPasswordInsteadOfShowingIt() {
        // With the stored house set, the form fills in its user name while the password field
        // stays empty.
        HCMessage.getInstance().setIdHC(addHouse("Home", "admin", "admin123"));
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        config.findViewById(R.id.rl_setting).performClick();
        idle(50);
        assertEquals("admin", ((EditText) config.findViewById(R.id.edt_user_name)).getText().toString());
        assertEquals("", ((EditText) config.findViewById(R.id.edt_password)).getText().toString());
    }

    @Test
    public void mismatchedNewPasswordsAskToRetype() {
        // Built with no login, so the mismatch is caught on the screen without a hub.
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        changePassword(config, "admin123", "newpass1", "newpass2");
        idle(100);
        EditText retype = config.findViewById(R.id.edt_renew_password);
        assertEquals(config.getString(R.string.msg_edittext_error_retype_password2), String.valueOf(retype.getError()));
        // Only the retype field carries the error.
        assertNull(((EditText) config.findViewById(R.id.edt_new_password)).getError());
    }

    @Test
    public void vietnameseShowsAfterTheSwitchAndAfterARestart() {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        config.findViewById(R.id.rl_language).performClick();
        idle(50);
        // The panel title is still English before the switch is saved.
        assertEquals("Language", ((TextView) config.findViewById(R.id.config_title)).getText().toString());
        config.findViewById(R.id.radioVi).performClick();
        config.findViewById(R.id.btnSave).performClick();
        idle(50);
        List<String> screen = texts(config);
        assertTrue(screen.toString(), screen.containsAll(List.of("Cài đặt", "Đổi mật khẩu", "Ngôn ngữ")));

        // With qualifiers and default locale back to English, plain resource lookups are English
        // again, yet a newly built MainActivity still shows Vietnamese, so the saved choice wins
        // over the system locale.
        RuntimeEnvironment.setQualifiers("en");
        java.util.Locale.setDefault(java.util.Locale.ENGLISH);
        assertEquals("Your houses", context.getString(R.string.lbl_house_list));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(texts(main).toString(), texts(main).contains("Danh sách nhà"));
    }

    /** Saves a language on the settings screen opened from the home screen, then goes back home. */
    private HomeActivity switchLanguage(ActivityController<HomeActivity> home, int radio) {
        ConfigActivity config = openSettings(home.get());
        // Pausing and stopping home puts it behind settings, as when settings is opened in front.
        home.pause().stop();
        config.findViewById(R.id.rl_language).performClick();
        idle(50);
        config.findViewById(radio).performClick();
        config.findViewById(R.id.btnSave).performClick();
        // After saving, finishing settings and restarting home must recreate it; the controller
        // then holds a new HomeActivity, which is what the wait checks and what is returned.
        config.finish();
        HomeActivity before = home.get();
        home.restart().resume();
        waitFor(() -> home.get() != before, 10000);
        return home.get();
    }

    @Test
    public void theHomeScreenFollowsALanguageSwitchAndItsDrawerStillWorks() {
        ActivityController<HomeActivity> home = loggedIn();
        HomeActivity vi = switchLanguage(home, R.id.radioVi);
        ExpandableListView drawer = LoginTest.openDrawer(vi);
        // The recreated home's drawer shows Vietnamese items, and its settings row still opens
        // ConfigActivity.
        assertTrue(texts(vi).toString(), texts(vi).containsAll(List.of("Phòng", "Chọn nhà", "Cài đặt", "Đăng xuất")));
        LoginTest.clickRow(drawer, "Cài đặt");
        assertEquals(ConfigActivity.class.getName(), shadowOf(vi).getNextStartedActivity().getComponent().getClassName());
        HomeActivity en = switchLanguage(home, R.id.radioEn);
        // Back in English, the logout row and its confirm dialog are English and confirming still
        // reaches the hub.
        LoginTest.clickRow(LoginTest.openDrawer(en), "Log out");
        LoginTest.dialogTexts("Do you want to log out?");
        LoginTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), en.getString(R.string.button_ok));
        waitFor(() -> hub.getReceived().contains(Command.CMD_REQUEST_LOGOUT), 10000);
    }

    @Test
    public void homeScreenRegistrationReachesTheHub() {
        loggedIn();
        String id = GCMRegistrar.getRegistrationId(context);
        // Registration during login yields an id, which the hub receives and GCMRegistrar then
        // marks as registered on the server.
        assertFalse(id.isEmpty());
        waitFor(() -> hub.getRegistrationIds().contains(id), 5000);
        assertTrue(GCMRegistrar.isRegisteredOnServer(context));
    }

    private void push(String title) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", title);
        // The service handles the intent synchronously; its title extra is the text that shows.
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
        idle(100);
    }

    @Test
    public void pushShowsAToastInFrontAndANotificationBehind() {
        ActivityController<HomeActivity> home = loggedIn();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        push("Door opened");
        waitForToast("Door opened");
        // With home in front a push is a toast only.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // Once home is stopped, the next push becomes one notification with its title and no new
        // toast, since the latest toast is still the first.
        home.pause().stop();
        push("Smoke alarm");
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Smoke alarm", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Door opened", ShadowToast.getTextOfLatestToast());
    }
}
