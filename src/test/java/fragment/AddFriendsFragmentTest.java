/*
 * Exercises the add-friends screen under Robolectric against the test server that the testsupport
 * helpers drive. Each test registers users and seeds the device phone book, then opens the screen
 * with area code "86". Before any assertion, `contacts` waits until both the server and the
 * adapter hold the expected rows. A row's state is read from the resource id behind its status
 * icon. The offline test switches the shadow connectivity off to check the cached list and the
 * retry panel, then back on to check that retry reloads.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.AddFriendsActivity;
import activity.ContactPersonInvitationActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import bean.UserProfile;

import com.touchyo.R;

import interfaceaddress.InterfaceAddress.Api;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import testsupport.Friends;
import testsupport.Users;
import testsupport.Wait;

import utils.CacheManager;

/**
 * The add-friends screen as the side menu opens it: the phone book goes up, the contacts come back
 * with their status, and each row acts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFriendsFragmentTest {

    /**
     * Builds the screen through setup (create, start, resume) with the "code" extra the screen
     * reads as its area code.
     */
    private static Activity open() {
        return Robolectric.buildActivity(AddFriendsActivity.class,
                new Intent().putExtra("code", "86")).setup().get();
    }

    /** The contact rows on show once the fetch started 100 ms after opening has come back. */
    private static RecyclerView contacts(Activity screen, long me, int rows) throws Exception {
        // The server is checked first, so the screen's fetch cannot come back with only part of
        // the seeded phone book.
        Wait.until("the phone book on the server", () -> Friends.call(Api.Contact_Person_Invitation,
                "user_id", me).getJSONArray("obj").length() == rows);
        // Advances the main looper clock by 100 ms so the fetch posted with that delay actually
        // runs; without it the adapter stays empty and the next wait times out.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView_AddFriendsFragment_FriendsList_view_show);
        // The adapter holds two rows besides the contacts, the invite rows that the second test
        // clicks as children 0 and 1; four contacts give six items.
        Wait.until("the contacts", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows + 2);
        return list;
    }

    /**
     * Compares by resource id because the shadow records which drawable resource the ImageView was
     * created from; the drawables themselves are not compared.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.imageView_item_AddFriendsFragment_AddAll_view_show))
                .getDrawable()).getCreatedFromResId();
    }

    /**
     * The click listener sits on the title's grandparent, so clicking the text view itself would
     * do nothing.
     */
    private static void tap(View row) {
        ((View) row.findViewById(R.id.textView_item_AddFriendsFragment_Title_view_show).getParent().getParent())
                .performClick();
    }

    @Test
    public void thePhoneBookComesBackWithStatusesAndEachRowActsOnIt() throws Exception {
        // Ann and Bob are registered, and the third number is Dan's entry; Cid's number is never
        // registered.
        long ann = Users.register("13500001001").userId;
        long bob = Users.register("13500001002").userId;
        Users.register("13500001003");
        UserProfile me = Users.signIn("13500001000");
        // Bob already follows me, so his row should offer to accept rather than to add.
        Friends.call(Api.FRIENDS_FOLLOW, "from_userid", bob, "to_userid", me.userId);
        // Ann's number has spaces and Bob's carries "+86", so the rows show that formatted numbers
        // still match registered users.
        Friends.phoneBook(new String[]{"135 0000 1001", "Ann"}, new String[]{"+86 13500001002", "Bob"},
                new String[]{"13500001009", "Cid"}, new String[]{"13500001003", "Dan"});

        Activity screen = open();
        RecyclerView list = contacts(screen, me.userId, 4);

        // Ann is registered with no link to me (addable), Bob awaits my reply (to add), and Cid is
        // not registered (unreg).
        assertEquals(R.mipmap.friend_state_addable, icon(Friends.row(list, "Ann")));
        assertEquals(R.mipmap.friend_state_to_add, icon(Friends.row(list, "Bob")));
        assertEquals(R.mipmap.friend_state_unreg, icon(Friends.row(list, "Cid")));

        tap(Friends.row(list, "Ann"));
        Wait.until("the follow", () -> icon(Friends.row(list, "Ann")) == R.mipmap.friend_state_adding);
        // After the follow, the server holds status "2" for Ann and me.
        assertEquals("2", Friends.status(ann, "13500001000"));

        tap(Friends.row(list, "Bob"));
        Wait.until("the accept", () -> icon(Friends.row(list, "Bob")) == R.mipmap.icon_added);
        // Accepting Bob's follow moves the pair to status "3".
        assertEquals("3", Friends.status(bob, "13500001000"));

        // An unregistered contact's row starts an SMS to that number, with the invite text as its
        // body, instead of calling the server.
        tap(Friends.row(list, "Cid"));
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13500001009", sms.getDataString());
        assertEquals(screen.getString(R.string.invite_friend), sms.getStringExtra("sms_body"));

        // Dan's row has its own remove control; once tapped, the row leaves the list and the
        // server's contacts no longer hold the number.
        Friends.row(list, "Dan").findViewById(R.id.textView_AddFriendsAdapter_view_show).performClick();
        Wait.until("the row to go", () -> Friends.row(list, "Dan") == null);
        JSONArray rows = Friends.call(Api.FETCH_CONTACTS, "user_id", me.userId).getJSONArray("obj");
        assertFalse(rows.toString().contains("13500001003"));
    }

    /**
     * Child 1 shares through a chooser that wraps a send intent carrying the invite text and the
     * app URL. Child 0 starts the full phone-book screen, which is then built from that intent so
     * its rows can be checked.
     */
    @Test
    public void theInviteRowsOpenTheWholePhoneBookAndTheWeChatShare() throws Exception {
        Users.register("13500002001");
        UserProfile me = Users.signIn("13500002000");
        Friends.phoneBook(new String[]{"13500002001", "Ann"}, new String[]{"13500002009", "Cid"});
        Activity screen = open();
        RecyclerView list = contacts(screen, me.userId, 2);

        list.getChildAt(1).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(screen.getString(R.string.invite_friend)) && text.contains(screen.getString(R.string.url)));

        list.getChildAt(0).performClick();
        Activity book = Robolectric.buildActivity(ContactPersonInvitationActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        RecyclerView all = (RecyclerView) book.findViewById(R.id.recyclerView_constant_invitation_fragment);
        // Two children means both seeded contacts are shown, with no invite rows on this screen.
        Wait.until("the phone book", () -> all.getChildCount() == 2);
        assertEquals(R.mipmap.friend_state_addable, icon(Friends.row(all, "Ann")));
        assertEquals(R.mipmap.friend_state_unreg, icon(Friends.row(all, "Cid")));
    }

    /**
     * The first open, while online, fills the contacts cache. Offline, a second open must show Cid
     * from that cache. A third open with the cache overwritten must show the retry panel.
     */
    @Test
    public void offlineTheCachedListShowsOrTheRetryPanel() throws Exception {
        UserProfile me = Users.signIn("13500003000");
        Friends.phoneBook(new String[]{"13500003009", "Cid"});
        contacts(open(), me.userId, 1);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before the retry.
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network info, the app sees the device as offline.
        shadowOf(network).setActiveNetworkInfo(null);

        RecyclerView cached = (RecyclerView) open().findViewById(R.id.recyclerView_AddFriendsFragment_FriendsList_view_show);
        Wait.until("the cached list", () -> Friends.row(cached, "Cid") != null);

        // With the cached contacts overwritten and the device still offline, the next screen has
        // no list to show and shows the retry panel instead.
        CacheManager.getInstance().cacheData(CacheManager.Type.CONTACTS, "");
        Activity screen = open();
        View retry = screen.findViewById(R.id.frameLayout_Netwrok_view_show);
        assertEquals(View.VISIBLE, retry.getVisibility());

        shadowOf(network).setActiveNetworkInfo(online);
        retry.performClick();
        // Reuses `contacts` to wait for the reload that the retry tap starts, before checking the
        // panel has gone.
        contacts(screen, me.userId, 1);
        assertEquals(View.GONE, retry.getVisibility());
    }
}
