/*
 * Registers a follower, signs in as the followed user and opens MainActivity with MESSAGE_LIST
 * set. The follower then follows through the server, and the test waits for the push to change the
 * cached badge and for the main screen and the menu to show it.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import activity.MainActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.touchyo.R;

import interfaceaddress.InterfaceAddress.Api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Friends;
import testsupport.TestApplication;
import testsupport.Users;
import testsupport.Wait;

import type.MessageType;

import utils.CacheManager;

/**
 * A friend request reaches the followed user's device as a push to its installation (MainActivity
 * names it by touchYoId); the receiver keeps the badge and the main screen and the menu show it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCustomReceiverTest {

    /**
     * Reads CacheManager's ADDFRIENDS_NOTICE entry, which the receiver updates.
     */
    private static String badge() {
        return CacheManager.getInstance().getCachedData(CacheManager.Type.ADDFRIENDS_NOTICE);
    }

    @Test
    public void aFollowIsPushedToTheFollowedUserAndTheBadgesShow() throws Exception {
        long follower = Users.register("13500007001").userId;
        long me = Users.signIn("13500007000").userId;
        TestApplication.hostMessageService();
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MessageType.MESSAGE_LIST, true)).setup().get();
        // At start the cache holds "false", meaning no pending request; the push later turns it to
        // MessageType.NOTICE.
        Wait.until("the badge asked at start", () -> "false".equals(badge()));

        Friends.call(Api.FRIENDS_FOLLOW, "from_userid", follower, "to_userid", me);
        Wait.until("the push", () -> MessageType.NOTICE.equals(badge()));
        View addFriend = main.findViewById(R.id.imageView_MainFragment_Adding_Prompt_View);
        // The add-friend prompt shows the rotation picture and runs an animation.
        assertEquals(R.mipmap.add_friends_picture_rotation, shadowOf(addFriend.getBackground()).getCreatedFromResId());
        assertNotNull(addFriend.getAnimation());
        // The menu's red dot must become visible as well.
        Wait.until("the menu's red dot", () -> main.findViewById(R.id.imageView_MenuFragment_Message_view_show)
                .getVisibility() == View.VISIBLE);
    }
}
