// Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), which no registry serves: a small client
// of the replacement server's cloud side (see the README). Only the members the app calls.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;

/** Called on the main thread; e is null on success. */
public abstract class AVIMConversationCallback {

    public abstract void done(AVIMException e);
}
