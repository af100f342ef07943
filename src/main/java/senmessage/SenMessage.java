/*
 * Sends chat messages through the AVIM instant-messaging client and reports each result to the
 * caller's Handler. Each public send method builds a message from a copy of the shared attrs and
 * opens the client through AVImClientManager. It then resolves a conversation: from the aviMap
 * cache, by a query whose filters getDialogueType picks, or by creating one. The send callback
 * hands the message status to getMessageStateType, which posts ERROR or COMPLETE.
 * sendMessageContentAll skips the cache and reuses or creates one group conversation per client,
 * and close() empties the cache. A failure to open, query or create posts nothing, so the handler
 * only hears back once a send callback runs.
 */
package senmessage;

import android.os.Handler;
import android.os.Message;

import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.touchyo.R;

import dialog.CreateLoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import state.DownloadState;

import type.MessageType;

import utils.StorageSystemUserId;
import utils.SystemUtils;

/**
 * Sends text, image, location, audio and custom messages, each send building its own message.
 * Every send first opens the client for userId. It then sends to a conversation cached under fromId. If none
 * is cached, it queries for one and falls back to creating a two-member conversation. attrs and
 * map are never cleared, so keys set by one call stay on for later calls. For example, the Type
 * set by sendMessageText is still in attrs when a later image message is built.
 */
public class SenMessage {

    //单聊
    private int ConversationType_OneOne = 0;
    //群聊
    private int ConversationType_Group = 2;
    // 指定会话的一些属性
    private Map<String, Object> map = new HashMap<String,Object>();
    /**
     * Holds the conversation picked by the latest lookup in any send method. Each send reassigns
     * it from aviMap or from the query result before using it, so its value means nothing between
     * calls. The create path leaves it alone, because that callback's parameter of the same name
     * shadows it.
     */
    private AVIMConversation avimConversation;
    //自定义属性（json类型）
    private Map<String, Object> attrs = new HashMap<String, Object>();
    /**
     * Built as soon as a SenMessage is constructed, so SystemUtils.getAppContext() must already
     * return the application context before any instance is created.
     */
    private CreateLoadingDialog createLoadingDialog = new CreateLoadingDialog(SystemUtils.getAppContext());
    /* 多个会话的消息集合*/
    private final Map<String,AVIMConversation> aviMap = new HashMap<>();

    /**
     * 获取当前会话的对话类型
     * @return
     */
    public int getDialogueType(String userId,String fromId){
        //表示群消息
        if (fromId.equals(StorageSystemUserId.getSystemUserId())){
            // The system-user check runs first, so when fromId is the system user this returns
            // SYSTEM even if userId is the same id. fromId must not be null, and userId must not be
            // null once the first test fails, or equals throws.
            return MessageType.SYSTEM;
        //表示自己发送消息
        }else if (userId.equals(fromId)){
            // Reached when userId and fromId are the same id and it is not the system user. For
            // example ("u1","u1") gives CURRENT, so the senders look for a conversation with
            // USER_TYPE 1 instead of a one-to-one chat.
            return MessageType.CURRENT;
        }
        // Every other pair, for example ("u1","u2") with "u2" not the system user, gives USER. It
        // is the only type whose query names both the sender's client id and the receiver id.
        return MessageType.USER;
    }

    /**
     * Shared slot for the last Message posted. getMessageStateType and the location catch each
     * fill it with a fresh pooled Message just before posting it, so the handler gets a new object
     * on every post.
     */
    private Message message;

    /**
     * 发送_文本消息_Text_
     */
    public void sendMessageText(final String userId, final String fromId, String nickName , String headPath, final Handler handler){
         // map is passed as the attribute set only when a new conversation is created. TRANSIENT_TYPE
         // is the same "type" key as USER_TYPE, so this put replaces a USER_TYPE of 2 left there by
         // sendMessageContent or sendMessageContentAll.
         map.put(MessageType.TRANSIENT_TYPE, ConversationType_OneOne);
         //表示文本消息
         attrs.put(MessageType.Type,MessageType.Hi);
         //公有名字
         attrs.put(MessageType.MESSAGE_NAME, nickName);
         //头像路径
         attrs.put(MessageType.HEAD_PATH, headPath);
         //设置文本内容
         // A message of its own with the attrs as they are now, so a send made before this one
         // goes out cannot change what this one sends.
         final AVIMTextMessage avimTextMessage = new AVIMTextMessage();
         // The body and the Type attribute are both MessageType.Hi, so the caller cannot choose
         // the text. sendMessageContent is the method that sends caller content.
         avimTextMessage.setText(MessageType.Hi);
         // Any other key already in attrs goes along with the copy. The three puts above override
         // whatever earlier calls left under Type, name and head path.
         avimTextMessage.setAttrs(new HashMap<String, Object>(attrs));
        // 登录当前客户端，userId 是当前客户端的唯一标识
        AVImClientManager.getInstance().open(userId, new AVIMClientCallback() {
                // Everything from here on runs in the open callback, possibly after
                // sendMessageText has returned. The caller learns the outcome only through
                // handler.
                @Override
                public void done (final AVIMClient avimClient, AVIMException e){
                    if (e != null) {
                        // An open failure only prints the stack trace. No conversation is looked
                        // up, nothing is sent and handler receives no message for this send.
                        e.printStackTrace();
                    } else {
                        // aviMap is final and assigned at construction, so this test holds on
                        // every call. The branch that matters is the cache lookup below it.
                        if (aviMap != null) {
                            // 获取已有的AVIMCONVERSATION 对象
                            avimConversation = aviMap.get(fromId);
                            // A cache hit skips the query. The conversation is reused by fromId
                            // alone, whichever userId opened the client, until close() empties the
                            // cache.
                            if (avimConversation != null) {
                                avimConversation.sendMessage(avimTextMessage, new AVIMConversationCallback() {
                                    @Override
                                    public void done(AVIMException e) {
                                        // The callback's exception is not read; the message's own
                                        // status decides what the handler hears: COMPLETE for sent, ERROR for
                                        // failed, nothing for any other status.
                                        getMessageStateType(avimTextMessage.getMessageStatus(),handler);
                                    }
                                });
                            } else {
                                // A cache miss builds a fresh query on the opened client. The
                                // filters added next depend only on which of the three dialogue
                                // types the pair of ids gives.
                                AVIMConversationQuery avimconversationQuery = avimClient.getQuery();
                                // getDialogueType only returns USER, SYSTEM or CURRENT, so every
                                // query gets one of these filter sets. USER matches this client's
                                // one-to-one conversation with fromId. SYSTEM matches the system
                                // conversation, and CURRENT the user's multi-person conversation.
                                switch (getDialogueType(userId,fromId)){
                                    // Example: userId "u1" and fromId "u2" land here. The query
                                    // matches conversations whose USER_C is the opened client's id
                                    // rather than the userId argument, whose FROM_M is "u2" and
                                    // whose USER_TYPE is 0.
                                    case MessageType.USER:
                                        //设置单聊关系
                                        //设置当前id
                                        avimconversationQuery.whereEqualTo(MessageType.USER_C, avimClient.getClientId());
                                        avimconversationQuery.whereEqualTo(MessageType.FROM_M, fromId);
                                        avimconversationQuery.whereEqualTo(MessageType.USER_TYPE,0);
                                        break;
                                    // Chosen whenever fromId is the system user id. No member id
                                    // is in these filters, so every sender gets the same
                                    // conversation with the system name and USER_TYPE 0.
                                    case MessageType.SYSTEM:
                                        //设置群聊关系
                                        avimconversationQuery.whereEqualTo(MessageType.SYSTEM_TYPE,MessageType.SYSTEM_NAME);
                                        avimconversationQuery.whereEqualTo(MessageType.USER_TYPE,0);
                                        break;
                                    // Chosen when a user sends to their own id. USER_TYPE 1 sets
                                    // it apart from the one-to-one and system conversations, which
                                    // both filter on 0.
                                    case MessageType.CURRENT:
                                        //设置用户发送多人关系
                                        avimconversationQuery.whereEqualTo(MessageType.SYSTEM_TYPE,MessageType.USER_NAME);
                                        avimconversationQuery.whereEqualTo(MessageType.USER_TYPE,1);
                                        break;
                                }
                                // The result arrives in this callback. On a query error e is
                                // non-null and the send ends there: nothing is created, cached or
                                // posted to handler.
                                avimconversationQuery.findInBackground(new AVIMConversationQueryCallback() {
                                    @Override
                                    public void done(List<AVIMConversation> list, AVIMException e) {
                                        if (e == null) {
                                            // App and size together guard list.get(0). A null list
                                            // makes App false, and the && keeps size from calling
                                            // list.size(). An empty list makes size false. Both
                                            // cases fall through to creating a conversation. With
                                            // two results, for example, the one listed first is
                                            // used.
                                            boolean App = (list != null);
                                            boolean size = App && (list.size() > 0);
                                            if (App & size) {
                                                // The first match is cached under fromId, so the
                                                // next send to fromId skips the query. Any further
                                                // matches are ignored.
                                                avimConversation = list.get(0);
                                                // 单独添加
                                                aviMap.put(fromId,avimConversation);
                                                avimConversation.sendMessage(avimTextMessage, new AVIMConversationCallback() {
                                                    @Override
                                                    public void done(AVIMException e) {
                                                        getMessageStateType(avimTextMessage.getMessageStatus(),handler);
                                                    }
                                                });
                                            } else {
                                                // Creates a conversation with exactly two members,
                                                // userId and fromId, on the client AVImClientManager
                                                // holds, with map as its attributes. By now map
                                                // holds every key that any earlier send put in it,
                                                // so the attributes depend on which sends ran
                                                // before.
                                                AVImClientManager.getInstance().getClient().createConversation(Arrays.asList(userId, fromId), map, new AVIMConversationCreatedCallback() {
                                                    @Override
                                                    public void done(final AVIMConversation avimConversation, AVIMException e) {
                                                        // A null result means the create failed. Nothing is
                                                        // cached and handler is not told, so the next send
                                                        // to fromId queries and tries to create again.
                                                        if (avimConversation != null) {
                                                            // 加入到缓存中,防止为空提高速度
                                                            aviMap.put(fromId, avimConversation);
                                                            // The info refresh and the send start one right
                                                            // after the other. The send does not wait for the
                                                            // refresh, and the refresh result is dropped.
                                                            avimConversation.updateInfoInBackground(new AVIMConversationCallback() {
                                                                @Override
                                                                public void done(AVIMException e) {

                                                                }
                                                            });
                                                            avimConversation.sendMessage(avimTextMessage, new AVIMConversationCallback() {
                                                                @Override
                                                                public void done(AVIMException e) {
                                                                    // All three branches report through the same status
                                                                    // mapping. Only one branch runs per call, so the
                                                                    // message is sent and reported at most once.
                                                                    getMessageStateType(avimTextMessage.getMessageStatus(),handler);
                                                                }
                                                            });

                                                            }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }

    //获取消息当前状态,返回信息状态
    public void getMessageStateType(AVIMMessage.AVIMMessageStatus messageStatus,Handler handler){
        // Only two statuses lead to a post: failed gives ERROR and sent gives COMPLETE. Any other
        // status posts nothing. A null status throws NullPointerException in this enum switch, and
        // handler must be non-null whenever a post happens.
        switch (messageStatus){
            case AVIMMessageStatusFailed:
                // Message.obtain takes a recycled Message from the global pool. Only what is set,
                // so receivers can tell outcomes apart only by that field.
                message = Message.obtain();
                message.what = DownloadState.ERROR;
                handler.sendMessage(message);
                break;
            case AVIMMessageStatusSent:
                message = Message.obtain();
                message.what = DownloadState.COMPLETE;
                handler.sendMessage(message);
                break;
            default:
                break;
        }
    }


    /**
     * 发送_图片消息_Image
     */
    public void sendMessageImage(final String userId, final String fromId,String nickName, String headPath,File imagePath, final Handler handler){
        // The try covers building the image message and the call to open itself. Exceptions thrown
        // later, inside the callbacks, run outside it and are not caught here.
        try {
            //公有名字
            attrs.put(MessageType.MESSAGE_NAME,nickName);
            //头像路径
            attrs.put(MessageType.HEAD_PATH, headPath);
            //创建图片消息
            final AVIMImageMessage imageMessage = new AVIMImageMessage(imagePath);
            // Unlike the text and content sends, this one never puts a Type. On a fresh SenMessage
            // the copy has no Type key at all.
            imageMessage.setAttrs(new HashMap<String, Object>(attrs));
            //设置当前是否单人聊天
            map.put(MessageType.TRANSIENT_TYPE, ConversationType_OneOne);
            // 登录当前客户端，userId 是当前客户端的唯一标识
            AVImClientManager.getInstance().open(userId, new AVIMClientCallback() {
                @Override
                public void done(final AVIMClient avimClient, AVIMException e) {
                    if (e != null) {
                        e.printStackTrace();
                    } else {
                        // From here on, the cache lookup, query and create steps match
                        // sendMessageText step for step. Only the message being sent differs.
                        if (aviMap != null) {
                            // 获取已有的AVIMCONVERSATION 对象
                            avimConversation = aviMap.get(fromId);
                            if (avimConversation != null) {
                                avimConversation.sendMessage(imageMessage, new AVIMConversationCallback() {
                                    @Override
                                    public void done(AVIMException e) {
                                        // Same status-to-handler mapping as text: COMPLETE for sent, ERROR
                                        // for failed.
                                        getMessageStateType(imageMessage.getMessageStatus(), handler);
                                    }
                                });
                            } else {
                                AVIMConversationQuery avimconversationQuery = avimClient.getQuery();
                                // Same filter choice as the text send. For example, when fromId is
                                // the system user, the query looks for the system conversation
                                // with USER_TYPE 0.
                                switch (getDialogueType(userId,fromId)){
                                    case MessageType.USER:
                                        //设置单聊关系
                                        //设置当前id
                                        avimconversationQuery.whereEqualTo(MessageType.USER_C, avimClient.getClientId());
                                        avimconversationQuery.whereEqualTo(MessageType.FROM_M, fromId);
                                        avimconversationQuery.whereEqualTo(MessageType.USER_TYPE,0);
                                        break;
                                    case MessageType.SYSTEM:
                                        //设置群聊关系
                                        avimconversationQuery.whereEqualTo(MessageType.SYSTEM_TYPE,MessageType.SYSTEM_NAME);
                                        avimconversationQuery.whereEqualTo(MessageType.USER_TYPE,0);
                                        break;
                                    case MessageType.CURRENT:
                                        //设置用户发送多人关系
                                        avimconversationQuery.whereEqualTo(MessageType.SYSTEM_TYPE,MessageType.USER_NAME);
                                        avimconversationQuery.whereEqualTo(MessageType.USER_TYPE,1);
                                        break;
                                }
                                avimconversationQuery.findInBackground(new AVIMConversationQueryCallback() {
                                    @Override
                                    public void done(List<AVIMConversation> list, AVIMException e) {
                                        if (e == null) {
                                            boolean App = (list != null);
                                            boolean size = App && (list.size() > 0);
                                            // Both operands are booleans already computed, so &
                                            // gives the same result here as &&. list.get(0) below
                                            // runs only for a non-null, non-empty list.
                                            if (App & size) {
                                                avimConversation = list.get(0);
                                                // 单独添加
                                                aviMap.put(fromId, avimConversation);
                                                avimConversation.sendMessage(imageMessage, new AVIMConversationCallback() {
                                                    @Override
                                                    public void done(AVIMException e) {
                                                        getMessageStateType(imageMessage.getMessageStatus(), handler);
                                                    }
                                                });
                                            } else {
                                                // Reached only after a query that succeeded but
                                                // found nothing. A query error skips creating
                                                // altogether.
                                                AVImClientManager.getInstance().getClient().createConversation(Arrays.asList(userId, fromId), map, new AVIMConversationCreatedCallback() {
                                                    @Override
                                                    public void done(final AVIMConversation avimConversation, AVIMException e) {
                                                        // A failed create posts nothing and leaves fromId
                                                        // uncached, the same as in the text send.
                                                        if (avimConversation != null) {
                                                            // 加入到缓存中,防止为空提高速度
                                                            aviMap.put(fromId, avimConversation);
                                                            avimConversation.updateInfoInBackground(new AVIMConversationCallback() {
                                                                @Override
                                                                public void done(AVIMException e) {

                                                                }
                                                            });

                                                            avimConversation.sendMessage(imageMessage, new AVIMConversationCallback() {
                                                                @Override
                                                                public void done(AVIMException e) {
                                                                    getMessageStateType(imageMessage.getMessageStatus(),handler);
                                                                }
                                                            });

                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });
        } catch (IOException e) {
            // An IOException raised while the try runs ends the call quietly. Nothing is queued or
            // cached, and handler gets no message.
            return;
        }
    }
    /**
     * 发出_地图消息_Map
     */
    public void sendMessageMap(final String userId, final String fromId, String nickName, String headPath, double latitude, double longitude, final Handler handler){
        // The try spans building the location message, reading the string resource and starting
        // open. A failure in any of them lands in the catch at the end of this method.
        try {
            //公有名字
            attrs.put(MessageType.MESSAGE_NAME,nickName);
            //头像路径
            attrs.put(MessageType.HEAD_PATH, headPath);
            //设置地图消息
            final AVIMLocationMessage locationMessage = new AVIMLocationMessage();
            //设置地图坐标
            locationMessage.setLocation(new AVGeoPoint(latitude, longitude));
            // The display text is one fixed string resource, the same for every location. The
            // point itself travels as an AVGeoPoint built from latitude then longitude.
            locationMessage.setText(SystemUtils.getAppContext().getString(R.string.message_type_location));
            // Location sends put no Type either, so the copy carries whatever Type earlier calls
            // left in attrs, or none.
            locationMessage.setAttrs(new HashMap<String, Object>(attrs));
            //设置当前是否单人聊天
            map.put(MessageType.TRANSIENT_TYPE, ConversationType_OneOne);
            // 登录当前客户端，userId 是当前客户端的唯一标识
            AVImClientManager.getInstance().open(userId, new AVIMClientCallback() {
                @Override
                public void done(final AVIMClient avimClient, AVIMException e) {
                    if (e != null) {
                        e.printStackTrace();
                    } else {
                        if (aviMap != null) {
                            // 获取已有的AVIMCONVERSATION 对象
                            avimConversation = aviMap.get(fromId);
                            // A cache hit sends straight away. As in the other sends, the cache is
                            // keyed only by fromId.
                            if (avimConversation != null) {
                                avimConversation.sendMessage(locationMessage, new AVIMConversationCallback() {
                                    @Override
                                    public void done(AVIMException e) {
                                        getMessageStateType(locationMessage.getMessageStatus(), handler);
                                    }
                                });
                            } else {
                                AVIMConversationQuery avimconversationQuery = avimClient.getQuery();
                                // Same three-way filter choice as the other one-to-one sends,
                                // decided by getDialogueType(userId, fromId).
                                switch (getDialogueType(userId,fromId)){
                                    case MessageType.USER:
                                        //设置单聊关系
                                        //设置当前id
                                        avimconversationQuery.whereEqualTo(MessageType.USER_C, avimClient.getClientId());
                                        avimconversationQuery.whereEqualTo(MessageType.FROM_M, fromId);
                                        avimconversationQuery.whereEqualTo(MessageType.USER_TYPE,0);
                                        break;
                                    case MessageType.SYSTEM:
                                        //设置群聊关系
                                        avimconversationQuery.whereEqualTo(MessageType.SYSTEM_TYPE,MessageType.SYSTEM_NAME);
                                        avimconversationQuery.whereEqualTo(MessageType.USER_TYPE,0);
                                        break;
                                    case MessageType.CURRENT:
                                        //设置用户发送多人关系
                                        avimconversationQuery.whereEqualTo(MessageType.SYSTEM_TYPE,MessageType.USER_NAME);
                                        avimconversationQuery.whereEqualTo(MessageType.USER_TYPE,1);
                                        break;
                                }
                                avimconversationQuery.findInBackground(new AVIMConversationQueryCallback() {
                                    @Override
                                    public void done(List<AVIMConversation> list, AVIMException e) {
                                        if (e == null) {
                                            boolean App = (list != null);
                                            boolean size = App && (list.size() > 0);
                                            if (App & size) {
                                                avimConversation = list.get(0);
                                                // 单独添加
                                                aviMap.put(fromId, avimConversation);
                                                avimConversation.sendMessage(locationMessage, new AVIMConversationCallback() {
                                                    @Override
                                                    public void done(AVIMException e) {
                                                        getMessageStateType(locationMessage.getMessageStatus(), handler);
                                                    }
                                                });
                                            } else {
                                                // Creates the two-member conversation with map as it
                                                // stands after every earlier send's puts.
                                                AVImClientManager.getInstance().getClient().createConversation(Arrays.asList(userId, fromId), map, new AVIMConversationCreatedCallback() {
                                                    @Override
                                                    public void done(final AVIMConversation avimConversation, AVIMException e) {
                                                        // A null conversation from a failed create posts
                                                        // nothing, not even the UNKNOWN_ERROR the catch
                                                        // below posts.
                                                        if (avimConversation != null) {
                                                            // 加入到缓存中,防止为空提高速度
                                                            aviMap.put(fromId, avimConversation);
                                                            avimConversation.updateInfoInBackground(new AVIMConversationCallback() {
                                                                @Override
                                                                public void done(AVIMException e) {

                                                                }
                                                            });

                                                            avimConversation.sendMessage(locationMessage, new AVIMConversationCallback() {
                                                                @Override
                                                                public void done(AVIMException e) {
                                                                    getMessageStateType(locationMessage.getMessageStatus(),handler);
                                                                }
                                                            });

                                                            }

                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            // UNKNOWN_ERROR is what the handler gets when building or starting a location send throws. The
            // image and audio paths post nothing in that case.
            message = Message.obtain();
            // Set here directly, since no message status exists yet for getMessageStateType to
            // map.
            message.what = DownloadState.UNKNOWN_ERROR;
            handler.sendMessage(message);
        }
    }

    /**
     * 发送 声音消息_Audio
     *
     * @param audioPath  声音目录
     */
    public void sendMessageAudio(final String userId, final String fromId,final String nickName,final String headPath,String audioPath,final Handler handler){
        // The try covers the AVIMAudioMessage constructor, which takes audioPath as a string
        // rather than a File, and the call to open.
        try {
            //设置当前会话的类型
            map.put(MessageType.TRANSIENT_TYPE, ConversationType_OneOne);
            //公有名字
            attrs.put(MessageType.MESSAGE_NAME, nickName);
            //头像路径
            attrs.put(MessageType.HEAD_PATH, headPath);
            // A new audio message per call, with the attrs as they are now, that the callbacks
            // below send.
            final AVIMAudioMessage avimAudioMessage = new AVIMAudioMessage(audioPath);
            avimAudioMessage.setAttrs(new HashMap<String, Object>(attrs));
            // 登录当前客户端，userId 是当前客户端的唯一标识
            AVImClientManager.getInstance().open(userId, new AVIMClientCallback() {
                @Override
                public void done(final AVIMClient avimClient, AVIMException e) {
                    if (e != null) {
                        e.printStackTrace();
                    } else {
                        if (aviMap != null) {
                            // 获取已有的AVIMCONVERSATION 对象
                            avimConversation = aviMap.get(fromId);
                            // A cached conversation for fromId takes the audio message without any
                            // query.
                            if (avimConversation != null) {
                                avimConversation.sendMessage(avimAudioMessage, new AVIMConversationCallback() {
                                    @Override
                                    public void done(AVIMException e) {
                                        getMessageStateType(avimAudioMessage.getMessageStatus(), handler);
                                    }
                                });
                            } else {
                                AVIMConversationQuery avimconversationQuery = avimClient.getQuery();
                                // The audio send filters the same way as the text send, so the
                                // same pair of ids finds the same conversation.
                                switch (getDialogueType(userId,fromId)){
                                    case MessageType.USER:
                                        //设置单聊关系
                                        //设置当前id
                                        avimconversationQuery.whereEqualTo(MessageType.USER_C, avimClient.getClientId());
                                        avimconversationQuery.whereEqualTo(MessageType.FROM_M, fromId);
                                        avimconversationQuery.whereEqualTo(MessageType.USER_TYPE,0);
                                        break;
                                    case MessageType.SYSTEM:
                                        //设置群聊关系
                                        avimconversationQuery.whereEqualTo(MessageType.SYSTEM_TYPE,MessageType.SYSTEM_NAME);
                                        avimconversationQuery.whereEqualTo(MessageType.USER_TYPE,0);
                                        break;
                                    case MessageType.CURRENT:
                                        //设置用户发送多人关系
                                        avimconversationQuery.whereEqualTo(MessageType.SYSTEM_TYPE,MessageType.USER_NAME);
                                        avimconversationQuery.whereEqualTo(MessageType.USER_TYPE,1);
                                        break;
                                }
                                avimconversationQuery.findInBackground(new AVIMConversationQueryCallback() {
                                    @Override
                                    public void done(List<AVIMConversation> list, AVIMException e) {
                                        if (e == null) {
                                            boolean App = (list != null);
                                            boolean size = App && (list.size() > 0);
                                            if (App & size) {
                                                // The first listed match is both sent to and cached,
                                                // so later text, image, location or audio sends to
                                                // fromId reuse it.
                                                avimConversation = list.get(0);
                                                // 单独添加
                                                aviMap.put(fromId, avimConversation);
                                                avimConversation.sendMessage(avimAudioMessage, new AVIMConversationCallback() {
                                                    @Override
                                                    public void done(AVIMException e) {
                                                        getMessageStateType(avimAudioMessage.getMessageStatus(), handler);
                                                    }
                                                });
                                            } else {
                                                AVImClientManager.getInstance().getClient().createConversation(Arrays.asList(userId, fromId), map, new AVIMConversationCreatedCallback() {
                                                    @Override
                                                    public void done(final AVIMConversation avimConversation, AVIMException e) {
                                                        // As in the other sends, only a non-null created
                                                        // conversation is cached and sent to.
                                                        if (avimConversation != null) {
                                                            // 加入到缓存中,防止为空提高速度
                                                            aviMap.put(fromId, avimConversation);
                                                            avimConversation.updateInfoInBackground(new AVIMConversationCallback() {
                                                                @Override
                                                                public void done(AVIMException e) {

                                                                }
                                                            });

                                                            avimConversation.sendMessage(avimAudioMessage, new AVIMConversationCallback() {
                                                                @Override
                                                                public void done(AVIMException e) {
                                                                    getMessageStateType(avimAudioMessage.getMessageStatus(), handler);
                                                                }
                                                            });

                                                            }

                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Returns with handler unaware. Nothing was cached or sent, so a retry starts again
            // from open.
            return;
        }
    }

    /**
     * 发送_自定义类型消息
     * @param userId 当前用户的id
     * @param fromId 接收者的id
     * @param content 发送的内容
     */
    public void sendMessageContent(final String userId, final String fromId,String nickName ,String headPath, String content, final Handler handler){
        //设置当前会话的类型
        map.put(MessageType.USER_TYPE,ConversationType_Group);
        //公有名字
        attrs.put(MessageType.MESSAGE_NAME,nickName);
        //头像路径
        attrs.put(MessageType.HEAD_PATH, headPath);
        // Type becomes URI in the shared attrs. It stays URI until a later text send puts Hi
        // again, so image, location and audio messages built in between carry URI.
        attrs.put(MessageType.Type,MessageType.URI);
        //设置文本内容
        final AVIMTextMessage avimTextMessage = new AVIMTextMessage();
        // Unlike sendMessageText, the body is the caller's content, passed through unchanged.
        avimTextMessage.setText(content);
        avimTextMessage.setAttrs(new HashMap<String, Object>(attrs));
        // 登录当前客户端，userId 是当前客户端的唯一标识
        AVImClientManager.getInstance().open(userId, new AVIMClientCallback() {
            @Override
            public void done (final AVIMClient avimClient, AVIMException e){
                if (e != null) {
                    e.printStackTrace();
                } else {
                    if (aviMap != null) {
                        // 获取已有的AVIMCONVERSATION 对象
                        avimConversation = aviMap.get(fromId);
                        // Content sends share aviMap with the one-to-one sends. A conversation
                        // cached by a text send to fromId is the one this content goes to.
                        if (avimConversation != null) {
                            avimConversation.sendMessage(avimTextMessage, new AVIMConversationCallback() {
                                @Override
                                public void done(AVIMException e) {
                                    getMessageStateType(avimTextMessage.getMessageStatus(),handler);
                                }
                            });
                        } else {
                            AVIMConversationQuery avimconversationQuery = avimClient.getQuery();
                            // The USER_TYPE of 2 put into map above changes only a conversation
                            // created below, not these query filters.
                            switch (getDialogueType(userId,fromId)){
                                case MessageType.USER:
                                    //设置单聊关系
                                    //设置当前id
                                    avimconversationQuery.whereEqualTo(MessageType.USER_C, avimClient.getClientId());
                                    avimconversationQuery.whereEqualTo(MessageType.FROM_M, fromId);
                                    avimconversationQuery.whereEqualTo(MessageType.USER_TYPE,0);
                                    break;
                                case MessageType.SYSTEM:
                                    //设置群聊关系
                                    avimconversationQuery.whereEqualTo(MessageType.SYSTEM_TYPE,MessageType.SYSTEM_NAME);
                                    avimconversationQuery.whereEqualTo(MessageType.USER_TYPE,0);
                                    break;
                                case MessageType.CURRENT:
                                    //设置用户发送多人关系
                                    avimconversationQuery.whereEqualTo(MessageType.SYSTEM_TYPE,MessageType.USER_NAME);
                                    avimconversationQuery.whereEqualTo(MessageType.USER_TYPE,1);
                                    break;
                            }
                            avimconversationQuery.findInBackground(new AVIMConversationQueryCallback() {
                                @Override
                                public void done(List<AVIMConversation> list, AVIMException e) {
                                    if (e == null) {
                                        boolean App = (list != null);
                                        boolean size = App && (list.size() > 0);
                                        if (App & size) {
                                            avimConversation = list.get(0);
                                            // 单独添加
                                            aviMap.put(fromId,avimConversation);
                                            avimConversation.sendMessage(avimTextMessage, new AVIMConversationCallback() {
                                                @Override
                                                public void done(AVIMException e) {
                                                    getMessageStateType(avimTextMessage.getMessageStatus(),handler);
                                                }
                                            });
                                        } else {
                                            // Creates with map as it is now, which holds USER_TYPE
                                            // 2 from this call and any other keys that earlier
                                            // sends left.
                                            AVImClientManager.getInstance().getClient().createConversation(Arrays.asList(userId, fromId), map, new AVIMConversationCreatedCallback() {
                                                @Override
                                                public void done(final AVIMConversation avimConversation, AVIMException e) {
                                                    if (avimConversation != null) {
                                                        // 加入到缓存中,防止为空提高速度
                                                        aviMap.put(fromId, avimConversation);
                                                        avimConversation.updateInfoInBackground(new AVIMConversationCallback() {
                                                            @Override
                                                            public void done(AVIMException e) {

                                                            }
                                                        });

                                                        avimConversation.sendMessage(avimTextMessage, new AVIMConversationCallback() {
                                                            @Override
                                                            public void done(AVIMException e) {
                                                                getMessageStateType(avimTextMessage.getMessageStatus(),handler);
                                                            }
                                                        });

                                                        }
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * 发送广播信息
     */
    public void sendMessageContentAll(final String userId, final List<String> listAll, String nickName, String headPath, String content, final Handler handler){
        // 要加入members的List<String>
        //设置当前会话的类型
        map.put(MessageType.USER_TYPE,ConversationType_Group);
        //公有名字
        attrs.put(MessageType.MESSAGE_NAME,nickName);
        //头像路径
        attrs.put(MessageType.HEAD_PATH, headPath);
        // Same shared attrs as sendMessageContent; the message takes them as they are now.
        attrs.put(MessageType.Type,MessageType.URI);
        //设置文本内容
        final AVIMTextMessage avimTextMessage = new AVIMTextMessage();
        avimTextMessage.setText(content);
        avimTextMessage.setAttrs(new HashMap<String, Object>(attrs));
        // 登录当前客户端，userId 是当前客户端的唯一标识
        AVImClientManager.getInstance().open(userId, new AVIMClientCallback() {
            @Override
            public void done(final AVIMClient avimClient, AVIMException e) {
                if (e != null) {
                    e.printStackTrace();
                } else {
                    // Looks for a conversation with USER_TYPE 2 whose USER_C is this client's id.
                    // No receiver id is in the filter, so one such conversation serves every
                    // broadcast from this client.
                    AVIMConversationQuery query = avimClient.getQuery();
                    //开始设置查询条件
                    query.whereEqualTo(MessageType.USER_C,avimClient.getClientId());
                    //查询群聊类型的会话
                    query.whereEqualTo(MessageType.USER_TYPE,2);
                    query.findInBackground(new AVIMConversationQueryCallback() {
                        @Override
                        public void done(List<AVIMConversation> list, AVIMException e) {
                            if (e == null) {
                                // Null and empty results both go to create. A query error does
                                // neither and posts nothing.
                                if (list != null && !list.isEmpty()) {
                                    // 群组已经存在
                                    final AVIMConversation conversation = list.get(0);
                                    // 删除所有已有成员，再添加新成员
                                    conversation.kickMembers(conversation.getMembers(), new AVIMConversationCallback() {
                                        @Override
                                        public void done(AVIMException e) {
                                        }
                                    });
                                    // addMembers starts right after kickMembers without waiting
                                    // for it, and join starts right after that. The code sets no
                                    // order on when the three finish, and only join's result is
                                    // read.
                                    conversation.addMembers(listAll, new AVIMConversationCallback() {
                                        @Override
                                        public void done(AVIMException e) {
                                        }
                                    });
                                    conversation.join(new AVIMConversationCallback() {
                                        @Override
                                        public void done(AVIMException e) {
                                            // Only a successful join leads to the send. A failed
                                            // join posts nothing to handler.
                                            if (e == null) {
                                                // Sends through the conversation the query found. A
                                                // broadcast never reads or writes aviMap or the
                                                // avimConversation field.
                                                conversation.sendMessage(avimTextMessage, new AVIMConversationCallback() {
                                                    @Override
                                                    public void done(AVIMException e) {
                                                        getMessageStateType(avimTextMessage.getMessageStatus(),handler);
                                                    }
                                                });
                                            }
                                        }
                                    });
                                } else {
                                    // 群组不存在则创建
                                    AVImClientManager.getInstance().getClient().createConversation(listAll, map, new AVIMConversationCreatedCallback() {
                                        // The conversation is created with listAll as its whole
                                        // member list. userId is a member only if listAll already
                                        // holds it, unlike the one-to-one creates, which always
                                        // name userId.
                                        @Override
                                        public void done(final AVIMConversation avimConversation, AVIMException e) {
                                            // The created conversation is not cached, so the next
                                            // broadcast has to find it again through the query.
                                            if (avimConversation != null) {
                                                avimConversation.updateInfoInBackground(new AVIMConversationCallback() {
                                                    @Override
                                                    public void done(AVIMException e) {
                                                    }
                                                });

                                                // Reports through the same status mapping as every
                                                // other send: COMPLETE for sent, ERROR for failed.
                                                avimConversation.sendMessage(avimTextMessage, new AVIMConversationCallback() {
                                                    @Override
                                                    public void done(AVIMException e) {
                                                        getMessageStateType(avimTextMessage.getMessageStatus(),handler);
                                                    }
                                                });
                                                }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Empties only the conversation cache. attrs, map, the avimConversation field and the opened
     * client stay as they are. After this, the next send to any fromId queries again, or creates a
     * conversation if none is found.
     */
    public void close(){
        if (aviMap != null){
            aviMap.clear();
        }
    }
}
