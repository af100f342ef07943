// Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), which no registry serves: a small client
// of the replacement server's cloud side (see the README). Only the members the app calls.
package com.avos.avoscloud.im.v2;

import java.util.LinkedHashMap;
import java.util.Map;

/** Hands each received message to every handler registered for a class the message is an instance of. */
public class AVIMMessageManager {

    private static final Map<AVIMTypedMessageHandler<?>, Class<? extends AVIMMessage>> handlers = new LinkedHashMap<>();

    public static synchronized void registerMessageHandler(Class<? extends AVIMMessage> clazz,
            AVIMTypedMessageHandler<?> handler) {
        handlers.put(handler, clazz);
    }

    public static synchronized void unregisterMessageHandler(Class<? extends AVIMMessage> clazz,
            AVIMTypedMessageHandler<?> handler) {
        handlers.remove(handler, clazz);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void dispatch(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
        Map<AVIMTypedMessageHandler<?>, Class<? extends AVIMMessage>> registered;
        synchronized (AVIMMessageManager.class) {
            registered = new LinkedHashMap<>(handlers);
        }
        for (Map.Entry<AVIMTypedMessageHandler<?>, Class<? extends AVIMMessage>> entry : registered.entrySet()) {
            if (entry.getValue().isInstance(message)) {
                ((AVIMTypedMessageHandler) entry.getKey()).onMessage(message, conversation, client);
            }
        }
    }
}
