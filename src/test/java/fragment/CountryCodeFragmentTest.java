/*
 * Follows the area code from the login screen to the picker and back. Login is opened with code
 * "86", and tapping the code text must start the picker with the request type in COUNTRAT_TYPE.
 * The picker is filtered to one country, and its row is tapped. The picker must then finish and
 * start LogInActivity, which is declared singleTask. The intent is delivered to the existing login
 * screen through newIntent, and the new code is checked there.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.CountryCodeActivity;
import activity.LogInActivity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.touchyo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import type.MessageType;

/**
 * The area code from the login screen: the picker, filtered by part of a name, hands the chosen
 * code back to the one login screen (singleTask), which shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryCodeFragmentTest {

    @Test
    public void partOfANameFindsTheCountryAndItsCodeReturnsToLogin() throws Exception {
        ActivityController<LogInActivity> login = Robolectric.buildActivity(LogInActivity.class,
                new Intent().putExtra(MessageType.COUNTRAT_CODE, "86")).setup();
        login.get().findViewById(R.id.textView_LoginActivity_view_show).performClick();
        Intent toPicker = shadowOf(login.get()).getNextStartedActivity();
        // The picker is built from this very intent, so the type checked here is the one it
        // receives.
        assertEquals(1005, toPicker.getIntExtra(MessageType.COUNTRAT_TYPE, 0));

        CountryCodeActivity picker = Robolectric.buildActivity(CountryCodeActivity.class, toPicker).setup().get();
        ((TextView) picker.findViewById(R.id.editText_CountryCodeFragment_Input_show)).setText("Kon");
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recyclerView_CountryCodeFragment_view_show);
        // Runs posted main-looper work so the list reflects the filter typed above.
        shadowOf(Looper.getMainLooper()).idle();
        // "Kon" matches exactly one country, the one whose code the login screen must end up
        // showing.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();

        Intent back = shadowOf(picker).getNextStartedActivity();
        assertTrue(picker.isFinishing());
        assertEquals(LogInActivity.class.getName(), back.getComponent().getClassName());
        ActivityInfo info = picker.getPackageManager().getActivityInfo(back.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        // Because the launch mode is singleTask, the running login screen takes the intent in
        // onNewIntent rather than a new instance opening, and newIntent drives that path.
        login.newIntent(back);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+852", ((TextView) login.get().findViewById(R.id.textView_LoginActivity_view_show))
                .getText().toString());
    }
}
