// Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), which no registry serves: a small client
// of the replacement server's cloud side (see the README). Only the members the app calls.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.CloudHttp;
import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.google.gson.JsonObject;

public class AVIMTextMessage extends AVIMTypedMessage {

    private String text;

    public AVIMTextMessage() {
        super(AVIMMessageType.TEXT_MESSAGE_TYPE);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    protected void writeContent(JsonObject json) {
        json.addProperty("text", text);
    }

    @Override
    protected void readContent(JsonObject json) {
        text = CloudHttp.string(json, "text");
    }
}
