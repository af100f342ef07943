/*
 * Registers two users; the first follows the second and the second accepts. After an unfollow,
 * checks that the server undid it on both sides: each search status is back to "1", neither user
 * is in the other's friend list, and the badge has gone from 1 back to 0.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import interfaceaddress.InterfaceAddress.Api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Friends;
import testsupport.Users;

/**
 * What the screens' tests leave to the server alone, through the app's request classes: a pending
 * request raises the badge, and an unfollow ends a friendship for both users.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplacementServerTest {

    /**
     * Searches the friend list's JSON text; the trailing comma stops user 42 from matching an
     * entry for 420.
     */
    private static boolean friends(long user, long other) throws Exception {
        return Friends.call(Api.FRIENDS_LIST, "user_id", user).getJSONArray("friendList").toString()
                .contains("\"user_id\":" + other + ",");
    }

    @Test
    public void anUnfollowEndsTheFriendshipForBothUsers() throws Exception {
        long a = Users.register("13500008001").userId;
        long b = Users.register("13500008002").userId;
        Friends.call(Api.FRIENDS_FOLLOW, "from_userid", a, "to_userid", b);
        // The pending follow alone raises b's badge to 1.
        assertEquals("1", Friends.call(Api.QUERY_BADGE, "userid", b).getString("badge"));
        Friends.call(Api.FRIENDS_EACH, "from_userid", b, "to_userid", a);
        assertTrue(friends(b, a));

        Friends.call(Api.FRIENDS_CANCEL, "from_userid", a, "to_userid", b);
        assertEquals("1", Friends.status(a, "13500008002"));
        assertEquals("1", Friends.status(b, "13500008001"));
        assertFalse(friends(a, b) || friends(b, a));
        assertEquals("0", Friends.call(Api.QUERY_BADGE, "userid", b).getString("badge"));
    }
}
