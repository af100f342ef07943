/*
 * Tests search by phone number on the add-friends screen under an area code picked in the country
 * picker. The first test picks Hong Kong, reopens the screen from the picker's result and checks
 * "+852". It then searches three numbers: one to follow, one to accept and one unregistered, which
 * invites by SMS. The second test checks that input rejected before any search leaves a toast and
 * starts no activity.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import activity.AddFriendsActivity;
import activity.CountryCodeActivity;
import activity.FriendsSearch;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import bean.UserProfile;

import com.touchyo.R;

import interfaceaddress.InterfaceAddress.Api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.Friends;
import testsupport.Users;
import testsupport.Wait;

/**
 * Search by phone number from the add-friends screen, under the area code chosen there.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsSearchFragmentTest {

    /**
     * Runs setup on each intent so the screen reads the area code it carries.
     */
    private static Activity addFriends(Intent intent) {
        return Robolectric.buildActivity(AddFriendsActivity.class, intent).setup().get();
    }

    /** Types the number and taps the search row; returns the screen it opened, or null. */
    private static Activity search(Activity addFriends, String number) {
        ((EditText) addFriends.findViewById(R.id.editText_FriendsSearchFragment_Input_show)).setText(number);
        // The search row starts the result screen only for input it accepts.
        addFriends.findViewById(R.id.textView_FriendsSearchFragment_view_show).performClick();
        Intent next = shadowOf(addFriends).getNextStartedActivity();
        // A null intent means the screen refused the input, so there is no result screen to build.
        return next == null ? null : Robolectric.buildActivity(FriendsSearch.class, next).setup().get();
    }

    /** The one row found, once the search reply is in. */
    private static View found(Activity result, String name) throws Exception {
        RecyclerView list = (RecyclerView) result.findViewById(R.id.recyclerView_FriendsSearchFragment_FriendsList_view_show);
        // Rows are matched by the number shown, since the users found have no other name here.
        Wait.until("the user found", () -> Friends.row(list, name) != null);
        return Friends.row(list, name);
    }

    /**
     * Reads the resource id of the status drawable, as the add-friends test does, but from the
     * search adapter's own image view.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.imageView_item_FriendsSearchAdapter_AddAll_view_show))
                .getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aNumberUnderTheChosenAreaCodeFindsTheUserAndTheRowActsOnIt() throws Exception {
        Users.register("13500004001");
        long bob = Users.register("13500004002").userId;
        UserProfile me = Users.signIn("13500004000");
        // Bob follows me first, so his search row must offer an accept that makes the pair status
        // "3".
        Friends.call(Api.FRIENDS_FOLLOW, "from_userid", bob, "to_userid", me.userId);
        Activity first = addFriends(new Intent().putExtra("code", "86"));
        first.findViewById(R.id.textView_FriendsSearchFragment_countray_view_show).performClick();
        Activity picker = Robolectric.buildActivity(CountryCodeActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        Friends.row((RecyclerView) picker.findViewById(R.id.recyclerView_CountryCodeFragment_view_show), "Hong Kong")
                .performClick();
        // The picker's result reopens the add-friends screen, and the area code shown there must
        // be the one picked.
        Activity screen = addFriends(shadowOf(picker).getNextStartedActivity());
        assertEquals("+852", ((TextView) screen.findViewById(R.id.textView_FriendsSearchFragment_countray_view_show))
                .getText().toString());

        View ann = found(search(screen, "13500004001"), "13500004001");
        assertEquals(R.mipmap.friend_state_addable, icon(ann));
        ann.performClick();
        Wait.until("the follow", () -> icon(ann) == R.mipmap.friend_state_adding);
        // Toasts use a custom layout, so the text comes from its content view rather than the
        // toast's own text.
        assertEquals(screen.getString(R.string.add_friends_ok), ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.textView_MyToast_content_view)).getText().toString());

        View bobRow = found(search(screen, "13500004002"), "13500004002");
        bobRow.performClick();
        Wait.until("the accept", () -> icon(bobRow) == R.mipmap.icon_added);
        assertEquals("3", Friends.status(bob, "13500004000"));

        // A number with no account still shows a row; tapping it opens an SMS to that number from
        // the result screen.
        Activity result = search(screen, "13500004009");
        found(result, "13500004009").performClick();
        Intent sms = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13500004009", sms.getDataString());
    }

    @Test
    public void anEmptyOrMalformedNumberGivesTheScreensMessage() throws Exception {
        Users.signIn("13500004100");
        Activity screen = addFriends(new Intent().putExtra("code", "86"));

        // A single space counts as empty: no screen opens, and the empty-number message shows.
        assertNull(search(screen, " "));
        assertEquals(screen.getString(R.string.phonerCantbEmpty), toast());
        // Ten digits are refused as malformed, before any search starts.
        assertNull(search(screen, "1350000410"));
        assertEquals(screen.getString(R.string.phonenumberisnotcorrect), toast());
    }

    /**
     * Reads the latest custom toast's text, as the first test does.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView_MyToast_content_view))
                .getText().toString();
    }
}
