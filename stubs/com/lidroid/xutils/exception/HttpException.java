// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the failure that
// HttpUtils hands to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

/**
 * Either the server refused the request (its HTTP status and reason make the message), or no
 * answer came (the cause says why).
 */
public class HttpException extends Exception {

    public HttpException(int status, String reason) {
        super("HTTP " + status + (reason == null ? "" : " " + reason));
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
