/*
 * Fetches one user's info from the GET_INFO address and reports the result to a Handler as a
 * Message.
 */
package http;

import android.os.Handler;
import android.os.Message;

import interfaceaddress.InterfaceAddress;
import interfaceaddress.POSTParams;

import org.json.JSONObject;

import state.DownloadState;

import type.Parameter;

/**
 * 负责网络数据的获取
 */
public class ObtainRequester {
    /**
     * Each ObtainRequester makes its own NetworkRequester, and with it its own Volley queue and
     * image cache.
     */
    private NetworkRequester networkRequester = new NetworkRequester();
    /**
     * Posts the user id to the GET_INFO address. USER_DATA_SUCCESS carries the JSONObject; USER_DATA_ERROR has no
     * payload, so the failure text is dropped.
     */
    public void Preservation(String user, final Handler handler){
        // Resolved on each call from the Api entry; the user id is the only POST parameter.
        String res= InterfaceAddress.returnUrl(InterfaceAddress.Api.GET_INFO);
        POSTParams params=new POSTParams();
        params.put(Parameter.USER_ID, user);
        networkRequester.postRequest(res, params, new NetworkRequester.ResponseListener() {
            @Override
            public void onSuccessful(JSONObject response) {
                Message message= Message.obtain();
                message.what= DownloadState.USER_DATA_SUCCESS;
                message.obj=response;
                // The Handler hands the message to its own looper's thread.
                handler.sendMessage(message);
            }

            @Override
            public void onFailed(String msg) {
                handler.sendEmptyMessage(DownloadState.USER_DATA_ERROR);
            }
        });
    }
}
