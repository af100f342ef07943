/*
 * Immutable event object that carries one avatar Uri, set at construction.
 */
package interfacehandler;

import android.net.Uri;

public class UserDetailDoneEvent {
    public final Uri avatarUri;

    public UserDetailDoneEvent(Uri avatarUri) {
        this.avatarUri = avatarUri;
    }
}
