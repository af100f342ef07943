// Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), which no registry serves: a small client
// of the replacement server's cloud side (see the README). Only the members the app calls.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.CloudHttp;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversations whose fields equal all the given values: c (creator), m (a member), name, and any
 * other key as a conversation attribute.
 */
public class AVIMConversationQuery {

    private final AVIMClient client;
    private final JsonObject where = new JsonObject();

    AVIMConversationQuery(AVIMClient client) {
        this.client = client;
    }

    public AVIMConversationQuery whereEqualTo(String key, Object value) {
        boolean column = key.equals("c") || key.equals("m") || key.equals("name") || key.startsWith("attr.");
        where.add(column ? key : "attr." + key, CloudHttp.GSON.toJsonTree(value));
        return this;
    }

    public void findInBackground(final AVIMConversationQueryCallback callback) {
        JsonObject body = new JsonObject();
        body.add("where", where.deepCopy());
        client.command("/cloud/im/conversation/query", () -> body, (reply, e) -> {
            List<AVIMConversation> found = null;
            if (e == null) {
                found = new ArrayList<>();
                for (JsonElement c : reply.getAsJsonObject().getAsJsonArray("results")) {
                    found.add(client.conversation(c.getAsJsonObject()));
                }
            }
            callback.done(found, e);
        });
    }
}
