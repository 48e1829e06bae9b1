package com.prisavan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisavan_health.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: "starts the app" the way a launcher would (MAIN/LAUNCHER intent from the manifest)
 * against the backend stand-in, follows the screens it opens by itself (splash, ad, login ...),
 * printing each one's name, then prints the last screen's visible texts and saves a screenshot. Its name does not match Surefire's default
 * includes, so plain `mvn test` skips it; run it with:  mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the manifest's MAIN/LAUNCHER activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String name = launch.getComponent().getClassName();
        System.out.println("Launcher activity: " + name);
        Class<? extends Activity> cls;
        // A launcher class missing from the build ends the run without failing it.
        try {
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("The launcher activity is not in the build yet: " + name);
            return;
        }
        BackendServer server = Backend.start();
        Activity activity = follow(Backend.show(cls, launch));
        // A new user on the login choice screen: accept the agreement dialog, then try the app as a visitor.
        android.app.Dialog agreement = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A returning user gets no agreement dialog. The visitor path only runs when both the
        // dialog's OK and the visitor button exist.
        View ok = agreement == null ? null : agreement.findViewById(R.id.okuse_tv);
        View visitor = activity.findViewById(R.id.have_try);
        if (ok != null && visitor != null) {
            System.out.println("Agreement accepted; visitor login");
            Screens.tap(ok);
            Screens.tap(visitor);
            activity = follow(activity);
        }
        // Two seconds of app time for late loads before the dump.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View root = activity.getWindow().getDecorView();
        dump(root, "");
        // createBitmap throws on a zero width or height, so the root must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The system property app.screenshot overrides the output path.
        String out = System.getProperty("app.screenshot", "target/start-app.png");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot (" + root.getWidth() + "x" + root.getHeight() + "): " + out);
        server.stop();
    }

    /** Follows the screens the app opens by itself, printing each one's name; returns the last. */
    private static Activity follow(Activity activity) throws Exception {
        Class<? extends Activity> cls;
        System.out.println("Screen: " + activity.getClass().getName());
        // At most 5 hops, so screens that start each other in a cycle cannot keep this running.
        for (int hop = 0; hop < 5; hop++) {
            Intent next = null;
            // 100 × 100 ms = 10 s of app time per hop.
            for (int i = 0; i < 100 && next == null; i++) { // up to 10 s of app time (the ad counts down 5 s)
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(activity).getNextStartedActivity();
            }
            // An intent with no component (an implicit one) ends the following.
            if (next == null || next.getComponent() == null) {
                break;
            }
            try {
                cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("Next screen not in the build yet: " + next.getComponent().getClassName());
                break;
            }
            activity = Backend.show(cls, next);
            System.out.println("Screen: " + activity.getClass().getName());
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
