/*
 * Keys and codes for passing message data: int type codes, string keys for extras or maps, and
 * sender kinds. Most string fields are not final, so an assignment anywhere changes the value for
 * every reader in the process.
 */
package type;

public class MessageType {

    public static final String MESSAGE_LIST = "isType";

    /**
     * The type codes are negative: -1, -2, -3 and -5. No type uses -4.
     */
    public static final int TextMessageType = -1;

    public static final int ImageMessageType = -2;

    public static final int AudioMessageType = -3;

    public static final int LocationMessageType = -5;

    public static String POSITION_KEY = "message_position";

    public static String Type = "messageType";

    public static String Location = "Location";

    public static String URI = "Url";

    public static String Hi = "Hi";

    public static String MESSAGE_TIMER = "messageTimer";

    public static String MESSAGE_NAME = "name";

    public static String HEAD_PATH = "path";

    public static String FROM_TYPE = "fromType";

    /**
     * Some keys are shared. PHOTO_NAME and CONTENT_NAME are both "userName", USER_TYPE and
     * TRANSIENT_TYPE are both "type", and MESSAGE_NAME and SYSTEM_TYPE are both "name". Data
     * stored under one key of a pair is read back under the other.
     */
    public static String PHOTO_NAME = "userName";

    public static String PHOTO_PATH = "photoPath";

    public static String PHOTO_USERID = "userId";

    public static String PHOTO_USERPATH = "userPath";

    public static String CONTENT_UTL = "content_url";

    public static String CONTENT_NAME = "userName";

    public static String CONTENT_PATH = "headPath";

    public static String CONTENT_FROMID = "fromid";

    public static String SOUNDFLAG = "SoundFlag";

    public static String COUNTRAT_CODE = "code";

    public static String COUNTRAT_TYPE = "countarytype";

    /**
     * NOTICE holds the text "true", not a boolean, so checks against it need a string comparison.
     */
    public static String NOTICE = "true";

    public static String REDISTERED = "registered";

    public static String LOGIN_TYPE = "user_type";

    public static String LOGIN = "login";

    public static String FROM_M = "m";

    public static String USER_C="c";

    public static String USER_TYPE = "type";

    public static String TRANSIENT_TYPE = "type";

    public static String USER_NAME = "team02";

    public static String SYSTEM_TYPE = "name";

    public static String SYSTEM_NAME = "team01";

    public static final int USER = 0x00000001;

    public static final int SYSTEM = 0x00000002;

    public static final int CURRENT = 0x00000003;

    public static final String MessageType_Phone_Num = "phone";

    public static String MAIN_USER = "user";

    public static String TOUCHYOID = "touchYoId";


}
