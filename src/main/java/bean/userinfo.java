/*
 * Extends Collection and redeclares seven of its field names as private fields that shadow the
 * inherited ones.
 */
package bean;

public class userinfo extends Collection{

    private String username;
    private String height;
    private String picid;
    private String tag;
    private String width;
    private String type;
    private String userid;


}
