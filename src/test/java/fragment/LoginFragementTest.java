/*
 * Drives the login screen: phone entry, an SMS code read from the test server, then submit. A new
 * number must lead to the first profile screen with the IM client open under the user's id. A
 * known number must lead to the main screen. A wrong code, a short phone or a short code must each
 * leave the screen's message as a toast. `askCode` and `logIn` must run in that order, since the
 * code comes from the first.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.LogInActivity;
import activity.MainActivity;
import activity.UserInfoActivity;

import android.content.Intent;
import android.widget.TextView;

import bean.UserProfile;

import com.touchyo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import senmessage.AVImClientManager;

import testsupport.TestApplication;
import testsupport.Users;
import testsupport.Wait;

import type.MessageType;

import utils.CacheManager;
import utils.SettingsManager;

/**
 * The login screen as WelcomeActivity opens it: phone, SMS code from the replacement server, login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragementTest {
    /**
     * Rebuilt before each test, so no state carries from one test to the next.
     */
    private LogInActivity login;

    /**
     * Clears cached data and resets the version flag through completeVersion(null, false), so the
     * new-user test can see login set it.
     */
    @Before
    public void openLogin() {
        CacheManager.getInstance().clear();
        SettingsManager.getInstance().completeVersion(null, false);
        login = Robolectric.buildActivity(LogInActivity.class,
                new Intent().putExtra(MessageType.COUNTRAT_CODE, "86")).setup().get();
    }

    private void type(int id, String text) {
        ((TextView) login.findViewById(id)).setText(text);
    }

    private void click(int id) {
        login.findViewById(id).performClick();
    }

    /** Types the phone, asks a code and waits for the server to make it. */
    private String askCode(String phone) throws Exception {
        type(R.id.editText_LoginActivity_Phone_input_view_show, phone);
        String before = TestApplication.server().lastSmsCode(phone);
        click(R.id.textView_LoginAcitvity_Obtain_Code_view_show);
        Wait.until("the SMS code", () -> TestApplication.server().lastSmsCode(phone) != null
                && !TestApplication.server().lastSmsCode(phone).equals(before));
        return TestApplication.server().lastSmsCode(phone);
    }

    private Intent logIn(String code) throws Exception {
        // A toast count above this one marks a failed login, since on success the screen finishes
        // instead.
        int toasts = ShadowToast.shownToastCount();
        type(R.id.editText_LoginActivity_VerificationCode_view_show, code);
        click(R.id.textView_LoginAcitvity_LogIn_submit_view_show);
        Wait.until("the login", () -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
        // Null when login failed, because nothing was started.
        return shadowOf(login).getNextStartedActivity();
    }

    private String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.textView_MyToast_content_view)).getText().toString();
    }

    @Test
    public void newUserGoesToTheFirstProfileWithTheImClientOpen() throws Exception {
        // A number never registered counts as a new user.
        Intent next = logIn(askCode("13700000001"));

        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MessageType.LOGIN, next.getStringExtra(MessageType.LOGIN_TYPE));
        String userId = String.valueOf(new UserProfile().currentUser().userId);
        // The IM client opens asynchronously, so the test waits until it exists with the user id
        // as its client id.
        Wait.until("the IM client", () -> AVImClientManager.getInstance().getClient() != null
                && userId.equals(AVImClientManager.getInstance().getClient().getClientId()));
        assertTrue(SettingsManager.getInstance().getconpleteVersion());
    }

    @Test
    public void existingUserGoesToTheMainScreen() throws Exception {
        Users.register("13700000002");

        Intent next = logIn(askCode("13700000002"));

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Defaults to true, so this passes only if the extra is present and false.
        assertFalse(next.getBooleanExtra(MessageType.MESSAGE_LIST, true));
    }

    @Test
    public void wrongCodeStaysOnLoginWithItsMessage() throws Exception {
        String code = askCode("13700000003");

        // Picks whichever of two codes differs from the real one, so the code sent is always
        // wrong.
        Intent next = logIn(code.equals("0000") ? "1111" : "0000");

        assertNull(next);
        assertFalse(login.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_failed), toast());
    }

    @Test
    public void wrongPhoneIsRefusedWithItsMessage() {
        // Seven digits are refused before any request, so the toast is already there without
        // waiting.
        type(R.id.editText_LoginActivity_Phone_input_view_show, "1370000");
        click(R.id.textView_LoginAcitvity_Obtain_Code_view_show);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.phonenumberisnotcorrect), toast());
    }

    @Test
    public void shortCodeIsRefusedWithItsMessage() {
        // Two characters are too short, and login is refused without typing a phone.
        type(R.id.editText_LoginActivity_VerificationCode_view_show, "12");
        click(R.id.textView_LoginAcitvity_LogIn_submit_view_show);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.verificationCode_length), toast());
    }
}
