/*
 * Callback that receives the UserProfile chosen from a selection.
 */
package interfacehandler;

import bean.UserProfile;

public interface FriendSelector {
    void onSelected(UserProfile userProfile);
}
