/*
 * Builds request URLs by joining HOST, an Api path and, optionally, a query string from
 * NetParams.toString(). Both GETParams and POSTParams render that string through
 * StringUtils.encodeJson. Api constants carry only the path, and their toString() returns it,
 * while name() still gives the constant name. The base addresses come from a system property with
 * a built-in fallback. They are read once, when the class loads, so setting the property
 * afterwards has no effect.
 */
package interfaceaddress;

public class InterfaceAddress {
    /**
     * If the system property is set, HOST, SCORE and HELP all start from that same value, since
     * all three read the same key.
     */
    public static final String HOST = System.getProperty("touchyo.server", "http://api.app-server.example");//生产环境
    public static final String SCORE = System.getProperty("touchyo.server", "http://android.myapp.com") + "/myapp/detail.htm?apkName=com.touchyo";

    /**
     * USER derives from HOST, so it follows the same override.
     */
    public static final String USER = HOST + "/official/statement/agreementPage.api";
    public static final String HELP = System.getProperty("touchyo.server", "http://www.app-server.example") + "/img/x.gif";

    public enum Api {

        /**返回某时间后的消息*/
        FETCH_MESSAGE("/message/getMessageWithMillisecond.api"),

        /***取消关注*/
        FRIENDS_CANCEL("/social/cancleFollow.api"),

        /**互相关注时更新用户关注列表*/
        FRIENDS_EACH("/social/reFollow.api"),

        /**关注好友*/
        FRIENDS_FOLLOW("/social/follow.api"),

        /**查询好友列表*/
        FRIENDS_LIST("/api/user/getFriendList.api"),

        /**获取打招呼分组列表*/
        HI_GROUP("/message/getNewestPost.api"),//获取最后一条

        /**招呼功能action*/
        SAY_HI("/message/sendHi.api"),//sendhi

        /**修改用户性别*/
        USER_GENDER("/api/user/modifyUserGender.api"),

        /***修改用户昵称*/
        USER_NICKNAME("/api/user/modifyUserName.api"),

        /**修改用户简介*/
        USER_SUMMARY("/api/user/modifyUserTitle.api"),

        /*查询用户信息*/
        GET_INFO("/api/user/selectUserInfo.api"),

        /*查询系统公告*/
        GET_SYSTEM("/official/statement/query.api"),

        /**修改用户权限*/
        USER_PERMISSIONS("/api/user/modifyUserControlInfo.api"),

        /**获取未读数量-查询角标*/
        QUERY_BADGE("/api/link/queryBadge.api"),

        /**更新用户地理位置*/
        UPDATA_USER_POSITION("/api/user/updateUserLocation.api"),

        /**实现隐秘联系（拉黑）*/
        Hidden_Contact("/api/link/insertuserobj.api"),
        /**发送联系人邀请*/
        Contact_Person_Invitation("/social/queryAllContacts.api"),
        /**根据socialtype-4搜索用户*/
        FETCH_CONTACTS("/social/getFriendsListWithStatus1.api"),
        /**推荐附近朋友*/
        FRIENDS_NEARBY("/social/getFriendsInTheSameCity.api"),


        LOCATION("/message/sendLocation.api"),
        SEND_CONTENT("/message/sendContent.api"),
       SEND_PICTURE("/message/sendPic.api"),
        //上传联系人
        UPLOAD_CONTACTS("/infoUp/upLoadContacts.api"),
        USER_LOGO("/api/upload/uploadUserLogo.api"),


        USER_LOGIN("/api/login/codeConfirm.api"),//登录请求

        //反馈
        FEEDBBACK("/api/link/insertSuggest.api"),//反馈接口

        COLLECTION("/api/link/insertLink.api"),//收藏
        COLLECTION_API("/api/link/selectLink.api"),//查询收藏
        DELETE_SINGLE("/api/link/deleteLink.api"),//删除收藏的单个元素
        DELETE_ALL("/api/link/deleteLink.api"),//删除全部
        ACCURATE_SEARCH("/api/link/selectFriendbyMob.api");//精确搜索

        private final String key;

        Api(String key) {
            this.key = key;
        }

        /**
         * returnUrl appends this path, so the constant name never appears in a URL.
         */
        public String toString() {
            return key;
        }
    }

    public static String returnUrl(Api api) {
        // The cast picks the NetParams overload; a bare null would match both it and the String...
        // overload and would not compile.
        return returnUrl(api, (NetParams) null);
    }

    public static String returnUrl(Api api, NetParams params) {
        // A null params adds nothing; otherwise "?" and the rendered params follow, e.g.
        // FRIENDS_FOLLOW gives HOST + "/social/follow.api?" + params.toString().
        return new StringBuilder().append(HOST)
                .append(api.toString())
                .append(params == null ? "" : "?" + params.toString())
                .toString();
    }

    public static String logIn(Api api, NetParams params) {
        // Builds the same URL as returnUrl(Api, NetParams).
        return new StringBuilder().append(HOST)
                .append(api.toString())
                .append(params == null ? "" : "?" + params.toString())
                .toString();
    }


    /**
     * 得到请求链接的地址
     */
    public static String returnUrl(Api api, String... args) {
        // The path is used as a format pattern, and no current path has a % specifier, so the args
        // are ignored; SAY_HI gives HOST + "/message/sendHi.api".
        return HOST + String.format(api.toString(), (Object[]) args);
    }

    public static String returuUrl(Api api, String... args) {
        return HOST + String.format(api.toString(), (Object[]) args);
    }
}
