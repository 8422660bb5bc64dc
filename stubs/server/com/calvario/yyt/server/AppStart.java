// The start: runs the app in its host, Robolectric (NATIVE graphics). Starts the server stand-in
// with the network setting, launches the manifest's launcher activity, prints the texts of the
// visible views and writes a PNG of the screen under the build dir. Not part of the app.
package com.calvario.yyt.server;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

public class AppStart {

    public static void main(String[] args) throws Exception {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        if (System.getProperty("yyt.buildDir") == null) {
            // .../<buildDir>/test-classes/
            File classes = new File(AppStart.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            System.setProperty("yyt.buildDir", classes.getParentFile().getAbsolutePath());
        }
        Result result = new JUnitCore().run(Host.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The host: one Robolectric run of the launcher screen. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {

        @Test
        public void start() throws Exception {
            StubServer server = StubServer.start();
            System.out.println("server stand-in: " + server.base());

            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null) {
                throw new IllegalStateException("no launcher activity in the manifest");
            }
            Class<? extends Activity> cls =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
            System.out.println("launched: " + cls.getName());
            settle(2000);

            View decor = activity.getWindow().getDecorView();
            if (decor.getWidth() == 0 || decor.getHeight() == 0) {
                DisplayMetrics dm = app.getResources().getDisplayMetrics();
                decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
            }
            System.out.println("---- visible texts ----");
            printTexts(decor);
            System.out.println("-----------------------");

            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("yyt.buildDir", "target"), "start/screen.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png.getAbsolutePath());
        }

        /** Lets the main looper and the HTTP answers run for a while. */
        private static void settle(long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        }

        private static void printTexts(View v) {
            if (!v.isShown()) {
                return;
            }
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                if (t.getText().length() > 0) {
                    System.out.println(t.getText());
                } else if (t.getHint() != null && t.getHint().length() > 0) {
                    System.out.println("[" + t.getHint() + "]");
                }
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    printTexts(g.getChildAt(i));
                }
            }
        }
    }
}
