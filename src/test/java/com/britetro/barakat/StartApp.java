/*
 * Boots the app the way a launcher would. It starts a licence server, points the base URL at it,
 * resolves the package's launcher activity and builds it visible. It then prints every shown text
 * and renders the window at 1280 by 720 into a PNG. It asserts nothing, so problems surface only
 * as exceptions.
 */
package com.britetro.barakat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britetro.barakat.licence.LicenceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host: the licence server stand-in, then the activity that the launcher
 * intent resolves to. Prints the screen's texts and saves it to target/start.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        LicenceServer server = new LicenceServer(0);
        System.setProperty("barakat.server", "http://localhost:" + server.getPort() + "/");
        System.out.println("Licence server stand-in on port " + server.getPort());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving the intent rather than naming a class means whichever activity the manifest
        // marks as launcher is the one shown.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().visible().get();
        System.out.println("Showing: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());

        View screen = activity.getWindow().getDecorView();
        // Exact measure specs and layout fix the window at 1280 by 720 whatever the emulated
        // device's screen is.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1280, 720);
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/start.png");
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen saved to target/start.png");
        server.stop();
    }

    private static void printTexts(View view) {
        // isShown also checks every ancestor, so text inside hidden containers is skipped; an
        // empty field prints its hint instead.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("  " + text.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[hint] " + text.getHint()));
        }
        // Depth-first walk over the whole view tree from the decor view.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
