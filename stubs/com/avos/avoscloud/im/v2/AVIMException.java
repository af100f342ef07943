// Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), which no registry serves: a small client
// of the replacement server's cloud side (see the README). Only the members the app calls.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;

public class AVIMException extends AVException {

    public AVIMException(String message, Throwable cause) {
        super(message, cause);
    }
}
