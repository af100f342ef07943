// Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), which no registry serves: a small client
// of the replacement server's cloud side (see the README). Only the members the app calls.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.CloudHttp;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * A message of one of the AVIMMessageType kinds, with attributes. It goes on the wire as the
 * protocol's message JSON: type and attrs here, the rest written and read by each kind.
 */
public abstract class AVIMTypedMessage extends AVIMMessage {

    private final int messageType;
    private Map<String, Object> attrs;

    protected AVIMTypedMessage(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }

    /** Adds this kind's fields; runs on a worker thread, so it may upload a file. */
    protected abstract void writeContent(JsonObject json) throws AVException;

    protected abstract void readContent(JsonObject json);

    JsonObject toJson() throws AVException {
        JsonObject json = new JsonObject();
        json.addProperty("type", messageType);
        json.add("attrs", CloudHttp.GSON.toJsonTree(attrs));
        writeContent(json);
        return json;
    }

    /** The typed message the JSON describes, or null for a kind the app does not know. */
    static AVIMTypedMessage fromJson(JsonObject json) {
        AVIMTypedMessage message;
        switch (json.get("type").getAsInt()) {
            case AVIMMessageType.TEXT_MESSAGE_TYPE:
                message = new AVIMTextMessage();
                break;
            case AVIMMessageType.IMAGE_MESSAGE_TYPE:
                message = new AVIMImageMessage();
                break;
            case AVIMMessageType.AUDIO_MESSAGE_TYPE:
                message = new AVIMAudioMessage();
                break;
            case AVIMMessageType.LOCATION_MESSAGE_TYPE:
                message = new AVIMLocationMessage();
                break;
            default:
                return null;
        }
        JsonElement attrs = json.get("attrs");
        if (attrs != null && attrs.isJsonObject()) {
            message.attrs = CloudHttp.GSON.fromJson(attrs, new TypeToken<Map<String, Object>>() { }.getType());
        }
        message.readContent(json);
        return message;
    }
}
