// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a successful answer as
// HttpUtils hands it to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    /** The response body (HttpUtils gives it as text). */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
