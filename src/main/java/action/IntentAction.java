/*
 * Holds a fixed set of string constants, each a distinct action tag written as "0X" followed by
 * digits, so that code which sends an event and code which reacts to it can name that event by the
 * same text. The class has no state and no methods. Only the exact string values matter: any
 * comparison against them is a plain text match, and the numeric look of the digits has no meaning
 * to Java.
 */
package action;

/**
 * Every field is public, static and final and is set from a string literal, so each is a
 * compile-time constant. Such constants are inlined into any class that reads them, which means
 * changing a value requires recompiling those readers as well.
 */
public class IntentAction {
    //action:0X00000000000000001 有新消息
    public final static String THEREISNEWNEWS = "0X00000000000000001";
    //action:0X00000000000000002 消息发送成功
    public final static String MESSAGESENDINGSUCCESS = "0X00000000000000002";
    //action:0X00000000000000003 接受邀请好友
    public final static String ACCEPTIGNINVITATIONS = "0X00000000000000003";
    //action:0X00000000000000004 好友之间可以进行交谈
    public final static String REPLYTOSUCCESS = "0X00000000000000004";
    //action：0X00000000000000005 进入新的消息中
    public final static String MEESAGE_ENTRY = "0X00000000000000005";
    //action:0X00000000000000006 消除通知
    public final static String ELIMINATE_NOTICE = "0X00000000000000006";
    /**
     * These three have no comment of their own. Like the rest, they are identified only by their
     * exact text. A new constant must not reuse any existing string, because two names sharing one
     * value could not be told apart by whoever compares against them.
     */
    public final static String MESSAGE_SIZE = "0X00000000000000007";
    public final static String MESSAGE_LIST_CLEAR = "0X00000000000000008";
    public final static String SENDMESSAGE_HI_SUCCESS = "0X00000000000000009";
    //action:0X000000000000000010 完成Activity
    public final static String FILSH_AVTIVITY = "0X000000000000000010";
    //action:0X000000000000000011 修改用户信息
    public final static String MODIF_USER_INFO = "0X000000000000000011";
    //action:0X000000000000000012 刷新收藏
    public final static String REFRESH_COLLECTION = "0X000000000000000012";
    //action:0X000000000000000013 打开音频
    public final static String MESSAGE_OPEN_RESOURCES = "0X000000000000000013";
    //action:0X000000000000000014 关闭音频
    public final static String MESSAGE_CLOSE_RESOURCES = "0X000000000000000014";
    //action:0X000000000000000015 关注图片
    public final static String FOCUS_SELECTED = "0X000000000000000015";
    //action:0X000000000000000016 取消关注
    public final static String CANCEL_SELECTED = "0X000000000000000016";
    //action:0X000000000000000017 听谈列表的hi
    public final static String SUCCESS_VIEW_HI = "0X000000000000000017";
    //action:0X000000000000000018 点击消息改变图标颜色
    public final static String NEWS_MESSAGE = "0X000000000000000018";
    //action:0X000000000000000019 点击消息改变图标颜色
    public final static String INFORM_NEWS_MESSAGE = "0X000000000000000019";
    //action:0X000000000000000020 关闭消息栏提示
    public final static String CLOSE_MESSAGE_BAR = "0X000000000000000020";
    //action:0X000000000000000021 点击某条消息回复
    public final static String REPLY_MESSAGE_HI = "0X000000000000000021";
    //action:0X000000000000000022 点击“听我约”，显示文字当前位置
    public final static String CURRENT_POSITION = "0X000000000000000022";
    //action:0X000000000000000023 点击“听我约”，显示文字语音位置
    public final static String CURRENT_POSITION_VOICE = "0X000000000000000023";
    //action:0X000000000000000024 发送消息成功
    public final static String MESSAGE_SUCCESS = "0X000000000000000024";
    //action:0X000000000000000025 退出登陆
    public final static String EXIT_LOGIN = "0X000000000000000025";
    //action:0X000000000000000026 点击消息，可跳转到语音界面
    public final static String OPEN_MESSAGE = "0X000000000000000026";
}
