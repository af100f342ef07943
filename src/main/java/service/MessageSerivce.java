/*
 * Bound background service that receives typed instant messages and passes each one on. onCreate
 * registers a broadcast receiver for IntentAction.ELIMINATE_NOTICE and a typed-message handler;
 * onDestroy removes both. Each message goes first to the optional MessageHandlerListener, then
 * onto EventBus as an ImTypeMessageEvent. When the cached ROLLBACK_MONITOR value equals
 * ConstantUtil.BACK, the message is also prepended to the messages list and the whole list is
 * redrawn as system notifications. The clear broadcast cancels those notifications and empties the
 * list, and clients reach the service instance through the MessageBind that onBind returns.
 */
package service;

import action.IntentAction;

import activity.MainActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import bean.MapPosition;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.touchyo.R;

import de.greenrobot.event.EventBus;

import interfacehandler.MessageHandlerListener;

import java.util.ArrayList;
import java.util.List;

import senmessage.ImTypeMessageEvent;

import type.MessageType;

import utils.CacheManager;
import utils.ConstantUtil;

public class MessageSerivce extends Service {


    /**
     * Created in onCreate and returned by every onBind; clients cast the IBinder to MessageBind to
     * call getSerivce.
     */
    private MessageBind messageBind;
    private EliminateNoticeReceiver eliminateNoticeReceiver;
    /**
     * Stays null until the first notification is built; each showNotification branch fetches it
     * again, and the clear receiver checks it for null.
     */
    private NotificationManager notificationManager;
    /**
     * One instance shared by every getMap call, whose setters overwrite the fields left by the
     * previous location message.
     */
    private MapPosition mapPosition=new MapPosition();
    /**
     * The application context, set in onCreate; the receiver is registered and unregistered
     * through this same context.
     */
    private Context context;
    /**
     * Stores the listener that onMessage calls first. A message that arrives before it is set
     * still gets its event and notification.
     */
    public void setMessageHandlerListener(MessageHandlerListener messageHandlerListener){
        this.messageHandlerListener=messageHandlerListener;
    }
    private MessageHandlerListener messageHandlerListener;
    /**
     * Pending notifications, newest first. Each message's position becomes its notification id,
     * and the list grows until the clear broadcast empties it.
     */
    private List<AVIMTypedMessage> messages =new ArrayList<>();

    /**
     * Built at construction, so onDestroy can unregister the very instance that onCreate
     * registered.
     */
    private MessageHandler messageHandler = new MessageHandler();

    @Override
    public IBinder onBind(Intent intent) {
        return messageBind;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context=getApplicationContext();
        messageBind =new MessageBind();
        // Needs context, so it must come after the assignment above.
        InitEliminateNoticeReceiver();
        // Registered for AVIMTypedMessage so that every typed message subtype reaches this
        // handler; onDestroy unregisters it.
        AVIMMessageManager.registerMessageHandler(AVIMTypedMessage.class, messageHandler);

    }

    class MessageHandler extends AVIMTypedMessageHandler<AVIMTypedMessage>{
        @Override
        public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
            super.onMessage(message, conversation, client);
            if (message!=null){
                try {
                    // The listener runs before the event is posted; if it throws, the catch below
                    // skips both the event and the notification.
                    if (messageHandlerListener != null) {
                        messageHandlerListener.MessageHandler(message);
                    }
                    sendEvent(message);
                    // Notifications are built only in this state. A null cached value makes the
                    // equals call throw, which the catch absorbs, so no notification appears.
                    if (CacheManager.getInstance().getCachedData(CacheManager.Type.ROLLBACK_MONITOR).equals(ConstantUtil.BACK)) {
                        // Prepending keeps index 0 for the newest: after A then B the list is [B,
                        // A], so B is redrawn with id 0 and A with id 1.
                        messages.add(0, message);//降序方式存放
                        // Redraws every stored message, not just the new one. The ids shift by one
                        // on each arrival, so each slot is replaced with the message now at that
                        // index.
                        showNotification(getApplicationContext(), messages);
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onMessageReceipt(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
            super.onMessageReceipt(message, conversation, client);
        }
    }
    public void InitEliminateNoticeReceiver() {
        eliminateNoticeReceiver =new EliminateNoticeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(IntentAction.ELIMINATE_NOTICE);
        context.registerReceiver(eliminateNoticeReceiver,intentFilter);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * Local binder: getSerivce hands bound clients the running service so they can call
     * setMessageHandlerListener.
     */
    public class MessageBind extends Binder{
        public MessageSerivce getSerivce(){
            return MessageSerivce.this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same handler instance and context as onCreate. Unregistering a receiver that
        // was never registered throws, so these two methods stay paired.
        AVIMMessageManager.unregisterMessageHandler(AVIMTypedMessage.class, messageHandler);
        context.unregisterReceiver(eliminateNoticeReceiver);
    }

    public void sendEvent(AVIMTypedMessage avimTypedMessage){
        ImTypeMessageEvent imTypeMessageEvent=new ImTypeMessageEvent();
        imTypeMessageEvent.avimMessage=avimTypedMessage;
        // Reaches every subscriber of ImTypeMessageEvent on the default bus, whether or not a
        // notification follows.
        EventBus.getDefault().post(imTypeMessageEvent);
    }

    class EliminateNoticeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(IntentAction.ELIMINATE_NOTICE)){
                if (MessageSerivce.this.notificationManager!=null) {
                    // cancelAll removes every notification this app posted, including the image
                    // one under its fixed id.
                    MessageSerivce.this.notificationManager.cancelAll();
                }
                // Clearing the list restarts ids at 0 for the next message.
                messages.clear();
            }
        }
    }

    public void showNotification(Context context, List<AVIMTypedMessage> notifications){
        // Entry i gets notification id i. A text message produces a notification only when its
        // type attribute is Hi or URI; other text types and unmatched message types are skipped.
        int k=notifications.size();
        for (int i=0;i<k;i++){
            AVIMTypedMessage message=notifications.get(i);
            switch (message.getMessageType()){
                case AVIMMessageType.TEXT_MESSAGE_TYPE:
                    AVIMTextMessage textMessage=(AVIMTextMessage)message;
                    // The constant sits on the left, so a missing type attribute compares as false
                    // instead of throwing.
                    if (MessageType.Hi.equals(textMessage.getAttrs().get(MessageType.Type))){
                        // String.valueOf turns an absent attribute into the text "null", so the
                        // callee never receives a null type or name.
                        showNotification(context,String.valueOf(textMessage.getAttrs().get(MessageType.Type)),
                                AVIMMessageType.TEXT_MESSAGE_TYPE,
                                String.valueOf(textMessage.getAttrs().get(MessageType.MESSAGE_NAME)),i,message);
                    }else if (MessageType.URI.equals(textMessage.getAttrs().get(MessageType.Type))){
                        showNotification(context,String.valueOf(textMessage.getAttrs().get(MessageType.Type)),
                                AVIMMessageType.TEXT_MESSAGE_TYPE,
                                String.valueOf(textMessage.getAttrs().get(MessageType.MESSAGE_NAME)),i,message);
                    }
                    break;
                case AVIMMessageType.IMAGE_MESSAGE_TYPE:
                    AVIMImageMessage imageMessage=(AVIMImageMessage)message;
                    showNotification(context,String.valueOf(imageMessage.getAttrs().get(MessageType.Type)),
                            AVIMMessageType.IMAGE_MESSAGE_TYPE,
                            String.valueOf(imageMessage.getAttrs().get(MessageType.MESSAGE_NAME)),i,message);
                    break;
                case AVIMMessageType.AUDIO_MESSAGE_TYPE:
                    AVIMAudioMessage audioMessage=(AVIMAudioMessage)message;
                    showNotification(context,String.valueOf(audioMessage.getAttrs().get(MessageType.Type)),
                            AVIMMessageType.AUDIO_MESSAGE_TYPE,
                            String.valueOf(audioMessage.getAttrs().get(MessageType.MESSAGE_NAME)),i,message);
                    break;
                case AVIMMessageType.LOCATION_MESSAGE_TYPE:
                    AVIMLocationMessage locationMessage=(AVIMLocationMessage)message;
                    showNotification(context,String.valueOf(locationMessage.getAttrs().get(MessageType.Type)),
                            AVIMMessageType.LOCATION_MESSAGE_TYPE,
                            String.valueOf(locationMessage.getAttrs().get(MessageType.MESSAGE_NAME)),i,message);
                    break;
            }
        }
    }
/**
 * 在任务栏上增加一个提示
 * type为消息类型 hi 为有新的添加好友消息
 */
    public void showNotification(Context context,String type,int messageType,String userId,int id,AVIMTypedMessage message){
        // Android vibration pattern in milliseconds: wait 300, vibrate 100, pause 300, vibrate
        // 100.
        long[] vibrate={300,100,300,100};
        switch (messageType){
            case AVIMMessageType.TEXT_MESSAGE_TYPE:
                // type comes from String.valueOf in the caller, so it cannot be null here.
                if (type.equals(MessageType.Hi)){
                    notificationManager = (NotificationManager)
                            context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification.Builder mBuilder = new Notification.Builder(context);
                    mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                    mBuilder.setContentTitle(context.getResources().getString(R.string.app_name));
                    // The content is a fixed symbol, two spaces, then the name: for userId "Ann"
                    // it is the symbol followed by "  Ann".
                    String contentText=String.format("%s%s%s%s","\uD83D\uDE4B"," "," ",userId);
                    mBuilder.setContentText(contentText);
                    mBuilder.setVibrate(vibrate);
                    mBuilder.setAutoCancel(true);
                    mBuilder.setOngoing(true);
                    Intent main = new Intent(context, MainActivity.class);
                    // Request code 0 with an identical Intent is shared by the text, image and
                    // audio branches, so it is not one-shot: a tap on one must not void the others.
                    PendingIntent pIntent = PendingIntent.getActivity(context, 0, main, PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setContentIntent(pIntent);
                    // id is the list index, so redrawing the same index replaces the older
                    // notification instead of stacking a new one.
                    notificationManager.notify(id, mBuilder.build());
                }else if (type.equals(MessageType.URI)){
                    notificationManager = (NotificationManager)
                            context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification.Builder mBuilder = new Notification.Builder(context);
                    mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                    mBuilder.setContentTitle(context.getResources().getString(R.string.app_name));
                    // Same layout as the Hi branch, with a different leading symbol.
                    String contentText=String.format("%s%s%s%s","'\uD83D\uDD17"," "," ",userId);
                    mBuilder.setContentText(contentText);
                    mBuilder.setVibrate(vibrate);
                    mBuilder.setAutoCancel(true);
                    mBuilder.setOngoing(true);
                    Intent main = new Intent(context, MainActivity.class);
                    PendingIntent pIntent = PendingIntent.getActivity(context, 0, main, PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setContentIntent(pIntent);
                    notificationManager.notify(id, mBuilder.build());
                }
                break;
            case AVIMMessageType.IMAGE_MESSAGE_TYPE:
                notificationManager = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder mBuilder = new Notification.Builder(context);
                mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                mBuilder.setContentTitle(context.getResources().getString(R.string.app_name));
                String contentText=String.format("%s%s%s%s","\uD83D\uDCF7"," "," ",userId);
                mBuilder.setContentText(contentText);
                mBuilder.setVibrate(vibrate);
                mBuilder.setAutoCancel(true);
                mBuilder.setOngoing(true);
                Intent main = new Intent(context, MainActivity.class);
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, main, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(pIntent);
                // Uses the fixed id 3 instead of id, so a newer image notification replaces the
                // previous one and shares its slot with whatever message sits at index 3.
                notificationManager.notify(3, mBuilder.build());
                break;
            case AVIMMessageType.AUDIO_MESSAGE_TYPE:
                notificationManager = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder mBuilder1 = new Notification.Builder(context);
                mBuilder1.setSmallIcon(R.mipmap.ic_launcher);
                mBuilder1.setContentTitle(context.getResources().getString(R.string.app_name));
                String content=String.format("%s%s%s%s","\uD83D\uDD0A"," "," ",userId);
                mBuilder1.setContentText(content);
                mBuilder1.setVibrate(vibrate);
                mBuilder1.setAutoCancel(true);
                mBuilder1.setOngoing(true);
                Intent main1 = new Intent(context, MainActivity.class);
                PendingIntent pIntent1 = PendingIntent.getActivity(context, 0, main1, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder1.setContentIntent(pIntent1);
                notificationManager.notify(id, mBuilder1.build());
                break;
            case AVIMMessageType.LOCATION_MESSAGE_TYPE:
                notificationManager = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder mBuilder2 = new Notification.Builder(context);
                mBuilder2.setSmallIcon(R.mipmap.ic_launcher);
                mBuilder2.setContentTitle(context.getResources().getString(R.string.app_name));
                String content3=String.format("%s%s%s%s","\uD83D\uDCCD"," "," ",userId);
                mBuilder2.setContentText(content3);
                mBuilder2.setVibrate(vibrate);
                mBuilder2.setAutoCancel(true);
                mBuilder2.setOngoing(true);
                AVIMLocationMessage avimLocationMessage=(AVIMLocationMessage)message;
                // Tapping opens MainActivity with the sender's position in the extras, built by
                // getMap. Its own request code keeps the other branches' code-0 intent from
                // standing in for it, which would lose the extras.
                PendingIntent pIntent2 = PendingIntent.getActivity(context, 1, getMap(avimLocationMessage), PendingIntent.FLAG_ONE_SHOT);
                // With FLAG_ONE_SHOT this PendingIntent can be sent only once.
                mBuilder2.setContentIntent(pIntent2);
                notificationManager.notify(id, mBuilder2.build());
                break;

            default:
                break;
        }
    }

    /**
     * Fills the shared mapPosition from the message: name and head path from the attributes,
     * latitude, longitude and timestamp as strings, and the sender id. It is then put in a Bundle
     * under MessageType.Location; for latitude 31.5 the stored text is "31.5".
     */
    public Intent getMap(AVIMLocationMessage locationMessage){
        Intent intent=new Intent(context, MainActivity.class);
        mapPosition.setUserName(String.valueOf(locationMessage.getAttrs().get(MessageType.MESSAGE_NAME)));
        mapPosition.setHeadPath(String.valueOf(locationMessage.getAttrs().get(MessageType.HEAD_PATH)));
        mapPosition.setLatitude(String.valueOf(locationMessage.getLocation().getLatitude()));
        mapPosition.setLongitude(String.valueOf(locationMessage.getLocation().getLongitude()));
        mapPosition.setMessageTimer(String.valueOf(locationMessage.getTimestamp()));
        mapPosition.setFromId(locationMessage.getFrom());
        Bundle bundle=new Bundle();
        bundle.putSerializable(MessageType.Location,mapPosition);
        intent.putExtras(bundle);
        return intent;
    }
}
