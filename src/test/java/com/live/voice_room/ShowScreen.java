/*
 * Runs the launcher activity, or a chosen one, inside Robolectric. The stub server starts first;
 * then the activity is built and set up, the main looper is drained, and a privacy dialog is
 * agreed to if one shows. Activities that finish at once and start another are followed, and the
 * screen finally reached has its visible view tree printed by dump and drawn to a PNG. main runs
 * the same class through JUnitCore and exits with the result.
 */
package com.live.voice_room;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.nanjg.nfgy.R;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;

/**
 * Not a test: starts the app's launcher activity (from AndroidManifest.xml) under Robolectric and
 * prints its view tree. Run with: mvn -q test -Dtest=ShowScreen  (surefire excludes it otherwise)
 * or via main() (JUnitCore) from exec:java. -Dscreen.activity=<class> starts another activity and
 * -Dscreen.extras=key=value,... hands it extras (whole numbers as int or long, the rest as strings).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowScreen {

    /** The stand-in backend, up before the Application starts (it sets api.url and web.url). */
    @BeforeClass
    public static void startServer() {
        System.out.println("stand-in server: " + stubserver.StubServer.start().baseUrl());
    }

    @Test
    public void show() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String override = System.getProperty("screen.activity");
        Class<? extends Activity> cls;
        // An empty screen.activity counts as unset; a class that is not an Activity fails in
        // asSubclass with ClassCastException.
        if (override != null && !override.isEmpty()) {
            cls = Class.forName(override).asSubclass(Activity.class);
            launch = new Intent().setClassName(context, override);
        } else if (launch != null) {
            cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        } else {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in AndroidManifest.xml");
        }
        String extras = System.getProperty("screen.extras", "");
        // Pairs are split on commas and then only at the first '=', so a value may contain '=' but
        // not ','; a key with no '=' gets an empty string.
        for (String pair : extras.isEmpty() ? new String[0] : extras.split(",")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? kv[1] : "";
            // Up to nine digits, with an optional minus, always fit an int, so "id=42" gives int
            // 42. Ten or more digits go to long, so "t=1234567890" is a long; more digits than a
            // long holds make parseLong throw.
            if (value.matches("-?\\d{1,9}")) launch.putExtra(kv[0], Integer.parseInt(value));
            else if (value.matches("-?\\d+")) launch.putExtra(kv[0], Long.parseLong(value));
            else launch.putExtra(kv[0], value);
        }
        System.out.println("application: " + context.getClass().getName());
        System.out.println("launcher activity: " + cls.getName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch).setup();
        // Draining the main looper runs work posted during setup, such as dialogs or navigation,
        // before anything is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // a first start asks for the privacy agreement: answered as a user would, with agree
        Dialog prompt = ShadowDialog.getLatestDialog();
        // A dialog counts as the privacy prompt only if it is showing and has btn_dialog_ok; any
        // other dialog is left open.
        if (prompt != null && prompt.isShowing() && prompt.findViewById(R.id.btn_dialog_ok) != null) {
            System.out.println("privacy prompt: agreed");
            prompt.findViewById(R.id.btn_dialog_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // a screen that finishes at once and opens another (the splash) hands over to that one
        Intent next;
        // Follows finishing screens one hop per loop and stops at the first screen that is not
        // finishing or started nothing.
        while (controller.get().isFinishing() && (next = shadowOf(controller.get()).getNextStartedActivity()) != null) {
            cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("opens: " + cls.getName() + " " + next.getExtras());
            controller = Robolectric.buildActivity(cls, next).setup();
            shadowOf(Looper.getMainLooper()).idle();
        }
        try (ActivityController<? extends Activity> shown = controller) {
            Activity activity = shown.get();
            System.out.println("title: " + activity.getTitle());
            View root = activity.getWindow().getDecorView();
            dump(root, activity.getResources(), 0);
            // Defaults to target/screen.png; setting -Dscreen.png to an empty value skips the
            // screenshot.
            String png = System.getProperty("screen.png", "target/screen.png");
            if (!png.isEmpty()) {
                // Draws the decor view at its laid-out size; NATIVE graphics mode makes the Canvas
                // produce real pixels. A zero width or height makes createBitmap throw.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File out = new File(png);
                try (FileOutputStream os = new FileOutputStream(out)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                }
                System.out.println("screenshot: " + out.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
            }
        }
    }

    private static void dump(View v, Resources res, int depth) {
        // Views that are invisible or gone are left out together with their whole subtrees.
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) line.append("  ");
        line.append(v.getClass().getSimpleName());
        // Only ids with a non-zero top byte (a package id) are looked up as resource names, so ids
        // from View.generateViewId stay unnamed. An id that the resources cannot name prints in
        // hex.
        if (v.getId() != View.NO_ID && (v.getId() >>> 24) != 0) {
            try {
                line.append(" #").append(res.getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException ignored) {
                line.append(" #").append(Integer.toHexString(v.getId()));
            }
        }
        // Prints bounds relative to the parent as [left,top widthxheight], for example [0,63
        // 1080x1794].
        line.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
            .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.length() > 0) line.append(" \"").append(text).append('"');
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), res, depth + 1);
        }
    }

    /** Entry point for exec:java: runs this class through JUnit outside surefire. */
    public static void main(String[] args) {
        // Pre-instrumented jars are turned off only when the caller has not set the property.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result r = new JUnitCore().run(ShowScreen.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Robolectric leaves non-daemon threads running; exec:java would wait for them forever
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
