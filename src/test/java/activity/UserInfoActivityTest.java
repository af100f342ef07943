/*
 * Checks the profile screen a newly signed-in user sees. Built with the login marker extra, it
 * must show the user's phone number and a visible Complete control. Tapping that control finishes
 * the screen and starts the main screen with the message-list flag false.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import bean.UserProfile;

import com.touchyo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Users;
import testsupport.Wait;

import type.MessageType;

/**
 * The first profile after a new user's login: the profile shows, and Complete enters the app.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @Test
    public void completeOpensTheMainScreen() throws Exception {
        UserProfile user = Users.signIn("13700000011");
        // The activity is started as it would be after login, with LOGIN_TYPE set to LOGIN.
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra(MessageType.LOGIN_TYPE, MessageType.LOGIN)).setup().get();
        assertEquals(user.phone.mobile, ((TextView) info.findViewById(R.id.textView_UserInfoActivity_phone_view_show))
                .getText().toString());
        TextView complete = (TextView) info.findViewById(R.id.textView_UserEdit_Name_view_show);
        assertEquals(View.VISIBLE, complete.getVisibility());

        complete.performClick();
        // Waits on finishing because the move to the main screen may happen after the click
        // returns.
        Wait.until("the main screen", info::isFinishing);

        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default of true makes this fail if the extra is absent, so the flag must be both
        // present and false.
        assertFalse("the friend list, not the message box", next.getBooleanExtra(MessageType.MESSAGE_LIST, true));
    }
}
