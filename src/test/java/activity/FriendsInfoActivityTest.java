/*
 * Tests the friend profile opened from a friend's row on the main screen. profile() signs in,
 * makes the two accounts friends, taps the row's avatar and builds FriendsInfoActivity from the
 * started intent; it keeps the main activity and the controller in fields. One test uploads the
 * friend's avatar first and then tries the photo viewer's gestures: double tap to zoom, long press
 * to save, single tap to close. The other two delete the friend through the confirmation popup and
 * expect the main list to drop the row, whether the profile is recreated first or destroyed before
 * the reply.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.touchyo.PhotoViewActivity;
import com.touchyo.R;

import http.SubmitRequester;

import interfaceaddress.InterfaceAddress;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.MainScreen;
import testsupport.Users;
import testsupport.Wait;

import type.Parameter;

import utils.ConstantUtil;

/** A friend's profile from the avatar on the friend's row: the big avatar, and deleting the friend. */
@RunWith(RobolectricTestRunner.class)
public class FriendsInfoActivityTest {
    /**
     * Kept so the deletion tests can check the main list after the profile has closed.
     */
    private MainActivity main;
    /**
     * The controller, not just the activity, is kept so tests can recreate or destroy the profile.
     */
    private ActivityController<FriendsInfoActivity> profile;

    /** The friend's profile, opened by a tap on the avatar on the friend's row. */
    private FriendsInfoActivity profile(String me, String friend) throws Exception {
        MainScreen.friendOf(Users.signIn(me), friend);
        main = MainScreen.launch().get();
        MainScreen.row(main, friend).findViewById(R.id.imageView_item_FriendsListAdapter_Head_view_show).performClick();
        // Runs main-thread work posted by the tap, up to 300 ms' worth, before the started
        // activity is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        profile = Robolectric.buildActivity(FriendsInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        FriendsInfoActivity info = profile.get();
        // For the accounts these tests create, both the nickname and the phone field show the
        // friend's phone number.
        assertEquals(friend, ((TextView) info.findViewById(R.id.textView_FriendsInfoFragment_from_Nickname_view_show)).getText().toString());
        assertEquals(friend, ((TextView) info.findViewById(R.id.textView_FriendsInfoFragment_from_phone_view_show)).getText().toString());
        return info;
    }

    /** The friend's phone uploads its avatar, a picture of the app's own, named with no extension. */
    private static void uploadAvatar(long userId) throws Exception {
        // The temp file is given an empty suffix, so the uploaded file has no extension.
        File picture = File.createTempFile("avatar", "");
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.mipmap.login_pouxiang)) {
            Files.copy(in, picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter(Parameter.USER_ID, String.valueOf(userId));
        params.addBodyParameter(Parameter.FILE, picture);
        final boolean[] done = new boolean[1];
        // Only a message with what equal to 1002 sets done; Wait.until keeps polling until one
        // arrives.
        new SubmitRequester().submitNetworkResponse(params, InterfaceAddress.returnUrl(InterfaceAddress.Api.USER_LOGO), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                done[0] = msg.what == 1002;
            }
        });
        Wait.until("the avatar upload", () -> done[0]);
    }

    private static void touch(View view, long down, long at, int action) {
        // Every event lands at (160, 240) with no meta state; only the timing and the action
        // differ.
        view.dispatchTouchEvent(MotionEvent.obtain(down, at, action, 160, 240, 0));
    }

    @Test
    public void theAvatarOpensBigZoomsSavesAndClosesOnATap() throws Exception {
        // Marks external storage as mounted, so the save step has somewhere to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage
        uploadAvatar(Users.register("13800000302").userId);
        FriendsInfoActivity info = profile("13800000301", "13800000302");
        info.findViewById(R.id.imageView_FriendsInfoFragment_IndividualHead_view_show).performClick();
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        ImageView photo = (ImageView) viewer.findViewById(R.id.imageView_MyPhotoViewFragment_view_show);
        // An intrinsic width above 1 separates the loaded avatar from an empty or one-pixel
        // drawable.
        Wait.until("the avatar to load", () -> photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() > 1);

        float[] before = new float[9];
        float[] after = new float[9];
        photo.getImageMatrix().getValues(before);
        long down = SystemClock.uptimeMillis();
        // Two taps 100 ms apart, each 30 ms long, make a double tap; the matrix's x scale must
        // grow afterwards.
        touch(photo, down, down, MotionEvent.ACTION_DOWN);
        touch(photo, down, down + 30, MotionEvent.ACTION_UP);
        touch(photo, down + 100, down + 100, MotionEvent.ACTION_DOWN);
        touch(photo, down + 100, down + 130, MotionEvent.ACTION_UP);
        // Idles the looper for a second so the zoom can finish before the matrix is read again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        photo.getImageMatrix().getValues(after);
        assertTrue("a double tap zooms in", after[Matrix.MSCALE_X] > before[Matrix.MSCALE_X]);

        down = SystemClock.uptimeMillis();
        touch(photo, down, down, MotionEvent.ACTION_DOWN);
        // A full second between down and up makes a long press, which opens the save popup.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(photo, down, down + 1000, MotionEvent.ACTION_UP);
        PopupWindow save = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(save.isShowing());
        save.getContentView().findViewById(R.id.textView_MyPhotoViewFragment_Preservation_Local_view_show).performClick();
        // After saving, exactly one file must be in the avatars folder.
        assertEquals(1, new File(ConstantUtil.getAvatarsPath()).list().length);
        assertEquals("Picture saved", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.textView_MyToast_content_view)).getText().toString());

        // A single tap, with the double-tap window then allowed to pass, closes the viewer.
        down = SystemClock.uptimeMillis();
        touch(photo, down, down, MotionEvent.ACTION_DOWN);
        touch(photo, down, down + 30, MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void deletingTheFriendUnfollowsAndTheMainListReloads() throws Exception {
        profile("13800000311", "13800000312");
        // recreate rebuilds the activity as a rotation would; the friend's phone number must still
        // be shown.
        FriendsInfoActivity info = profile.recreate().get(); // the phone turned: the profile stays
        assertEquals("13800000312", ((TextView) info.findViewById(R.id.textView_FriendsInfoFragment_from_phone_view_show)).getText().toString());
        info.findViewById(R.id.textView_FriendsInfoFragment_deleteFriends_view_show).performClick();
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(confirm.isShowing());
        // The popup's exit row confirms the delete.
        confirm.getContentView().findViewById(R.id.linearLayout_FriendsInfoFragment_exit_view_show).performClick();

        Wait.until("the profile to close", info::isFinishing);
        // The friend's row disappears only once the main list has reloaded after the unfollow.
        Wait.until("the friend to leave the main list", () -> MainScreen.find(main, "13800000312") == null);
    }

    @Test
    public void leavingBeforeTheAnswerStillReloadsTheMainList() throws Exception {
        FriendsInfoActivity info = profile("13800000313", "13800000314");
        info.findViewById(R.id.textView_FriendsInfoFragment_deleteFriends_view_show).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.linearLayout_FriendsInfoFragment_exit_view_show).performClick();
        // The profile is torn down right after the confirmation, before the server answers; the
        // main list must still reload.
        profile.pause().stop().destroy();

        Wait.until("the friend to leave the main list", () -> MainScreen.find(main, "13800000314") == null);
    }
}
