package com.lorvivik.connexoon_window;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test (surefire skips the name): "starts" the app under Robolectric the way a launcher would, on a fresh
 * install, with the device-cloud stand-in running and selected as the app's server (AppTest). It launches the
 * launcher activity, lets the app run, opens each activity the app starts, until no screen has started another
 * for a few seconds; then prints the view tree of the screen reached and, with native graphics, writes a PNG.
 * Run: mvn -q test-compile exec:exec@launch   (see the pom)
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTest {
    /** Seconds without a new screen after which the app is taken as settled. */
    private static final double SETTLED = 3;

    @Test
    public void start() throws Exception {
        System.out.println("application: " + app.getClass().getName());
        System.out.println("server (the device-cloud stand-in): " + serverUrl);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
        // When several activities match, only the first is launched.
        String name = found.get(0).activityInfo.name;
        System.out.println("launcher activity: " + name);
        Activity activity = openByName(name, main);

        // The loop ends only when waitFor fails with an AssertionError after SETTLED seconds with
        // nothing started. An app that keeps starting screens never leaves it.
        while (true) {
            try {
                waitFor(this::hasStartedActivity, SETTLED);
            } catch (AssertionError settled) {
                break;
            }
            Intent started = shadowOf(app).getNextStartedActivity();
            // getComponent is read as given, so an intent started without a component cannot be
            // opened here.
            activity = openByName(started.getComponent().getClassName(), started);
        }

        System.out.println("screen reached: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        dump(root, 0);

        String out = System.getProperty("launch.screenshot", "target/launch.png");
        // A view that was never laid out has zero size, and then no PNG is written.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream os = new FileOutputStream(new File(out))) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("screenshot: " + out + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        }
    }

    private Activity openByName(String name, Intent intent) throws ClassNotFoundException {
        System.out.println("opens: " + name);
        return open(Class.forName(name).asSubclass(Activity.class), intent);
    }

    private static void dump(View v, int depth) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for ids with no resource entry, such as ids made at
                // run time, so the raw id is printed in hex instead.
                sb.append(" @id/").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                sb.append(" #").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        // Anything not VISIBLE counts as hidden, both INVISIBLE and GONE.
        sb.append(v.getVisibility() == View.VISIBLE ? "" : " (hidden)");
        sb.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
