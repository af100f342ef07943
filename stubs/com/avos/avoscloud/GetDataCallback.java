// Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), which no registry serves: a small client
// of the replacement server's cloud side (see the README). Only the members the app calls.
package com.avos.avoscloud;

/** Called on the main thread with a file's bytes, or with the error and null bytes. */
public abstract class GetDataCallback {

    public abstract void done(byte[] data, AVException e);
}
