/*
 * Bundles who sent a location (name, avatar, sender id), where it is (latitude, longitude) and
 * when it was sent, all as strings, so it can be passed whole as a Serializable extra.
 */
package bean;

import java.io.Serializable;

/**
 * A received location message, handed to MapActivity under MessageType.Location. messageTimer
 * is the message time in milliseconds, as text.
 */
public class MapPosition implements Serializable {
    private String userName;
    private String headPath;
    /**
     * Coordinates are kept as text; a reader that needs numbers must parse them and handle a null
     * or malformed value.
     */
    private String latitude;
    private String longitude;
    /**
     * Milliseconds as text, not a long, so it must be parsed before any time arithmetic.
     */
    private String messageTimer;
    private String fromId;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadPath() {
        return headPath;
    }

    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getMessageTimer() {
        return messageTimer;
    }

    public void setMessageTimer(String messageTimer) {
        this.messageTimer = messageTimer;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }
}
