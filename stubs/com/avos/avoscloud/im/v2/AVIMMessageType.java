// Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), which no registry serves: a small client
// of the replacement server's cloud side (see the README). Only the members the app calls.
package com.avos.avoscloud.im.v2;

/** The type numbers of the typed messages, as they go on the wire. */
public class AVIMMessageType {

    public static final int TEXT_MESSAGE_TYPE = -1;
    public static final int IMAGE_MESSAGE_TYPE = -2;
    public static final int AUDIO_MESSAGE_TYPE = -3;
    public static final int LOCATION_MESSAGE_TYPE = -5;
}
