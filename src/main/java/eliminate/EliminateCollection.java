/*
 * Sends a delete request for a collection entry of the current user and passes the network result
 * to the caller's Handler as a success or error message. The current user is read once when the
 * object is built. eliminateHelper builds the POST parameters and hands them to the shared network
 * helper together with a Handler that forwards the result.
 */
package eliminate;

import android.os.Handler;
import android.os.Message;

import bean.UserProfile;

import http.NetworkDataHeleper;

import interfaceaddress.InterfaceAddress;
import interfaceaddress.POSTParams;

import state.DownloadState;
import state.RequestState;

import type.Parameter;

public class EliminateCollection {
    UserProfile userProfile = new UserProfile();
    UserProfile user = userProfile.currentUser();

    public void eliminateHelper(boolean isType, String id, final Handler handler) {
        String url;
        POSTParams params;
        // When isType is true, only the user id is sent, under USERID. When it is false, the user
        // id goes under USER_ID and the entry id is added, so id is used only in that case.
        if (isType) {
            url = InterfaceAddress.returnUrl(InterfaceAddress.Api.DELETE_SINGLE);
            params = new POSTParams();
            params.put(Parameter.USERID, user.userId);
        } else {
            url = InterfaceAddress.returnUrl(InterfaceAddress.Api.DELETE_SINGLE);
            params = new POSTParams();
            params.put(Parameter.USER_ID, user.userId);
            params.put(Parameter.ID, id);
        }
        // The no-argument Handler binds to the calling thread's Looper, so this method must be
        // called on a Looper thread.
        NetworkDataHeleper.getInstance().open(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Result REQUEST_SUCCESS maps to ELIMINTAE_COLLECTION_OK and REQUEST_FAILURE maps to
                    // ELIMINTAE_COLLECTION_ERROR on the caller's handler.
                    // Other codes are dropped.
                    case RequestState.REQUEST_SUCCESS:
                        handler.sendEmptyMessage(DownloadState.ELIMINTAE_COLLECTION_OK);
                        break;
                    case RequestState.REQUEST_FAILURE:
                        handler.sendEmptyMessage(DownloadState.ELIMINTAE_COLLECTION_ERROR);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);

            }
        });

    }
}
