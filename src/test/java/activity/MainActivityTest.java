/*
 * Each test seeds server and device state through the testsupport helpers, then launches the real
 * main activity under Robolectric as a signed-in user and checks its views, the intents it starts
 * and what it caches. Friends, follow requests, clipboard links and network state are set up
 * before the launch or the lifecycle step that should read them. Replies and delayed work only
 * take effect once the main looper runs, so the tests idle it for set times or poll with Wait
 * before asserting. Controller calls such as pause, stop, resume and newIntent play the user
 * leaving, coming back or tapping a notification.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bean.MapPosition;
import bean.UserProfile;

import com.touchyo.R;

import fragment.MessageBoxFragment;

import interfaceaddress.InterfaceAddress;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;

import testsupport.Friends;
import testsupport.MainScreen;
import testsupport.TestApplication;
import testsupport.Users;
import testsupport.Wait;

import type.MessageType;
import type.Parameter;

import utils.CacheManager;

/** The main screen: friend list, add-friend badge, side menu, clipboard link, how it is started. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theFriendListComesFromTheServerAndPullingReloadsIt() throws Exception {
        UserProfile me = Users.signIn("13800000101");
        // The friendship exists on the server before launch, so the first load of the list has to
        // contain this friend.
        MainScreen.friendOf(me, "13800000102");
        MainActivity main = MainScreen.launch().get();
        MainScreen.row(main, "13800000102");

        // This friend is added after the list has loaded, so only a reload can bring the row in.
        MainScreen.friendOf(me, "13800000103");
        SwipeRefreshLayout pull = (SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout_MainFragment_Layout_view_show);
        // Putting the view into the refreshing state first means the final assertFalse proves the
        // app's reload switched the spinner off.
        pull.setRefreshing(true);
        // A pull ends in the listener the app set once the spinner's animation has run; Robolectric
        // does not run view animations, so the host calls that listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private in the support library class, so reflection needs access; if the
        // field is renamed, getDeclaredField throws NoSuchFieldException.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();

        MainScreen.row(main, "13800000103");
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void offlineTheCachedListShowsOrTheRetryOverlayLoadsIt() throws Exception {
        UserProfile me = Users.signIn("13800000111");
        MainScreen.friendOf(me, "13800000112");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        // The shadow's default active network is kept so the test can go back online later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the app sees no connection on its first load.
        network.setActiveNetworkInfo(null);
        ActivityController<MainActivity> first = MainScreen.launch();
        View overlay = first.get().findViewById(R.id.relativeLayout_MainFragment_Network_interrupt_view_show);
        // One second of main-looper time lets delayed work show the retry overlay.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Nothing has been loaded yet on this install, so no cached row can appear while offline.
        assertNull(MainScreen.find(first.get(), "13800000112"));

        network.setActiveNetworkInfo(online);
        // Tapping the overlay retries now that the network is back; the progress bar has to be
        // visible while that load runs.
        overlay.performClick();
        assertEquals(View.VISIBLE, first.get().findViewById(R.id.progressBar_MainFragment_Network_view_show).getVisibility());
        MainScreen.row(first.get(), "13800000112");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, overlay.getVisibility());

        // Destroying the first instance makes the next launch a fresh activity, and going offline
        // again means its row can only come from what the online load cached.
        first.pause().stop().destroy();
        network.setActiveNetworkInfo(null);
        MainScreen.row(MainScreen.launch().get(), "13800000112");
    }

    @Test
    public void aPendingRequestSpinsThePromptAndDotsTheMenuUntilTheAddRowIsTapped() throws Exception {
        UserProfile me = Users.signIn("13800000121");
        // The new user follows me, which leaves a request waiting for me before the main screen
        // opens.
        Friends.call(InterfaceAddress.Api.FRIENDS_FOLLOW, Parameter.FROM_USERID, Users.register("13800000122").userId,
                Parameter.TO_USERID, me.userId);
        MainActivity main = MainScreen.launch().get();
        View prompt = main.findViewById(R.id.imageView_MainFragment_Adding_Prompt_View);
        ListView menu = (ListView) main.findViewById(R.id.listView_MenuFragment_title_view_show);
        Wait.until("the add-friend prompt to spin", () -> prompt.getAnimation() != null);
        // Menu position 1 is the add-friends entry, as the menu-order test below shows; its dot
        // marks the pending request.
        assertEquals(View.VISIBLE, menu.getChildAt(1).findViewById(R.id.imageView_MenuFragment_Message_view_show).getVisibility());

        main.findViewById(R.id.liearLayout_item_AddFriendViewHodler_addFriend_view_show).performClick();
        // 300 ms of looper time lets the click's work, including starting the next screen, run
        // before the started intent is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddFriendsActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("86", add.getStringExtra(MessageType.COUNTRAT_CODE));
        // Opening the add-friends screen clears both signals: the prompt loses its animation and
        // the menu dot is hidden.
        assertNull(prompt.getAnimation());
        assertEquals(View.GONE, menu.getChildAt(1).findViewById(R.id.imageView_MenuFragment_Message_view_show).getVisibility());
    }

    @Test
    public void myAvatarOpensTheMenuWithMyNameAndItsFiveEntries() throws Exception {
        Users.signIn("13800000131");
        MainActivity main = MainScreen.launch().get();
        main.findViewById(R.id.imageView_MainFragment_UserHead_view_show).performClick();
        MainScreen.frames(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawerLayout_MainActivity)).isDrawerOpen(GravityCompat.START));

        ListView menu = (ListView) main.findViewById(R.id.listView_MenuFragment_title_view_show);
        // Only a phone number was given at sign-in, and the menu header shows that number.
        assertEquals("13800000131", ((TextView) menu.findViewById(R.id.textView_MenuFragment_title_view_show)).getText().toString());
        // The array order must match the menu's positions 0 to 4, because item i is clicked and
        // compared with screens[i].
        Class<?>[] screens = {UserInfoActivity.class, AddFriendsActivity.class, CityFriendsActivity.class,
                MyCollectionActivity.class, SettingActivity.class};
        Intent[] opened = new Intent[screens.length];
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(menu.getChildAt(i), i, i);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen its own click started.
            opened[i] = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
        }
        // Only the profile entry is checked for the login-type extra, and only the add-friends
        // entry for the country code.
        assertEquals(MessageType.MAIN_USER, opened[0].getStringExtra(MessageType.LOGIN_TYPE));
        assertEquals("86", opened[1].getStringExtra(MessageType.COUNTRAT_CODE));
    }

    @Test
    public void aLinkOnTheClipboardOpensInTheWebView() throws Exception {
        UserProfile me = Users.signIn("13800000141");
        ActivityController<MainActivity> controller = MainScreen.launch();
        ((ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", "http://example.org/page"));
        // The link is put on the clipboard after launch, so a pause and resume is what makes the
        // activity look at the clipboard again.
        controller.pause().resume();

        View banner = controller.get().findViewById(R.id.linearLayout_Popupwindow_Connect_Open_view_show);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        Intent web = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://example.org/page", web.getStringExtra(MessageType.CONTENT_UTL));
        // The sender id travels as a string, so the user's numeric id is turned into text before
        // comparing.
        assertEquals(String.valueOf(me.userId), web.getStringExtra(MessageType.CONTENT_FROMID));
    }

    @Test
    public void startedByANotificationItOpensTheMessageBoxOrTheMap() throws Exception {
        Users.signIn("13800000151");
        TestApplication.hostMessageService();
        // Built from Robolectric's default intent, not through MainScreen.launch; with the message
        // service hosted, the content container must end up holding MessageBoxFragment.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof MessageBoxFragment);

        MapPosition position = new MapPosition();
        position.setLatitude("31.2");
        // newIntent hands the running activity a second intent, as a notification tap would; a
        // MapPosition under the Location key must start MapActivity.
        controller.newIntent(new Intent().putExtra(MessageType.Location, position));
        Intent map = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The position arrives through Serializable extras, so the latitude string has to survive
        // that round trip.
        assertEquals("31.2", ((MapPosition) map.getSerializableExtra(MessageType.Location)).getLatitude());
    }

    @Test
    public void itMarksForegroundAndBackgroundAndSigningOutClosesIt() throws Exception {
        Users.signIn("13800000161");
        ActivityController<MainActivity> controller = MainScreen.launch();
        // The cached ROLLBACK_MONITOR entry reads "false" while the activity is in the foreground
        // and "true" once it has been paused and stopped.
        assertEquals("false", CacheManager.getInstance().getCachedData(CacheManager.Type.ROLLBACK_MONITOR));
        controller.pause().stop();
        assertEquals("true", CacheManager.getInstance().getCachedData(CacheManager.Type.ROLLBACK_MONITOR));

        // The activity returns to the foreground before the broadcast, so it is finished from a
        // running state.
        controller.start().resume();
        controller.get().sendBroadcast(new Intent("0X000000000000000010"));
        // Robolectric delivers the broadcast on the main looper, so the receiver only runs once
        // the looper is idled.
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().isFinishing());
    }
}
