/*
 * Launches whichever activity the manifest marks as launcher, under Robolectric with native
 * graphics, lets the main looper run three seconds of clock time, then draws the window's decor
 * view into a bitmap and writes it as a PNG. It checks nothing: its only output is the printed
 * activity name and the screenshot's path.
 */
package hu.miridex.triangles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user does, under Robolectric: the manifest's launcher activity, the main
 * looper run through the start animation, and a screenshot in target/screen.png.
 * Run it with README's start command; surefire's suite leaves it out by its name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher is found through the package's launch intent rather than named here, so the
        // run follows whatever activity the app starts with.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(launcher, launch).setup();
        // A single idleFor moves the clock three seconds at once and runs whatever is due by then,
        // such as the start animation's end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        File file = screenshot(controller.get(), "screen.png");
        System.out.println("started " + launcher.getName() + "; screenshot: " + file.getAbsolutePath());
    }

    static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size with full ARGB color, so drawing the
        // root captures the whole window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream throws if no target
        // directory exists there.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
