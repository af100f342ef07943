package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.touchyo.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import senmessage.SenMessage;

import testsupport.Friend;
import testsupport.Inbox;
import testsupport.Media;
import testsupport.Users;
import testsupport.Wait;

import utils.SoundFlag;

/** A friend's message reaching the main screen through MessageSerivce. */
@RunWith(RobolectricTestRunner.class)
public class MessageReceivingTest {

    @Test
    public void aHiRaisesTheBadgeWithTheSoundWhenSoundIsOn() throws Exception {
        String me = String.valueOf(Users.signIn("13900009001").userId);
        Friend friend = new Friend("13900009002");
        SoundFlag.setSoundFlag(RuntimeEnvironment.getApplication(), true);
        Inbox inbox = Inbox.open();

        friend.send(h -> new SenMessage().sendMessageText(friend.id, me, friend.name, friend.avatar, h));
        inbox.awaitBadge(1);

        assertEquals(R.raw.sound_yo, shadowOf(Media.players.get(0)).getSourceResId());
        assertTrue(Media.players.get(0).isPlaying());
    }

    @Test
    public void withSoundOffTheBadgeRisesSilently() throws Exception {
        String me = String.valueOf(Users.signIn("13900009003").userId);
        Friend friend = new Friend("13900009004");
        SoundFlag.setSoundFlag(RuntimeEnvironment.getApplication(), false);
        Inbox inbox = Inbox.open();

        friend.send(h -> new SenMessage().sendMessageText(friend.id, me, friend.name, friend.avatar, h));
        inbox.awaitBadge(1);

        assertTrue(Media.players.isEmpty());
    }

    @Test
    public void inTheBackgroundItIsNotifiedUntilTheNotificationOpensTheBox() throws Exception {
        String me = String.valueOf(Users.signIn("13900009005").userId);
        Friend friend = new Friend("13900009006");
        Inbox inbox = Inbox.open();
        inbox.controller.pause().stop();
        ShadowNotificationManager notices = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

        friend.send(h -> new SenMessage().sendMessageText(friend.id, me, friend.name, friend.avatar, h));
        Wait.until("the notification", () -> notices.size() == 1);
        Notification notice = notices.getAllNotifications().get(0);
        assertTrue(notice.extras.getString(Notification.EXTRA_TEXT).endsWith(friend.name));

        inbox.controller.newIntent(shadowOf(notice.contentIntent).getSavedIntent());
        Wait.until("the message box", () -> inbox.list() != null);
        assertEquals(0, notices.size());
    }
}
