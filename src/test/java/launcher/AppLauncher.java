package launcher;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import activity.WelcomeActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import zalmetec.MainApplication;

/**
 * The README's start command (not a test: surefire runs it only when named with -Dtest=AppLauncher).
 * Starts the app under Robolectric, its host, as its users start it: the manifest's Application and
 * the launcher activity, pointed at the replacement server given by -Dtouchyo.server. After the
 * 2 s splash it opens the screen the splash starts, prints its name and visible texts and saves a
 * picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        assertNotNull("start the replacement server and pass -Dtouchyo.server=http://127.0.0.1:8765",
                System.getProperty("touchyo.server"));
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        System.out.println("Server: " + System.getProperty("touchyo.server"));
        System.out.println("Splash: " + screen.getClass().getName() + texts(screen.getWindow().getDecorView()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(screen).getNextStartedActivity();
        screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName() + texts(root));
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    /** The texts shown on the screen, in layout order; an empty field shows its hint in brackets. */
    private static String texts(View view) {
        StringBuilder shown = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            if (text.length() > 0) {
                shown.append(" | ").append(text.getText());
            } else if (view instanceof EditText && text.getHint() != null) {
                shown.append(" | [").append(text.getHint()).append(']');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return shown.toString();
    }
}
