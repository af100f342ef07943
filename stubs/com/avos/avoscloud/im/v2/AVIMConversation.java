// Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), which no registry serves: a small client
// of the replacement server's cloud side (see the README). Only the members the app calls.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.CloudHttp;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A conversation as the server last described it, seen by the client that found or made it. */
public class AVIMConversation {

    private final AVIMClient client;
    private final String conversationId;
    private List<String> members = Collections.emptyList();
    private JsonElement name;
    private JsonElement attr;

    AVIMConversation(AVIMClient client, String conversationId) {
        this.client = client;
        this.conversationId = conversationId;
    }

    void update(JsonObject json) {
        members = CloudHttp.GSON.fromJson(json.get("m"), new TypeToken<List<String>>() { }.getType());
        name = json.get("name");
        attr = json.get("attr");
    }

    public List<String> getMembers() {
        return new ArrayList<>(members);
    }

    /** Sets the message's status to sent, or failed, before the callback. Image and audio files are uploaded first. */
    public void sendMessage(final AVIMTypedMessage message, final AVIMConversationCallback callback) {
        client.command("/cloud/im/message/send", () -> {
            JsonObject body = new JsonObject();
            body.addProperty("conversationId", conversationId);
            body.addProperty("from", client.getClientId());
            body.add("message", message.toJson());
            return body;
        }, (reply, e) -> {
            if (e == null) {
                message.from = client.getClientId();
                message.timestamp = reply.getAsJsonObject().get("timestamp").getAsLong();
                message.status = AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent;
            } else {
                message.status = AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed;
            }
            callback.done(e);
        });
    }

    /** Stores this conversation's name and attributes on the server. */
    public void updateInfoInBackground(AVIMConversationCallback callback) {
        JsonObject body = body();
        body.add("name", name);
        body.add("attr", attr);
        change("/cloud/im/conversation/update", body, callback);
    }

    public void kickMembers(List<String> clientIds, AVIMConversationCallback callback) {
        JsonObject body = body();
        body.add("remove", CloudHttp.GSON.toJsonTree(clientIds));
        change("/cloud/im/conversation/members", body, callback);
    }

    public void addMembers(List<String> clientIds, AVIMConversationCallback callback) {
        JsonObject body = body();
        body.add("add", CloudHttp.GSON.toJsonTree(clientIds));
        change("/cloud/im/conversation/members", body, callback);
    }

    public void join(AVIMConversationCallback callback) {
        addMembers(Collections.singletonList(client.getClientId()), callback);
    }

    private JsonObject body() {
        JsonObject body = new JsonObject();
        body.addProperty("id", conversationId);
        return body;
    }

    private void change(String path, JsonObject body, final AVIMConversationCallback callback) {
        client.command(path, () -> body, (reply, e) -> {
            if (e == null) {
                update(reply.getAsJsonObject());
            }
            callback.done(e);
        });
    }
}
