package com.prisavan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: what a screen or dialog shows, and tapping a shown text as the user would. */
public final class Screens {
    private Screens() {
    }

    /** Like Backend.waitFor, but lets app time pass too (for postDelayed steps). */
    public static void waitTimed(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Each round moves app time forward 100 ms, up to 25 s. Unlike Backend.waitFor, there is
        // no final idle after success.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in time");
        }
    }

    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    public static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The texts of every dialog showing now (another screen's late dialog may come after the one a test waits for). */
    public static String dialog() {
        StringBuilder out = new StringBuilder();
        // The shown list can still hold dismissed dialogs; only those showing now are read.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                out.append(texts(d.getWindow().getDecorView()));
            }
        }
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        // A view that is not VISIBLE hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            // Texts come in depth-first tree order, one per line.
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The shown view whose text is exactly text (or null). */
    public static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters, so styled (Spanned) text matches its plain string.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        // Only the first match in depth-first order is returned.
        return null;
    }

    private static void findAll(View v, String text, java.util.List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                findAll(((ViewGroup) v).getChildAt(i), text, out);
            }
        }
    }

    /** Whether the user can see v: shown, and laid out with a width and a height. */
    private static boolean seen(View v) {
        // isShown requires every ancestor visible. A zero width or height means the view is not
        // laid out yet.
        return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0;
    }

    /**
     * Taps the text: the nearest clickable view holding it, or the list row holding it. Only a
     * text the user can see is tapped, through a view the user can see.
     */
    public static void click(View root, String text) {
        // Runs pending layout so seen() sees real sizes.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // the frame is laid out
        java.util.List<View> found = new java.util.ArrayList<>();
        findAll(root, text, found);
        for (View v : found) {
            if (!seen(v)) {
                continue;
            }
            // Climbs to the nearest clickable ancestor, giving up at the first ancestor the user
            // cannot see.
            while (v != null && seen(v)) {
                if (v.hasOnClickListeners()) {
                    v.performClick();
                    return;
                }
                // List rows are tapped through the AdapterView, so its item listener gets the
                // row's position and id.
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int pos = list.getPositionForView(v);
                    list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                    return;
                }
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
        }
        // Tells "no such text" apart from "text found but nothing visible to tap".
        throw new AssertionError((found.isEmpty() ? "nothing to tap: " : "not visible to tap: ") + text + " in\n" + texts(root));
    }

    /** Taps the view with the id in the row (nearest enclosing layout) that shows text. */
    public static void clickIn(View root, String text, int id) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("not shown: " + text + " in\n" + texts(root));
        }
        // id must be inside some ancestor of the text's view; the climb has no other stop.
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        View target = v.findViewById(id);
        tap(target);
    }

    /** Taps v, a view the user can see. */
    public static boolean tap(View v) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // Gives a just-shown view up to 10 × 20 ms of app time to be laid out.
        for (int i = 0; i < 10 && !seen(v); i++) { // a view just shown is laid out in the next frames
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        if (!seen(v)) {
            throw new AssertionError("not visible to tap: " + v);
        }
        return v.performClick();
    }

    public static void click(Activity a, String text) {
        click(a.getWindow().getDecorView(), text);
    }

    /** Taps text in each showing dialog that holds holding (one dialog may stand over another). */
    public static void clickDialogHolding(String holding, String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Every showing dialog holding the text gets the tap; click throws if one of them
            // lacks text.
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(holding)) {
                click(d.getWindow().getDecorView(), text);
            }
        }
    }

    /** Taps a text of the dialog shown last. */
    public static void clickDialog(String text) {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** The device's part: a camera app is installed, the user has let the app use the camera, storage is mounted. */
    public static void camera() throws Exception {
        // The device state is set first: storage mounted, then the camera app is registered, then
        // permission is granted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        android.content.ComponentName app = new android.content.ComponentName("camera", "camera.Camera");
        android.content.IntentFilter takes = new android.content.IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // startActivity with an implicit intent only matches activities whose filter has
        // CATEGORY_DEFAULT.
        takes.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, takes);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
    }

    /** The width of the picture v shows, 0 for none. */
    public static int shownWidth(android.widget.ImageView v) {
        android.graphics.drawable.Drawable d = v.getDrawable();
        // Also 0 for a drawable that is not a bitmap.
        return d instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) d).getBitmap() != null
                ? ((android.graphics.drawable.BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    /** The camera (or crop) app that a started for a result writes a 40 x 30 photo where a asked, and returns to a. */
    public static void photoInto(Activity a) throws Exception {
        // Takes the latest started-for-result intent. Its EXTRA_OUTPUT must be a Uri the content
        // resolver can open for writing.
        Intent shot = shadowOf(a).getNextStartedActivityForResult().intent;
        try (java.io.OutputStream out = a.getContentResolver().openOutputStream(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // A blank 40 x 30 JPEG at quality 90.
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the app must read the photo from EXTRA_OUTPUT.
        shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
    }
}
