/*
 * Checks the splash's timing and where it leads. The signed-in flag is set through SettingsManager
 * before the splash is built, and the main looper is advanced 1900 ms and then 100 ms more. A
 * signed-in user goes to the main screen with the message-list flag false; otherwise the login
 * screen gets country code 86.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import type.MessageType;

import utils.SettingsManager;

/**
 * The splash: after 2 s the main screen for a signed-in user, else the login screen with +86.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private Intent splash(boolean signedIn) {
        // The second argument sets the signed-in flag; the first is passed as null.
        SettingsManager.getInstance().completeVersion(null, signedIn);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Still open at 1900 ms and finishing 100 ms later pins the delay to that last 100 ms
        // window before 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(welcome.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(welcome.isFinishing());
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void signedInUserGoesToTheMainScreen() {
        Intent next = splash(true);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra(MessageType.MESSAGE_LIST, true));
    }

    @Test
    public void otherwiseTheLoginScreenWithCode86() {
        Intent next = splash(false);

        assertEquals(LogInActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("86", next.getStringExtra(MessageType.COUNTRAT_CODE));
    }
}
