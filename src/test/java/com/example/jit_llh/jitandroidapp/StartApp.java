/*
 * Starts the activity named by the package's launch intent, then follows each newly started
 * activity until a MainActivity comes up. On the guide page it taps the start button, and each
 * round lets two seconds of simulated time pass. It then prints the texts under the title and tab
 * bar views and draws the whole window into a PNG file. NATIVE graphics mode makes Robolectric
 * render real pixels into the bitmap.
 */
package com.example.jit_llh.jitandroidapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.example.jit_llh.jitandroidapp.activity.GuidePageActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): launches the manifest's launcher activity with the server stand-in
 * running, follows it to the main screen, prints what that screen shows and saves a picture of it
 * in target/main-screen.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {
    @Test
    public void start() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The component's class name is turned into a Class so the start helper can launch exactly
        // what the manifest declares.
        Activity activity = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        while (!(activity instanceof MainActivity)) {
            if (activity instanceof GuidePageActivity) {
                click(activity, R.id.guide_start);
            }
            // Runs the main-thread tasks due within the next two seconds of Robolectric's clock,
            // without any real waiting. If a round starts no activity, intent is null and the next
            // line throws, which ends the run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            intent = shadowOf(app).getNextStartedActivity();
            activity = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        }
        // Runs the remaining queued work so the screen has been laid out before its texts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Title: " + texts(activity.findViewById(R.id.head_text_title)));
        System.out.println("Tabs: " + texts(activity.findViewById(R.id.navigateTabBar)));
        View screen = activity.getWindow().getDecorView();
        // The bitmap is sized from the laid-out decor view. A view that was never measured has
        // width 0, and createBitmap rejects that with IllegalArgumentException.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path resolves against the working directory, and the target folder must
        // already exist. PNG is lossless, so the quality value 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/main-screen.png");
    }
}
