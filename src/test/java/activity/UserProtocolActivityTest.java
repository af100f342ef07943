/*
 * Opens the user agreement from a login screen started with code 852 and checks that its web view
 * loaded the agreement page at the test server's origin. It then taps back and checks that the
 * agreement finishes and starts login. The back intent is delivered to the same login controller,
 * after which the country code must read +86.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.touchyo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.TestApplication;

import type.MessageType;

/**
 * The user agreement from the login screen: the replacement server's page, and back to login.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProtocolActivityTest {

    @Test
    public void showsTheServersAgreementAndBackReturnsToLogin() {
        // Launching with a different code, 852, lets the final +86 check tell the state after the
        // return apart from the launch state.
        ActivityController<LogInActivity> login = Robolectric.buildActivity(LogInActivity.class,
                new Intent().putExtra(MessageType.COUNTRAT_CODE, "852")).setup();
        login.get().findViewById(R.id.textView_LoginAcitvity_Userprotocol_view_show).performClick();
        UserProtocolActivity agreement = Robolectric.buildActivity(UserProtocolActivity.class,
                shadowOf(login.get()).getNextStartedActivity()).setup().get();

        // The web view is read as the first child of the agreement's frame layout.
        WebView page = (WebView) ((FrameLayout) agreement.findViewById(R.id.framelayout_UserProtocolActivity)).getChildAt(0);
        assertEquals(TestApplication.server().origin() + "/official/statement/agreementPage.api",
                shadowOf(page).getLastLoadedUrl());

        agreement.findViewById(R.id.textView_head_back_view_show).performClick();
        Intent back = shadowOf(agreement).getNextStartedActivity();
        assertTrue(agreement.isFinishing());
        assertEquals(LogInActivity.class.getName(), back.getComponent().getClassName());
        // newIntent hands the back intent to the existing login activity, and idling the main
        // looper lets the work it posts run before the text is read.
        login.newIntent(back);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+86", ((TextView) login.get().findViewById(R.id.textView_LoginActivity_view_show))
                .getText().toString());
    }
}
