// Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), which no registry serves: a small client
// of the replacement server's cloud side (see the README). Only the members the app calls.
package com.avos.avoscloud;

/** A failed cloud call: the server's message, or the I/O error as the cause. */
public class AVException extends Exception {

    public AVException(String message, Throwable cause) {
        super(message, cause);
    }
}
