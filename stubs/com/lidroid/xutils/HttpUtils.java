// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: sends a request with
// HttpURLConnection on a worker thread and reports to the callback on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Calls onStart, then onSuccess with the body text when the status is below 300, or else
     * onFailure with the status (or the I/O error) and the body text.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        // Unlike xUtils, whose send runs requests on a shared thread pool and returns an
        // HttpHandler that can cancel them, each call here starts its own thread, returns nothing,
        // and never calls onLoading with upload or download progress.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        connection.setRequestMethod(method.name());
                        connection.setDoOutput(true);
                        (params == null ? new RequestParams() : params).writeBody(connection);
                        int status = connection.getResponseCode();
                        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                        final String body = in == null ? "" : readText(in);
                        if (status < 300) {
                            deliverSuccess(callBack, body);
                        } else {
                            deliverFailure(callBack, new HttpException(status, connection.getResponseMessage()), body);
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    deliverFailure(callBack, new HttpException(e), e.getMessage());
                }
            }
        }).start();
    }

    private void deliverSuccess(final RequestCallBack<String> callBack, final String body) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<String>(body));
            }
        });
    }

    private void deliverFailure(final RequestCallBack<String> callBack, final HttpException error, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
