// Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), which no registry serves: a small client
// of the replacement server's cloud side (see the README). Only the members the app calls.
package com.avos.avoscloud.im.v2;

/** Registered with AVIMMessageManager; called on the main thread for each message received. */
public class AVIMTypedMessageHandler<T extends AVIMTypedMessage> {

    public void onMessage(T message, AVIMConversation conversation, AVIMClient client) {
    }

    /** Receipts are not part of the replacement server's protocol, so this is never called. */
    public void onMessageReceipt(T message, AVIMConversation conversation, AVIMClient client) {
    }
}
