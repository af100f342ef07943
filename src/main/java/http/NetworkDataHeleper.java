package http;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import interfaceaddress.POSTParams;

import org.json.JSONObject;

import state.RequestState;

/**
 * 对网络数据进行处理的对象
 */

public class NetworkDataHeleper {
    private static NetworkDataHeleper networkDataHeleper;
    private NetworkRequester networkRequest;
    private Message message;

    /**
     * One shared helper for the whole app.
     */
    public static synchronized NetworkDataHeleper getInstance() {
        if (networkDataHeleper == null) {
            networkDataHeleper = new NetworkDataHeleper();
        }
        return networkDataHeleper;
    }



    public void open(String url, POSTParams params, final Handler handler) {
        // One requester, made by the first call, serves every call, so its queue's threads are
        // started once; setImageViews and cancelAll reach it too.
        if (networkRequest == null) {
            networkRequest = new NetworkRequester();
        }
        networkRequest.postRequest(url, params, new NetworkRequester.ResponseListener() {
            @Override
            public void onSuccessful(JSONObject response) {
                message = Message.obtain();
                // REQUEST_SUCCESS carries the JSONObject on success; REQUEST_FAILURE carries the failure text as a
                // String.
                message.what = RequestState.REQUEST_SUCCESS;
                message.obj = response;
                handler.sendMessage(message);
            }

            @Override
            public void onFailed(String msg) {
                message = Message.obtain();
                message.what = RequestState.REQUEST_FAILURE;
                message.obj = msg;
                handler.sendMessage(message);
            }
        });
    }



    public void setImageViews(String url, ImageView imageViews, int id) {
        // Does nothing until open() has been called once.
        if (networkRequest == null) {
            return;
        }
        networkRequest.setNetworkImage(url, imageViews, id);
    }

    /**
     * 取消全部的网络请求
     */
    public void cancelAll() {
        if (networkRequest == null) {
            return;
        }
        networkRequest.cancelAll();
    }
}
