package bean;

/**
 * The user id and time of a user's last message, as utils.MessageTime reads them from XML.
 */
public class Messagetime {
    private String userId;
    private String messageTime;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }
}
