/*
 * Static helpers that play the user and the Android system under Robolectric. grantPermissions and
 * bindServices run once before any screen is built. await pumps the main looper while it polls a
 * condition against a real-time deadline. follow uses await to wait for a started activity and
 * builds that activity. texts walks a screen's view tree depth-first and collects what it shows.
 */
package com.ixmevex.xiaowei;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Drives the program as a user would: grants what it asks, follows the screens it opens. */
public final class Screens {
    private Screens() {
    }

    /** The user allows what the start screens ask for. */
    public static void grantPermissions() {
        // The permissions are granted on the application's shadow, so permission checks made from
        // any screen of that application see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Binding to PgService hands its binder to the screen, as Android does. */
    public static void bindServices() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The service is created once, and its onBind binder is registered for the PgService
        // component. A later bindService for that component receives this binder.
        com.ixmevex.basemodule.service.PgService service =
                Robolectric.buildService(com.ixmevex.basemodule.service.PgService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, com.ixmevex.basemodule.service.PgService.class),
                service.onBind(new Intent(app, com.ixmevex.basemodule.service.PgService.class)));
    }

    /** Runs the main looper (and waits for the io pool) until the condition holds or time runs out. */
    public static boolean await(BooleanSupplier done, long millis) {
        // The deadline is real time. Each pass advances the looper's own clock by 50 ms but sleeps
        // only 10 ms, so delayed posts are reached well before the wall-clock limit.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // Checks once more after the loop, so a condition that became true during the last pass
        // still counts.
        return done.getAsBoolean();
    }

    /** Waits for the screen to open another one and opens it, or returns null. */
    public static Activity follow(Activity from, long millis) {
        // A one-element array, because the lambda cannot assign a local. The condition keeps the
        // first intent found, so later passes pop no further intents.
        Intent[] next = new Intent[1];
        // Both the screen's queue and the application's queue are read, and each read removes the
        // intent it returns.
        await(() -> next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null
                || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        // An intent without a component cannot name a class to build, so it is treated as if
        // nothing started.
        if (next[0] == null || next[0].getComponent() == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            return Robolectric.buildActivity(type, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            // A component naming a class that is not on the test classpath stops the run with an
            // unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /** The texts the screen shows, in layout order (an empty field shows its hint). */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint. If both are empty or the hint is null, the
            // view adds nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.add(shown.toString());
            }
        }
        // Children are visited in index order, which gives depth-first layout order for the
        // output.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
