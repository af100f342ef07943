/*
 * Drives sign-out end to end under Robolectric. A helper signs a user in, launches the main screen
 * and waits until the IM client's id matches that user. It then taps the side menu's fifth row and
 * builds the settings activity from the intent that tap started. A second helper taps exit,
 * confirms in the popup and waits for settings to finish. The first test checks that the main
 * screen, cached profile and settings flag are cleared and that the splash reaches login after two
 * seconds; the second points the server property at a closed port during sign-out.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import bean.UserProfile;

import com.touchyo.R;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import senmessage.AVImClientManager;

import testsupport.MainScreen;
import testsupport.Users;
import testsupport.Wait;

import utils.CacheManager;
import utils.SettingsManager;

/** Signing out from the settings the side menu opens, with the main screen and its IM client open. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    /**
     * Kept as a field so the test can check after sign-out that the main screen is finishing too.
     */
    private MainActivity main;

    /** Settings opened from the side menu, with the main screen's IM client open for the user. */
    private SettingActivity openSettings(String phone) throws Exception {
        UserProfile me = Users.signIn(phone);
        main = MainScreen.launch().get();
        // The client id is compared with the user id as a string, so a client still open for
        // another user does not end the wait.
        Wait.until("the IM client to open", () -> AVImClientManager.getInstance().getClient() != null
                && AVImClientManager.getInstance().getClient().getClientId().equals(String.valueOf(me.userId)));
        ListView menu = (ListView) main.findViewById(R.id.listView_MenuFragment_title_view_show);
        // Position 4 is the fifth row of the menu list; the settings screen is what that row is
        // expected to start.
        menu.performItemClick(null, 4, 0);
        // Robolectric records started activities without creating them, so the recorded intent is
        // replayed into a real SettingActivity here.
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void signOut(SettingActivity settings) throws Exception {
        settings.findViewById(R.id.relativeLayout_SettingFragment_Exit_TouchYo_view_show).performClick();
        // Taken from the application's shadow, the latest popup is the confirmation shown by the
        // click just above.
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(confirm.isShowing());
        confirm.getContentView().findViewById(R.id.linearLayout_SettingsFragment_exit_view_show).performClick();
        // Waits on finishing rather than asserting at once, because the sign-out may complete
        // after the click returns.
        Wait.until("the sign-out", settings::isFinishing);
    }

    @Test
    public void signOutClearsTheDeviceAndReturnsThroughTheSplashToLogin() throws Exception {
        SettingActivity settings = openSettings("13600000031");
        signOut(settings);

        assertTrue(main.isFinishing());
        // Once the profile is cleared, the cache returns an empty string rather than null.
        assertEquals("", CacheManager.getInstance().getCachedData(CacheManager.Type.USER_PROFILE));
        assertFalse(SettingsManager.getInstance().getconpleteVersion());
        Intent splash = shadowOf(settings).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), splash.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, splash).setup().get();
        // Advancing the main looper by two seconds lets the splash's delayed step run and start
        // the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LogInActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signOutAlsoLeavesWhenTheIMClientFailsToClose() throws Exception {
        SettingActivity settings = openSettings("13600000032");
        String server = System.getProperty("touchyo.server");
        int closedPort;
        // Port 0 asks the system for a free port; closing the socket in try-with-resources leaves
        // nothing listening there, so calls to it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("touchyo.server", "http://127.0.0.1:" + closedPort);
        try {
            signOut(settings);
        } finally {
            System.setProperty("touchyo.server", server);
        }
        // Even when closing the IM client fails, settings must still hand over to the splash.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
