/*
 * Stand-in for the cloud services the app uses, part of the replacement server and spoken to by
 * the LeanCloud and Mob SMSSDK stand-ins: IM clients, conversations and messages queued per member
 * and handed out by poll, file upload, installations, pushes queued per installation, SMS codes.
 * Every call is POST /cloud/... with a JSON body (file upload: raw bytes, ?name=) and answers the
 * envelope {"code":0,"message":"","obj":...}; an error is code != 0 with a message.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import server.ReplacementServer.Fail;
import server.ReplacementServer.Req;

final class Cloud {

    private final ReplacementServer server;
    /**
     * Conversations, inboxes, installations, pushes and SMS codes are held only in memory in this
     * stub and are gone once the server stops, unlike the hosted LeanCloud and Mob services, which
     * keep them.
     */
    private final Map<String, JsonObject> conversations = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> inboxes = new HashMap<>();
    private final Map<String, JsonObject> installations = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> pushes = new HashMap<>();
    /** The last SMS code per phone number (Backend.phone form). */
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new SecureRandom();
    private long nextId = 1;

    Cloud(ReplacementServer server) {
        this.server = server;
    }

    JsonElement handle(String path, Req r) {
        JsonObject b = r.json;
        switch (path) {
            case "/cloud/im/open":
                inboxes.computeIfAbsent(need(b, "clientId"), k -> new ArrayList<>());
                JsonObject opened = new JsonObject();
                opened.addProperty("clientId", need(b, "clientId"));
                return opened;
            case "/cloud/im/close":
                // The inbox stays: what is sent meanwhile waits for the next poll.
                need(b, "clientId");
                return new JsonObject();
            case "/cloud/im/conversation/create":
                return create(b);
            case "/cloud/im/conversation/query":
                return query(b.has("where") ? b.getAsJsonObject("where") : new JsonObject());
            case "/cloud/im/conversation/update":
                return update(b);
            case "/cloud/im/conversation/members":
                return members(b);
            case "/cloud/im/message/send":
                return send(b);
            case "/cloud/im/message/poll":
                JsonObject messages = new JsonObject();
                // A client gets its messages here only by polling, which also empties its inbox;
                // the LeanCloud IM service delivers them to a connected client over its own
                // connection instead.
                messages.add("messages", takeAll(inboxes, need(b, "clientId")));
                return messages;
            case "/cloud/files":
                return upload(r);
            case "/cloud/installation/save":
                JsonObject installation = installations.computeIfAbsent(need(b, "installationId"), k -> new JsonObject());
                for (Map.Entry<String, JsonElement> e : b.entrySet()) {
                    installation.add(e.getKey(), e.getValue());
                }
                return new JsonObject();
            case "/cloud/push/poll":
                JsonObject pushed = new JsonObject();
                // Pushes likewise wait in this stub until the installation polls for them, whereas
                // a real push service delivers them to the device.
                pushed.add("pushes", takeAll(pushes, need(b, "installationId")));
                return pushed;
            case "/cloud/sms/requestCode":
                return requestCode(need(b, "zone"), need(b, "phone"));
            default:
                throw new Fail("no such cloud call " + path);
        }
    }

    private static String need(JsonObject b, String key) {
        JsonElement value = b.get(key);
        if (value == null || value.isJsonNull() || value.getAsString().isEmpty()) {
            throw new Fail("missing " + key);
        }
        return value.getAsString();
    }

    private static JsonArray takeAll(Map<String, List<JsonObject>> queues, String key) {
        JsonArray all = new JsonArray();
        List<JsonObject> queue = queues.get(key);
        if (queue != null) {
            queue.forEach(all::add);
            queue.clear();
        }
        return all;
    }

    private String newId() {
        // Ids in this stub are a counter written as 24 hex digits, so they are sequential and
        // start again at 1 each time the server runs.
        return String.format("%024x", nextId++);
    }

    private JsonObject conversation(String id) {
        JsonObject conversation = conversations.get(id);
        if (conversation == null) {
            throw new Fail("no such conversation " + id);
        }
        return conversation;
    }

    private JsonObject create(JsonObject b) {
        String creator = need(b, "creator");
        JsonArray members = b.has("members") ? b.getAsJsonArray("members").deepCopy() : new JsonArray();
        if (!contains(members, creator)) {
            members.add(creator);
        }
        JsonObject conversation = new JsonObject();
        conversation.addProperty("id", newId());
        conversation.addProperty("c", creator);
        conversation.add("m", members);
        conversation.add("name", b.has("name") ? b.get("name") : JsonNull.INSTANCE);
        conversation.add("attr", b.has("attr") && b.get("attr").isJsonObject() ? b.getAsJsonObject("attr").deepCopy()
                : new JsonObject());
        conversations.put(conversation.get("id").getAsString(), conversation);
        return conversation.deepCopy();
    }

    private static boolean contains(JsonArray members, String clientId) {
        for (JsonElement m : members) {
            if (m.getAsString().equals(clientId)) {
                return true;
            }
        }
        return false;
    }

    /** Keys: c, name (equal), m (members contain), attr.<k> (attribute equal); values compared as JSON. */
    private JsonObject query(JsonObject where) {
        JsonArray results = new JsonArray();
        for (JsonObject conversation : conversations.values()) {
            boolean match = true;
            for (Map.Entry<String, JsonElement> w : where.entrySet()) {
                String key = w.getKey();
                if (key.equals("m")) {
                    match &= w.getValue().isJsonPrimitive() && contains(conversation.getAsJsonArray("m"),
                            w.getValue().getAsString());
                } else {
                    JsonElement have = key.startsWith("attr.")
                            ? conversation.getAsJsonObject("attr").get(key.substring(5)) : conversation.get(key);
                    match &= w.getValue().equals(have == null ? JsonNull.INSTANCE : have);
                }
            }
            if (match) {
                results.add(conversation.deepCopy());
            }
        }
        JsonObject obj = new JsonObject();
        obj.add("results", results);
        return obj;
    }

    private JsonObject update(JsonObject b) {
        JsonObject conversation = conversation(need(b, "id"));
        if (b.has("name")) {
            conversation.add("name", b.get("name"));
        }
        if (b.has("attr") && b.get("attr").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : b.getAsJsonObject("attr").entrySet()) {
                conversation.getAsJsonObject("attr").add(e.getKey(), e.getValue());
            }
        }
        return conversation.deepCopy();
    }

    private JsonObject members(JsonObject b) {
        JsonObject conversation = conversation(need(b, "id"));
        JsonArray members = conversation.getAsJsonArray("m");
        if (b.has("add")) {
            for (JsonElement m : b.getAsJsonArray("add")) {
                if (!contains(members, m.getAsString())) {
                    members.add(m.getAsString());
                }
            }
        }
        if (b.has("remove")) {
            for (JsonElement m : b.getAsJsonArray("remove")) {
                for (int i = members.size() - 1; i >= 0; i--) {
                    if (members.get(i).getAsString().equals(m.getAsString())) {
                        members.remove(i);
                    }
                }
            }
        }
        return conversation.deepCopy();
    }

    /** Stores the message in every other member's inbox, with the conversation as it is now. */
    private JsonObject send(JsonObject b) {
        JsonObject conversation = conversation(need(b, "conversationId"));
        String from = need(b, "from");
        if (!contains(conversation.getAsJsonArray("m"), from)) {
            throw new Fail(from + " is not a member of " + conversation.get("id").getAsString());
        }
        if (!b.has("message") || !b.get("message").isJsonObject()) {
            throw new Fail("missing message");
        }
        JsonObject sent = new JsonObject();
        sent.addProperty("id", newId());
        sent.addProperty("timestamp", System.currentTimeMillis());
        for (JsonElement m : conversation.getAsJsonArray("m")) {
            if (!m.getAsString().equals(from)) {
                JsonObject item = sent.deepCopy();
                item.add("conversation", conversation.deepCopy());
                item.addProperty("from", from);
                item.add("message", b.get("message").deepCopy());
                inboxes.computeIfAbsent(m.getAsString(), k -> new ArrayList<>()).add(item);
            }
        }
        return sent;
    }

    private JsonObject upload(Req r) {
        String name = r.params.get("name") == null ? "file" : r.params.get("name");
        JsonObject file = new JsonObject();
        file.addProperty("url", "http://" + (r.host != null ? r.host : server.origin().substring(7)) + "/files/"
                + server.store(r.body, name));
        file.addProperty("name", name);
        file.addProperty("size", r.body.length);
        return file;
    }

    /** Queues a push for every installation whose touchYoId is this user id. */
    void pushToUser(String userId, JsonObject data) {
        for (Map.Entry<String, JsonObject> e : installations.entrySet()) {
            JsonElement touchYoId = e.getValue().get("touchYoId");
            if (touchYoId != null && touchYoId.isJsonPrimitive() && touchYoId.getAsString().equals(userId)) {
                JsonObject push = new JsonObject();
                push.add("channel", JsonNull.INSTANCE);
                push.add("data", data.deepCopy());
                pushes.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(push);
            }
        }
    }

    /** A new random 4-digit code for the phone, printed on the console; USER_LOGIN checks it. */
    private JsonObject requestCode(String zone, String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(Backend.phone(phone), code);
        server.backend.codeRequested(Backend.phone(phone));
        // In this stub the code is only printed on the server console; Mob's SMS service sends it
        // to the phone as a text message.
        System.out.println("SMS code for +" + zone + " " + phone + ": " + code);
        return new JsonObject();
    }

    String code(String phone) {
        return codes.get(Backend.phone(phone));
    }
}
