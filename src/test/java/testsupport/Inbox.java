package testsupport;

import static org.robolectric.Shadows.shadowOf;

import activity.MainActivity;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.touchyo.R;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The signed-in user's main screen (MainScreen.launch) on a phone with storage and sound, its
 * message badge and the message box it opens.
 */
public final class Inbox {
    public final ActivityController<MainActivity> controller;
    public final MainActivity main;
    /** The signed-in user's id. */
    public final String me;

    private Inbox(String phone) throws Exception {
        me = String.valueOf(Users.signIn(phone).userId);
        Media.playable(); // the arrival sound
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage
        controller = MainScreen.launch();
        main = controller.get();
    }

    /** Signs the phone's user in and opens its main screen. */
    public static Inbox signIn(String phone) throws Exception {
        return new Inbox(phone);
    }

    public TextView badge() {
        return (TextView) main.findViewById(R.id.textView_MainFragment_MessageSize_view_show);
    }

    /** Waits until the badge counts the messages. */
    public void awaitBadge(int count) throws Exception {
        Wait.until(count + " on the badge", () -> badge().getVisibility() == View.VISIBLE
                && String.valueOf(count).equals(badge().getText().toString()));
    }

    /** Waits for the messages on the badge, taps it and returns the box's list. */
    public RecyclerView openBox(int messages) throws Exception {
        awaitBadge(messages);
        badge().performClick();
        Wait.until("the message box", () -> list() != null && list().getChildCount() > 0);
        return list();
    }

    public RecyclerView list() {
        return (RecyclerView) main.findViewById(R.id.recyclerView_MessageBoxFragment_MessageList_view_show);
    }

    /** Taps the row's readable part and returns what the box started. */
    public Intent read(int row) {
        list().getChildAt(row).findViewById(R.id.linearLayout_item_MessageRead_view_show).performClick();
        return shadowOf(main).getNextStartedActivity();
    }
}
