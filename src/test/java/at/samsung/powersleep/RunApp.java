/*
 * Follows the launcher's chain of screens inside Robolectric. It builds the launch activity,
 * advances the main looper three seconds, and takes whatever activity it started next, repeating
 * until one starts nothing. That last screen's decor view is drawn into an ARGB_8888 bitmap and
 * written to target/screen.png. NATIVE graphics mode makes the drawing produce real pixels.
 */
package at.samsung.powersleep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as the launcher does and saves the screen after the splash: mvn test -Dtest=RunApp */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // A null here ends the loop; a non-null intent becomes the next screen to build.
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) {
                View screen = activity.getWindow().getDecorView();
                // The bitmap takes the decor view's laid-out size.
                Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                screen.draw(new Canvas(bitmap));
                // The path is relative to the working directory, and opening it fails if target
                // does not exist.
                FileOutputStream out = new FileOutputStream("target/screen.png");
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
        }
    }
}
