/*
 * Keys for request parameters, JSON fields and stored values, plus a country file name, two site
 * addresses and a few fixed state strings. Every field is static but not final, so an assignment
 * anywhere changes the key for all later readers.
 */
package type;

public class Parameter {

    public static String OBJ_ID = "objid";

    /**
     * USERID and USER_ID differ only by an underscore, and they are separate keys.
     */
    public static String USERID = "userid";

    public static String USER_ID = "user_id";

    public static String FRIEND_LIST = "friendList";

    public static String PHONE_USER = "phone_user";

    public static String PHONE = "phone";

    public static String CONTACTS_JSON = "contactsJSON";

    public static String EVT_OBJ = "obj";

    public static String LATITUDE = "latitude";

    public static String LONGITUDE = "longitude";

    public static String DISTANCE = "distance";

    public static String COUNTRY_XML = "country.xml";

    public static String COUNTRY = "country";

    public static String COUNTRY_NAME_CODE = "country_code";

    public static String COUNTRY_NAME_NAME = "country_name";

    public static String FROM_USERID = "from_userid";

    public static String TO_USERID = "to_userid";

    public static String MOBILE = "mobile";

    public static String ZONE = "zone";

    public static String CLIENT_ID = "client_id";

    public static String TERMINAL="terminal";

    /**
     * LOGIN_MOBILE repeats the "mobile" of MOBILE, and TYPR and TYPE are both "type", so each pair
     * addresses the same field.
     */
    public static String LOGIN_MOBILE = "mobile";

    public static String LOGIN_CODE = "code";

    public static String USERINFO = "userInfo";

    public static String TYPR = "type";

    public static String ID = "id";

    public static String OBJECTID = "objectid";

    public static String HTTP_URI = "url";

    public static String TOUCHYO_HTTP_ICON="http://www.sample-app.example/img/4_03.png";

    public static String TOUCHYO_HTTP="http://www.sample-app.example";

    public static String GENDER = "gender";

    public static String WIDTH="width";
    public static String HEIGHT="height";
    public static String FILE = "file";
    public static String TYPE="type";
    public static  String NICK_NAME="nick_name";

    /**
     * BADGE_STATE_TRUE, BADGE_STATE_FLASE and ADD_STATE are values rather than keys. They are held
     * as strings, so they are matched with equals.
     */
    public static String BADGE="badge";
    public static String BADGE_STATE_TRUE="true";
    public static String BADGE_STATE_FLASE="false";
    public static String ADD_STATE="1";

    public static String TITLE="title";
    public static String PARAM ="param";
    public static String SETTINGS_DATA = "data";
    public static String SHARE_STATE = "ok";

    public static String SUGGEST_CONTENT="suggestContent";

}
