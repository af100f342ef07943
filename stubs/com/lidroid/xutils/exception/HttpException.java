// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the failure that
// HttpUtils hands to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

/**
 * Code is the HTTP status of a refused request, or 0 when no answer came (the cause says why).
 */
public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
