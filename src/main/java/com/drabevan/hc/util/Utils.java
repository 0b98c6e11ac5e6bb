package com.drabevan.hc.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.TouchDelegate;
import android.view.View;

import com.drabevan.hc.Foreground;
import com.drabevan.hc.R;
import com.drabevan.hc.common.Constant;
import com.drabevan.hc.socket.ServerHC;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Small helpers shared by the screens: the hub socket, fonts on error texts, screen size, touch
 * areas, fragment swaps, the app language and time formatting.
 */
public class Utils {

    // ServerHC already holds the address that setConfigServer gave it.
    public static void initSocket(Context context) {
        ServerHC.getInstance().initSocket();
    }

    public static void stopSocket() {
        ServerHC.getInstance().stopSocket();
    }

    /**
     * Registers a receiver for the app's own broadcasts. From API 33 it is marked not exported, as
     * TaskManager's receiver is, so other apps cannot deliver these plain action names to it.
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }

    // For this app's own package the resumed activities decide; for another, its process importance.
    public static boolean isForeground(Context context, String packageName) {
        if (packageName.equals(context.getPackageName())) {
            return Foreground.get(context).isForeground();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && packageName.equals(p.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    // The error text drawn in the given font, for EditText / TextInputLayout.setError.
    public static SpannableString setErrorFont(final Typeface tf, String text) {
        SpannableString s = new SpannableString(text);
        s.setSpan(new MetricAffectingSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setTypeface(tf);
            }

            @Override
            public void updateMeasureState(TextPaint paint) {
                paint.setTypeface(tf);
            }
        }, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    // Small and normal screens (phones) as against large and xlarge (tablets).
    public static boolean isSmallScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    // Grows the child's touch area by px on every side, once the parent has laid it out.
    public static void expandTouchArea(final View parent, final View child, final int px) {
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                child.getHitRect(rect);
                rect.top -= px;
                rect.left -= px;
                rect.bottom += px;
                rect.right += px;
                parent.setTouchDelegate(new TouchDelegate(rect, child));
            }
        });
    }

    // Swaps the fragment shown in the activity's R.id.container; back returns to the previous one.
    public static void replaceFragment(Activity activity, Fragment fragment) {
        activity.getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @SuppressWarnings("deprecation")
    public static void setLocale(Context context, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        updateConfiguration(context.getResources(), locale);
        updateConfiguration(context.getApplicationContext().getResources(), locale);
    }

    @SuppressWarnings("deprecation")
    private static void updateConfiguration(Resources res, Locale locale) {
        Configuration config = new Configuration(res.getConfiguration());
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    // The language each screen was last drawn in, so that one drawn before a switch is drawn again.
    private static final Map<Context, String> drawnLanguages = new WeakHashMap<>();

    // Applies the language the language screen stored; without one the system language stays.
    // An activity that comes back after the language changed is recreated in the new one.
    public static void updateLocate(Context context) {
        String lang = PreferenceUtils.getString(context, Constant.PreferenceKey.LANGUAGE_VALUE);
        if (lang != null) {
            setLocale(context, lang);
        }
        String now = context.getResources().getConfiguration().locale.getLanguage();
        String drawn = drawnLanguages.put(context, now);
        if (drawn != null && !drawn.equals(now) && context instanceof Activity) {
            ((Activity) context).recreate();
        }
    }

    public static boolean isVietnameseLocate() {
        return Constant.LANGUAGE_VIETNAMESE.equals(Locale.getDefault().getLanguage());
    }

    public static String getFormattedTime(DateFormat format, int hour, int min) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        return format.format(cal.getTime());
    }
}
