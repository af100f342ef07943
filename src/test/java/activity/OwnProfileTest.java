/*
 * UserInfoActivity is opened as my own profile by passing MAIN_USER as the login type, and each
 * change goes through edit and save. edit taps a profile row, checks which screen it started and
 * builds that screen from the same intent; save types a value, taps submit and waits for the
 * editor to finish. Finishing is the sign the change went through, after which the still-running
 * profile screen, the cached current user and the record Users.register returns are all compared.
 * The empty-input test taps submit directly so the editor's message is read while the editor stays
 * open.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import bean.UserProfile;

import com.touchyo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Toasts;
import testsupport.Users;
import testsupport.Wait;

import type.MessageType;

/**
 * The own profile as the side menu's header opens it: each edit screen saves on the server,
 * re-reads the profile and the profile screen shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnProfileTest {

    private UserInfoActivity openProfile(String phone) throws Exception {
        Users.signIn(phone);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
                .putExtra(MessageType.LOGIN_TYPE, MessageType.MAIN_USER);
        // The login-type extra is what makes the screen treat the profile as the signed-in user's
        // own.
        return Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
    }

    /** Taps the profile row and opens the edit screen it starts. */
    private <T extends Activity> T edit(UserInfoActivity profile, int row, Class<T> screen) {
        profile.findViewById(row).performClick();
        // The started intent is removed from the queue here, so each later edit reads only its own
        // intent.
        Intent started = shadowOf(profile).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void save(Activity editor, int input, String value) throws Exception {
        ((EditText) editor.findViewById(input)).setText(value);
        editor.findViewById(R.id.textView_main_submit).performClick();
        // Finishing the editor is the only signal waited for; the profile's values are read
        // afterwards.
        Wait.until("the edit to be saved", editor::isFinishing);
    }

    @Test
    public void nicknameAndSignatureAreSavedRereadAndShown() throws Exception {
        UserInfoActivity profile = openProfile("13600000001");
        assertEquals("13600000001", text(profile, R.id.textView_UserInfoActivity_phone_view_show));

        UserEditActivity nickname = edit(profile, R.id.textView_UserInfoActivity_Nickname_view_show, UserEditActivity.class);
        // The nickname editor opens filled with the current name, which for this new user is the
        // phone number.
        assertEquals("13600000001", text(nickname, R.id.editText_UserEditActivity_Input_show));
        save(nickname, R.id.editText_UserEditActivity_Input_show, "Ann");
        SignatureActiviy signature = edit(profile, R.id.textView_UserInfoActivity_Personalitysignature_view_show, SignatureActiviy.class);
        save(signature, R.id.editText_SignatureActiviy_Input_show, "Out sailing");

        // The profile screen shows both new values without being reopened.
        assertEquals("Ann", text(profile, R.id.textView_UserInfoActivity_Nickname_view_show));
        assertEquals("Out sailing", text(profile, R.id.textView_UserInfoActivity_Personalitysignature_view_show));
        UserProfile cached = new UserProfile().currentUser();
        assertEquals("Ann", cached.nickName);
        // The signature is kept in the cached profile's title field.
        assertEquals("Out sailing", cached.profile.title);
        // The server record has the new nickname too, not only the cache.
        assertEquals("Ann", Users.register("13600000001").nickName);
    }

    @Test
    public void emptyNicknameOrSignatureGivesTheScreensMessage() throws Exception {
        UserInfoActivity profile = openProfile("13600000002");
        UserEditActivity nickname = edit(profile, R.id.textView_UserInfoActivity_Nickname_view_show, UserEditActivity.class);
        ((EditText) nickname.findViewById(R.id.editText_UserEditActivity_Input_show)).setText("  ");
        nickname.findViewById(R.id.textView_main_submit).performClick();
        assertEquals(nickname.getString(R.string.name_no_null), Toasts.latest());
        assertFalse(nickname.isFinishing());

        SignatureActiviy signature = edit(profile, R.id.textView_UserInfoActivity_Personalitysignature_view_show, SignatureActiviy.class);
        ((EditText) signature.findViewById(R.id.editText_SignatureActiviy_Input_show)).setText("");
        signature.findViewById(R.id.textView_main_submit).performClick();
        assertEquals(signature.getString(R.string.content_no_null), Toasts.latest());
        assertFalse(signature.isFinishing());
    }

    @Test
    public void genderSavedAsChosenAndKeptWhenSavedUntouched() throws Exception {
        UserInfoActivity profile = openProfile("13600000003");
        String male = profile.getString(R.string.label_male);

        ModifiedSexActivity gender = edit(profile, R.id.textView_UserInfoActivity_Gender_view_show, ModifiedSexActivity.class);
        // Male is chosen explicitly the first time.
        gender.findViewById(R.id.relativeLayout_ModifiedSexActivity_lable_male_view_show).performClick();
        gender.findViewById(R.id.textView_main_submit).performClick();
        Wait.until("male to be saved", gender::isFinishing);
        assertEquals(male, text(profile, R.id.textView_UserInfoActivity_Gender_view_show));

        gender = edit(profile, R.id.textView_UserInfoActivity_Gender_view_show, ModifiedSexActivity.class);
        // The second time submit is tapped without any choice, and the gender stays male on screen
        // and on the server, so the editor starts from the saved value.
        gender.findViewById(R.id.textView_main_submit).performClick();
        Wait.until("the gender to be saved", gender::isFinishing);
        assertEquals(male, text(profile, R.id.textView_UserInfoActivity_Gender_view_show));
        assertTrue(Users.register("13600000003").male());
    }
}
