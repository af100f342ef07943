/*
 * Posts form parameters to a URI with the xUtils HttpUtils client and reports the start, success
 * and failure to a Handler as message codes.
 */
package http;

import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import state.DownloadState;

/**
 * 把信息提交到服务器
 */
public class SubmitRequester {
    /**
     * Shared by every request on this instance and replaced on each success. It goes to the
     * Handler straight away, so the field is never read afterwards.
     */
    private Message message;
    /**
     * One HttpUtils per instance, reused for every submit.
     */
    private HttpUtils httpUtils=new HttpUtils();
    public void submitNetworkResponse(RequestParams params, String uri, final Handler handler){
        httpUtils.send(HttpRequest.HttpMethod.POST, uri, params, new RequestCallBack() {
            @Override
            public void onStart() {
                // Here START_HTTP means the request has started, COMPLETE_HTTP success with the result as a
                // String, and COMPLETE_ERRE failure with no details. These codes differ from the ones
                // NetworkDataHeleper uses.
                handler.sendEmptyMessage(DownloadState.START_HTTP);
            }

            // Progress is ignored; no message is sent for it.
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                message= Message.obtain();
                message.what=DownloadState.COMPLETE_HTTP;
                // The result is turned into its String form, so the Handler always receives text.
                message.obj=responseInfo.result.toString();
            handler.sendMessage( message);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The exception and its text are dropped.
                handler.sendEmptyMessage(DownloadState.COMPLETE_ERRE);
            }
        });

    }
}
