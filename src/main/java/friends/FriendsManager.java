/*
 * Looks up a user profile by its numeric id through an implementation.
 */
package friends;

import bean.UserProfile;

public interface FriendsManager {
    UserProfile getFriend(long id);
}
