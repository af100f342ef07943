/*
 * Tests changing and viewing the user's own avatar in UserInfoActivity. The helpers write a 60 x
 * 40 PNG, answer the photo picker's launch with that file as the chosen photo, find a button on
 * the shown popup, and open the profile from the side menu while keeping the MainActivity. The
 * first test follows a successful upload to the server record, the local avatars file, three image
 * views and the big-photo viewer. The second points the cached profile at an account the server
 * lacks and checks that the refusal leaves nothing behind.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import bean.UserProfile;

import com.touchyo.PhotoViewActivity;
import com.touchyo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.MainScreen;
import testsupport.TestApplication;
import testsupport.Toasts;
import testsupport.Users;
import testsupport.Wait;

import type.MessageType;

import utils.CacheManager;
import utils.ConstantUtil;

/**
 * The avatar, from the side menu's header: a photo picked through the picker is uploaded and then
 * shown in the profile, the menu and the main screen; "view big avatar" opens the photo viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {
    /**
     * Set by openProfileFromMenu, so the first test can inspect the menu and the main screen after
     * the upload.
     */
    private MainActivity main;

    /** A 60 x 40 picture, as the picker hands back a copy of the chosen photo. */
    private static File photo() throws Exception {
        // The same cache-folder file is rewritten on each call.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void pick(Activity activity, File photo) {
        // The picker must be the next activity started after the popup tap; its own intent is
        // passed back so the result matches that request.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPickerActivity.KEY_SELECTED_PHOTOS, paths));
    }

    /** The 40 x 40 round cut of the picked photo, as against the placeholder or a picture URL. */
    private static boolean showsPickedPhoto(Activity activity, int view) {
        Drawable head = ((ImageView) activity.findViewById(view)).getDrawable();
        // Width tells the cases apart: the round cut of a 60 x 40 photo is 40 wide (the shorter
        // edge), while the full-size photo is 60 wide.
        return head instanceof BitmapDrawable && ((BitmapDrawable) head).getBitmap().getWidth() == 40;
    }

    private UserInfoActivity openProfileFromMenu(String phone) throws Exception {
        Users.signIn(phone);
        MainActivity main = MainScreen.launch().get();
        ListView menu = (ListView) main.findViewById(R.id.listView_MenuFragment_title_view_show);
        // The first menu row opens the profile; the started intent is checked and then used to
        // build the activity.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageType.MAIN_USER, started.getStringExtra(MessageType.LOGIN_TYPE));
        this.main = main;
        return Robolectric.buildActivity(UserInfoActivity.class, started).setup().get();
    }

    /** A button of the popup the avatar tap shows. */
    private static View popup(int id) {
        // Takes the most recently shown popup from the application shadow, so it must be called
        // right after the tap that opens it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void pickedPhotoIsUploadedAndShownInProfileMenuAndMainScreen() throws Exception {
        UserInfoActivity profile = openProfileFromMenu("13600000011");
        UserProfile me = new UserProfile().currentUser();
        profile.findViewById(R.id.imageView_UserInfoActivity_Head_view_show).performClick();
        popup(R.id.textView_UserInfoActivity_SeeModifyAvatar_view_show).performClick();
        pick(profile, photo());
        // The success toast is the sign that the upload finished, so the test polls for its text.
        Wait.until("the upload", () -> profile.getString(R.string.modifyavatar_ok).equals(Toasts.latest()));

        // The server record now holds a relative /files/ path, which the viewer later receives
        // prefixed with the server origin.
        assertTrue(Users.register("13600000011").avatar.startsWith("/files/"));
        assertTrue(new File(ConstantUtil.getAvatarsPath(String.valueOf(me.userId))).isFile());
        assertTrue(showsPickedPhoto(profile, R.id.imageView_UserInfoActivity_Head_view_show));
        assertTrue(showsPickedPhoto(main, R.id.imageView_MenuFragment_head_view_show));
        assertTrue(showsPickedPhoto(main, R.id.imageView_MainFragment_UserHead_view_show));

        // After this tap the profile is expected to finish and the user to be re-read; the cached
        // avatar must then equal the server's.
        profile.findViewById(R.id.textView_UserEdit_Name_view_show).performClick();
        Wait.until("the profile to be re-read", profile::isFinishing);
        String avatar = new UserProfile().currentUser().avatar;
        assertEquals(Users.register("13600000011").avatar, avatar);
        // A fresh profile is built from the same intent, and this time the popup's other button is
        // used.
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class, profile.getIntent()).setup().get();
        again.findViewById(R.id.imageView_UserInfoActivity_Head_view_show).performClick();
        popup(R.id.textView_UserInfoActivity_SeeBigAvatar_view_show).performClick();
        Intent viewer = shadowOf(again).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the full URL, origin plus relative path, and the user id as the
        // photo name.
        assertEquals(TestApplication.server().origin() + avatar, viewer.getStringExtra(MessageType.PHOTO_PATH));
        assertEquals(String.valueOf(me.userId), viewer.getStringExtra(MessageType.PHOTO_NAME));
        PhotoViewActivity big = Robolectric.buildActivity(PhotoViewActivity.class, viewer).setup().get();
        ImageView photo = (ImageView) big.findViewById(R.id.imageView_MyPhotoViewFragment_view_show);
        // A width of 60 means the uncropped upload, not the 40-wide round cut.
        Wait.until("the uploaded photo, full size", () -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 60);
    }

    @Test
    public void refusedUploadKeepsTheOldAvatar() throws Exception {
        UserProfile gone = Users.signIn("13600000012");
        // Replacing the id and caching the profile makes UserInfoActivity upload for an id the
        // server does not know.
        gone.userId = 13600000012L; // an account the server does not know
        CacheManager.getInstance().cacheData(CacheManager.Type.USER_PROFILE, gone.toJson());
        // Built directly with the MAIN_USER login type, without the menu, so the main field stays
        // unset in this test.
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra(MessageType.LOGIN_TYPE, MessageType.MAIN_USER)).setup().get();
        profile.findViewById(R.id.imageView_UserInfoActivity_Head_view_show).performClick();
        popup(R.id.textView_UserInfoActivity_SeeModifyAvatar_view_show).performClick();
        pick(profile, photo());
        Wait.until("the refusal", () -> profile.getString(R.string.modifyavatar_eroor).equals(Toasts.latest()));

        // Nothing is saved under the refused id, and the head does not show the picked photo.
        assertFalse(new File(ConstantUtil.getAvatarsPath("13600000012")).exists());
        assertFalse(showsPickedPhoto(profile, R.id.imageView_UserInfoActivity_Head_view_show));
    }
}
