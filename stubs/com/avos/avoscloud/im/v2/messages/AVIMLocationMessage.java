// Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), which no registry serves: a small client
// of the replacement server's cloud side (see the README). Only the members the app calls.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.CloudHttp;
import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.google.gson.JsonObject;

public class AVIMLocationMessage extends AVIMTypedMessage {

    private String text;
    private AVGeoPoint location;

    public AVIMLocationMessage() {
        super(AVIMMessageType.LOCATION_MESSAGE_TYPE);
    }

    public void setText(String text) {
        this.text = text;
    }

    public AVGeoPoint getLocation() {
        return location;
    }

    public void setLocation(AVGeoPoint location) {
        this.location = location;
    }

    @Override
    protected void writeContent(JsonObject json) {
        json.addProperty("text", text);
        JsonObject point = new JsonObject();
        point.addProperty("latitude", location.getLatitude());
        point.addProperty("longitude", location.getLongitude());
        json.add("location", point);
    }

    @Override
    protected void readContent(JsonObject json) {
        text = CloudHttp.string(json, "text");
        JsonObject point = json.getAsJsonObject("location");
        location = new AVGeoPoint(point.get("latitude").getAsDouble(), point.get("longitude").getAsDouble());
    }
}
