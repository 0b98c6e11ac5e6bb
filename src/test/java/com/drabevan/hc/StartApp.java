/*
 * Runs the app once from its launcher activity and records where it lands. follow starts each
 * activity that the previous one starts, idling the main looper between them, and the optional
 * start.tap property clicks one view and then follows again. The kept data folders are copied in
 * before the launch and back out after the screenshot, so preferences and the database carry over
 * from one run to the next.
 */
package com.drabevan.hc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The start: opens the app from its launcher activity as a phone would, follows the activities it
 * starts, prints the texts on screen and saves a screenshot to target/start.png. The app's data
 * (preferences, database) is kept in target/start-data between starts, as a phone keeps it.
 * -Dstart.tap=ID taps the view with that id first (paging a ViewPager forward to reach it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Resolved against the test run's working directory; on the first run it holds nothing, and
     * copy skips both folders.
     */
    private static final File KEPT = new File("target/start-data");

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Must run before the launch so that the first activity already reads the kept preferences
        // and database.
        copy(KEPT, context.getDataDir());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = follow(launch);
        String tap = System.getProperty("start.tap", "");
        if (!tap.isEmpty()) {
            // Turns the resource name from the property into its numeric id; getIdentifier gives 0
            // for a name it does not know.
            int id = context.getResources().getIdentifier(tap, "id", context.getPackageName());
            View view = shown(activity.getWindow().getDecorView(), id);
            // Each pass moves the first ViewPager one page forward without animation, idles so the
            // new page is laid out, and searches again.
            while (view == null) {
                ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
                pager.setCurrentItem(pager.getCurrentItem() + 1, false);
                shadowOf(Looper.getMainLooper()).idle();
                view = shown(activity.getWindow().getDecorView(), id);
            }
            // The click's work runs when the main looper idles; if it started an activity, that
            // activity and any it starts in turn replace the current screen.
            view.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = follow(next);
            }
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw put
        // real pixels into it; the quality argument has no effect for lossless PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
        // Reached only when everything above succeeded, so a failed run leaves the kept data as it
        // was.
        copy(context.getDataDir(), KEPT);
    }

    /** Starts the intent's activity, then each activity it starts in turn, and returns the last. */
    private Activity follow(Intent intent) throws Exception {
        Activity activity = null;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // setup takes the activity through create, start, resume and visible. The idle then
            // runs what it posted, which may start the next activity, and getNextStartedActivity
            // takes that intent off the queue.
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    /**
     * Searches depth-first, root first, and returns the first view of that type, or null.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view with that id that is shown (pages of a ViewPager may share ids). */
    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // A view outside the visible area, such as a ViewPager page moved off screen, fails
        // getGlobalVisibleRect, and its whole subtree is skipped.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead, so blank inputs still show what they are
            // for.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Copies the preferences and databases folders from one data folder to another. */
    private static void copy(File from, File to) throws Exception {
        // Only these two folders are copied. A folder missing in the source is not created in the
        // target, and target files that the source lacks are left in place.
        for (String dir : new String[]{"shared_prefs", "databases"}) {
            File[] files = new File(from, dir).listFiles();
            if (files == null) {
                continue;
            }
            new File(to, dir).mkdirs();
            for (File file : files) {
                Files.copy(file.toPath(), new File(new File(to, dir), file.getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
