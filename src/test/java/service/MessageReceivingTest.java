/*
 * Signs a user in on the main screen (Inbox), has a second user (Friend) send through SenMessage,
 * and checks what MessageSerivce does with each arrival. In the foreground it raises the badge and
 * plays the yo sound; in the background it posts notifications whose intents open the message box
 * or the map. A service that was destroyed handles nothing. playedForHis is the shared foreground
 * path, and it returns Media.players, which the sound tests inspect.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.MapActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import bean.MapPosition;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.touchyo.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import senmessage.SenMessage;

import testsupport.Friend;
import testsupport.Inbox;
import testsupport.Media;
import testsupport.Wait;

import type.MessageType;

import utils.SoundFlag;

/** A friend's message reaching the main screen through MessageSerivce. */
@RunWith(RobolectricTestRunner.class)
public class MessageReceivingTest {

    /** The players made while a friend's Hi's raise the badge to their number, with sound on or off. */
    private static List<MediaPlayer> playedForHis(String myPhone, String friendPhone, boolean sound, int his) throws Exception {
        // Set before the first Hi is sent, so every arrival sees the chosen setting.
        SoundFlag.setSoundFlag(RuntimeEnvironment.getApplication(), sound);
        Inbox inbox = Inbox.signIn(myPhone);
        Friend friend = new Friend(friendPhone);
        for (int i = 0; i < his; i++) {
            // Each send blocks until the friend's handler reports sent, so the Hi's go out one
            // after another.
            friend.send(h -> new SenMessage().sendMessageText(friend.id, inbox.me, friend.name, friend.avatar, h));
        }
        // Waiting for the badge to reach his means every Hi was handled before the players are
        // read.
        inbox.awaitBadge(his);
        return Media.players;
    }

    @Test
    public void aHiRaisesTheBadgeWithTheSoundWhenSoundIsOn() throws Exception {
        List<MediaPlayer> played = playedForHis("13900009001", "13900009002", true, 1);

        assertEquals(R.raw.sound_yo, shadowOf(played.get(0)).getSourceResId());
        assertTrue(played.get(0).isPlaying());
    }

    @Test
    public void withSoundOffTheBadgeRisesSilently() throws Exception {
        assertTrue(playedForHis("13900009003", "13900009004", false, 1).isEmpty());
    }

    @Test
    public void soundsThatOverlapEachEndAndAreReleased() throws Exception {
        List<MediaPlayer> played = playedForHis("13900009007", "13900009008", true, 2);
        // At least two, since each Hi with sound on is expected to make its own player.
        assertTrue(played.size() >= 2);

        // Two seconds of main-looper time lets the sounds finish; END is the state a MediaPlayer
        // enters once it has been released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (MediaPlayer player : played) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void inTheBackgroundItIsNotifiedAndTheNotificationsOpenTheBoxOrTheMap() throws Exception {
        Inbox inbox = Inbox.signIn("13900009005");
        Friend friend = new Friend("13900009006");
        // Pausing and stopping the main screen puts the app in the background, where arrivals are
        // notified instead of shown.
        inbox.controller.pause().stop();
        ShadowNotificationManager notices = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

        friend.send(h -> new SenMessage().sendMessageText(friend.id, inbox.me, friend.name, friend.avatar, h));
        Wait.until("the notification", () -> notices.size() == 1);
        Notification notice = notices.getAllNotifications().get(0);
        assertTrue(notice.extras.getString(Notification.EXTRA_TEXT).endsWith(friend.name));

        // Delivers the notification's saved intent to the main screen as a new intent, as a tap
        // would; this opens the message box and clears the notices.
        inbox.controller.newIntent(shadowOf(notice.contentIntent).getSavedIntent());
        Wait.until("the message box", () -> inbox.list() != null);
        assertEquals(0, notices.size());

        File photo = File.createTempFile("photo", ".png");
        friend.send(h -> new SenMessage().sendMessageImage(friend.id, inbox.me, friend.name, friend.avatar, photo, h));
        // Photo and location notices are told apart by the sign their text starts with.
        Wait.until("the photo's notification", () -> notice(notices, "\uD83D\uDCF7") != null);
        friend.send(h -> new SenMessage().sendMessageMap(friend.id, inbox.me, friend.name, friend.avatar, 31.2304, 121.4837, h));
        Wait.until("the location's notification", () -> notice(notices, "\uD83D\uDCCD") != null);
        inbox.controller.newIntent(shadowOf(notice(notices, "\uD83D\uDCCD").contentIntent).getSavedIntent());
        Intent map = shadowOf(inbox.main).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The map intent carries the position, with its latitude as the string that was sent,
        // 31.2304.
        assertEquals("31.2304", ((MapPosition) map.getSerializableExtra(MessageType.Location)).getLatitude());
    }

    @Test
    public void aClosedServiceNoLongerHandlesMessagesAndOneNotYetListenedToStillNotifies() throws Exception {
        List<AVIMTypedMessage> byClosedService = new ArrayList<>();
        ServiceController<MessageSerivce> closed = Robolectric.buildService(MessageSerivce.class).create();
        // The listener is set on a service that is then destroyed; the list staying empty after a
        // live message shows the destroyed service no longer handles arrivals.
        closed.get().setMessageHandlerListener(byClosedService::add);
        closed.destroy();
        Inbox inbox = Inbox.signIn("13900009009");
        Friend friend = new Friend("13900009010");
        friend.send(h -> new SenMessage().sendMessageText(friend.id, inbox.me, friend.name, friend.avatar, h));
        inbox.awaitBadge(1);
        assertTrue(byClosedService.isEmpty());

        inbox.controller.pause().stop();
        AVIMTextMessage hi = new AVIMTextMessage();
        Map<String, Object> attrs = new HashMap<>();
        attrs.put(MessageType.Type, MessageType.Hi);
        attrs.put(MessageType.MESSAGE_NAME, friend.name);
        hi.setAttrs(attrs);
        MessageSerivce bound = Robolectric.buildService(MessageSerivce.class).create().get();
        // A hand-built Hi with only attributes, and a null conversation and client, is passed
        // straight to the handler. This second service has no listener set and the main screen is
        // in the background, so one notification is expected.
        bound.new MessageHandler().onMessage(hi, null, null);
        assertEquals(1, shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    /** The notification whose text starts with the prefix (its message type's sign), or null. */
    private static Notification notice(ShadowNotificationManager notices, String prefix) {
        // Returns the first match in the manager's order.
        for (Notification notice : notices.getAllNotifications()) {
            if (notice.extras.getString(Notification.EXTRA_TEXT).startsWith(prefix)) {
                return notice;
            }
        }
        return null;
    }
}
