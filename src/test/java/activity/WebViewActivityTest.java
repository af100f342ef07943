/*
 * Covers a link message read from the message box. A friend sends a URL, and the page activity
 * built from the inbox's read intent must load it and leave volume keys unhandled. Saving is
 * confirmed three ways: a specific broadcast action, a toast, and the user's saved links fetched
 * from the server through the app's own HTTP helper. Sharing is checked through the intent handed
 * to the friend-share screen.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;

import bean.Collection;

import com.touchyo.R;

import http.NetworkDataHeleper;

import interfaceaddress.InterfaceAddress;
import interfaceaddress.POSTParams;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import senmessage.SenMessage;

import testsupport.Friend;
import testsupport.Inbox;
import testsupport.Toasts;
import testsupport.Wait;

import type.MessageType;
import type.Parameter;

/** A link read in the message box: its page, saved to my links with its sender, shared to friends. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void aLinkOpensItsPageToBeSavedWithItsSenderOrShared() throws Exception {
        Inbox inbox = Inbox.signIn("13900009031");
        Friend friend = new Friend("13900009032");
        String link = "http://example.org/news";
        // The friend sends through the app's own SenMessage content path with the link as content,
        // so the inbox receives it as a real message.
        friend.send(h -> new SenMessage().sendMessageContent(friend.id, inbox.me, friend.name, friend.avatar, link, h));
        inbox.openBox(1);

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, inbox.read(0)).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webView_MyWebViewFragment_view_show);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // dispatchKeyEvent returning false means the activity did not consume the volume key.
        assertFalse("volume keys keep their system handling",
                page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        page.findViewById(R.id.textView_MyWebViewFragment_Save_view_show).performClick();
        // Polls the broadcasts recorded by the application for that action, since saving finishes
        // asynchronously.
        Wait.until("the saved-links broadcast", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .stream().anyMatch(i -> "0X000000000000000012".equals(i.getAction())));
        assertEquals(page.getString(R.string.save_link_ok), Toasts.latest());
        // The account is fresh for this test, so the first saved link is the one just saved.
        Collection saved = savedLinks(inbox.me).get(0);
        assertEquals(link, saved.url);
        // objectid holds the friend's id, which ties the saved link to its sender.
        assertEquals(friend.id, saved.objectid);

        page.findViewById(R.id.textView_MyWebViewFragment_Share_view_show).performClick();
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(FriendsShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen receives the link itself under the URI extra.
        assertEquals(link, share.getStringExtra(MessageType.URI));
    }

    /** My saved links as the saved-links screen asks for them. */
    private static List<Collection> savedLinks(String me) throws Exception {
        List<Collection> links = new ArrayList<>();
        POSTParams params = new POSTParams();
        params.put(Parameter.USERID, me);
        // The response arrives on this Handler; its message object is parsed into Collection items
        // and appended to the local list.
        NetworkDataHeleper.getInstance().open(InterfaceAddress.returnUrl(InterfaceAddress.Api.COLLECTION_API), params,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        links.addAll(new Collection().fromJson(msg.obj.toString()));
                    }
                });
        // Waits until the list is non-empty, so a response with no links never satisfies the wait.
        Wait.until("my saved links", () -> !links.isEmpty());
        return links;
    }
}
