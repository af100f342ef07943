// Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), which no registry serves: a small client
// of the replacement server's cloud side (see the README). Only the members the app calls.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.CloudHttp;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * One IM client per client id. Once open, a daemon thread polls the server for the messages sent
 * to it and hands each to AVIMMessageManager on the main thread. Commands run one at a time on the
 * IM thread; their callbacks run on the main thread.
 */
public class AVIMClient {

    private static final Map<String, AVIMClient> clients = new HashMap<>();

    private final String clientId;
    private final Map<String, AVIMConversation> conversations = new HashMap<>();
    /** The polling thread while open; set and cleared on the main thread. */
    private volatile Thread poller;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static synchronized AVIMClient getInstance(String clientId) {
        AVIMClient client = clients.get(clientId);
        if (client == null) {
            client = new AVIMClient(clientId);
            clients.put(clientId, client);
        }
        return client;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Registers the client with the server and starts polling; a client already open calls back
     * without asking the server again.
     */
    public void open(final AVIMClientCallback callback) {
        if (poller != null) {
            CloudHttp.onMain(() -> callback.done(this, null));
            return;
        }
        command("/cloud/im/open", this::body, (reply, e) -> {
            if (e == null && poller == null) {
                poller = CloudHttp.daemon(this::poll);
                poller.start();
            }
            callback.done(this, e);
        });
    }

    public void close(final AVIMClientCallback callback) {
        command("/cloud/im/close", this::body, (reply, e) -> {
            if (e == null) {
                poller = null;
            }
            callback.done(this, e);
        });
    }

    public AVIMConversationQuery getQuery() {
        return new AVIMConversationQuery(this);
    }

    /** A "name" attribute becomes the conversation's name; the others are its attributes. */
    public void createConversation(List<String> members, Map<String, Object> attributes,
            final AVIMConversationCreatedCallback callback) {
        Map<String, Object> attr = new LinkedHashMap<>(attributes);
        Object name = attr.remove("name");
        JsonObject body = new JsonObject();
        body.addProperty("creator", clientId);
        body.add("members", CloudHttp.GSON.toJsonTree(members));
        body.add("name", CloudHttp.GSON.toJsonTree(name));
        body.add("attr", CloudHttp.GSON.toJsonTree(attr));
        command("/cloud/im/conversation/create", () -> body,
                (reply, e) -> callback.done(e == null ? conversation(reply.getAsJsonObject()) : null, e));
    }

    private JsonObject body() {
        JsonObject body = new JsonObject();
        body.addProperty("clientId", clientId);
        return body;
    }

    /** Makes a request body on the IM thread (it may upload files). */
    interface Body {
        JsonObject make() throws AVException;
    }

    /** Posts the body on the IM thread; then, on the main thread, hands on the reply's obj or the error. */
    void command(final String path, final Body body, final BiConsumer<JsonElement, AVIMException> then) {
        CloudHttp.IM.execute(() -> {
            JsonElement reply = null;
            AVIMException error = null;
            try {
                reply = CloudHttp.post(path, body.make());
            } catch (AVException e) {
                error = new AVIMException(e.getMessage(), e);
            }
            final JsonElement obj = reply;
            final AVIMException e = error;
            CloudHttp.onMain(() -> then.accept(obj, e));
        });
    }

    /** The one conversation object for the JSON's id, brought up to date with it; main thread only. */
    AVIMConversation conversation(JsonObject json) {
        String id = json.get("id").getAsString();
        AVIMConversation conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new AVIMConversation(this, id);
            conversations.put(id, conversation);
        }
        conversation.update(json);
        return conversation;
    }

    private void poll() {
        while (poller == Thread.currentThread()) {
            try {
                JsonObject reply = CloudHttp.post("/cloud/im/message/poll", body()).getAsJsonObject();
                for (JsonElement m : reply.getAsJsonArray("messages")) {
                    final JsonObject received = m.getAsJsonObject();
                    CloudHttp.onMain(() -> deliver(received));
                }
            } catch (AVException e) {
                // the server is away: ask again next round
            }
            try {
                Thread.sleep(CloudHttp.POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void deliver(JsonObject received) {
        AVIMTypedMessage message = AVIMTypedMessage.fromJson(received.getAsJsonObject("message"));
        if (message != null) {
            message.from = CloudHttp.string(received, "from");
            message.timestamp = received.get("timestamp").getAsLong();
            AVIMMessageManager.dispatch(message, conversation(received.getAsJsonObject("conversation")), this);
        }
    }
}
