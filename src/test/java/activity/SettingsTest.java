/*
 * The settings screen is opened directly, and tap follows its rows the way a user would: it clicks
 * a view, checks which screen was started and builds that screen. Switch icons are compared by the
 * resource id their drawable came from, and their stored state through SoundFlag. The position
 * switch is also checked on the server, by asking for nearby users from another user's side. Other
 * tests cover the cache folder, the about pages fetched over HTTP from the URL each web view
 * loaded, the guide pager and feedback.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import bean.UserProfile;

import com.touchyo.R;

import interfaceaddress.InterfaceAddress;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Friends;
import testsupport.Toasts;
import testsupport.Users;
import testsupport.Wait;

import type.Parameter;

import utils.ConstantUtil;
import utils.SoundFlag;

/** The settings screen and the screens it opens, as the side menu's "settings" starts it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SettingActivity openSettings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Taps the view and opens the screen it starts. */
    private static <T extends Activity> T tap(Activity from, int view, Class<T> screen) {
        from.findViewById(view).performClick();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The started intent is consumed here and reused to build the next screen, so taps can be
        // chained from screen to screen.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static int icon(ImageView view) {
        // The shadow records the resource id the drawable was created from, so icons can be
        // compared with R.mipmap ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static boolean nearby(UserProfile to, UserProfile seen) throws Exception {
        return Friends.call(InterfaceAddress.Api.FRIENDS_NEARBY, Parameter.USER_ID, to.userId,
                Parameter.LATITUDE, 31.23, Parameter.LONGITUDE, 121.47).toString().contains("\"user_id\":" + seen.userId + ",");
    }

    /** Lets what is under way (here a reply that would redraw the icon) reach the main thread. */
    private static void settle() throws Exception {
        long end = System.currentTimeMillis() + 300;
        // 300 ms of wall-clock time passes inside Wait.until, giving the reply that redraws the
        // icon time to arrive.
        Wait.until("a moment", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void positionSwitchHidesOrShowsMeNearbyAndItsIconFollows() throws Exception {
        UserProfile me = Users.signIn("13600000021");
        UserProfile other = Users.register("13600000022");
        Friends.call(InterfaceAddress.Api.UPDATA_USER_POSITION, Parameter.USER_ID, me.userId,
                Parameter.LATITUDE, 31.23, Parameter.LONGITUDE, 121.47);
        SettingActivity settings = openSettings();
        ImageView position = (ImageView) settings.findViewById(R.id.imageView_SettingFragment_Position_view_show);
        assertEquals(R.mipmap.switch_on, icon(position));

        position.performClick();
        // The switch is judged off only once the server stops listing me near the other user; the
        // icon is checked afterwards.
        Wait.until("me to be hidden", () -> !nearby(other, me));
        settle();
        assertEquals(R.mipmap.switch_off, icon(position));
        assertFalse(SoundFlag.getPositionFlag(settings));

        position.performClick();
        Wait.until("me to be shown", () -> nearby(other, me));
        settle();
        assertEquals(R.mipmap.switch_on, icon(position));
        assertTrue(SoundFlag.getPositionFlag(settings));
    }

    @Test
    public void soundSwitchFlipsTheSoundSetting() {
        SettingActivity settings = openSettings();
        ImageView sound = (ImageView) settings.findViewById(R.id.imageView_SettingFragment_Sound_view_show);
        sound.performClick();
        // One click on the sound switch stores false and shows the off icon.
        assertFalse(SoundFlag.getSoundFlag(settings));
        assertEquals(R.mipmap.switch_off, icon(sound));
    }

    @Test
    public void clearCacheEmptiesTheCacheFolderShowingItsProgress() throws Exception {
        File recording = new File(ConstantUtil.getAudioPath(), "1.amr");
        // mkdirs returning true shows the audio folder did not exist yet, so the test creates it
        // along with one empty recording.
        assertTrue(recording.getParentFile().mkdirs());
        new FileOutputStream(recording).close();

        CleanActivity clean = tap(openSettings(), R.id.relativeLayout_SettingFragment_Cache_TouchYo_view_show, CleanActivity.class);
        // By the time the clean screen is set up, the whole cache folder is gone.
        assertFalse(new File(ConstantUtil.cacheFilePath()).exists());
        ProgressBar bar = (ProgressBar) clean.findViewById(R.id.progressbar_main);
        Wait.until("the progress", () -> bar.getProgress() >= 100);
        TextView label = (TextView) clean.findViewById(R.id.textView_main);
        // The label is the progress divided by ten in integer arithmetic, so a progress of 1000
        // reads "100%" and 105 reads "10%".
        assertEquals(bar.getProgress() / 10 + "%", label.getText().toString());
    }

    /** The page AboutActivity shows, checked to be one the server serves. */
    private static String servedPage(AboutActivity about) throws Exception {
        // The web view is the first child of the frame layout.
        WebView web = (WebView) ((ViewGroup) about.findViewById(R.id.framelayout_SettingWebActivity)).getChildAt(0);
        // The URL the web view last loaded is fetched for real, and it has to answer 200 with an
        // HTML content type.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));
        try (Scanner text = new Scanner(page.getInputStream(), "UTF-8")) {
            // The delimiter \A matches only at the start of input, so the single token read is the
            // whole page.
            return text.useDelimiter("\\A").next();
        }
    }

    @Test
    public void aboutShowsTheVersionAndPagesTheServerServes() throws Exception {
        AboutTouchActivity about = tap(openSettings(), R.id.relativeLayout_SettingFragment_About_TouchYo_view_show, AboutTouchActivity.class);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.textView_AboutTouchFragment_Edition_View_show)).getText().toString());
        assertTrue(servedPage(tap(about, R.id.relativeLayout_SettingFragment_Score_view_show, AboutActivity.class)).contains("Rate TouchYo"));
        assertTrue(servedPage(tap(about, R.id.relativeLayout_SettingFragment_UserAgreement_view_show, AboutActivity.class)).contains("User agreement"));
        // The about (0) and help (3) lines, which AboutActivity takes though no row sends them.
        assertTrue(servedPage(Robolectric.buildActivity(AboutActivity.class, new Intent().putExtra("type", "type")
                .putExtra("line", 0)).setup().get()).contains("About TouchYo"));
        AboutActivity help = Robolectric.buildActivity(AboutActivity.class, new Intent().putExtra("type", "help")
                .putExtra("line", 3)).setup().get();
        // The help page is checked by its text and by the title bar showing the help string.
        assertTrue(servedPage(help).contains("Help"));
        assertEquals(help.getString(R.string.help), ((TextView) help.findViewById(R.id.textView_main_head_title)).getText().toString());
    }

    @Test
    public void featureGuidePagesThroughTheGuide() {
        AboutTouchActivity about = tap(openSettings(), R.id.relativeLayout_SettingFragment_About_TouchYo_view_show, AboutTouchActivity.class);
        FunctionActivity guide = tap(about, R.id.relativeLayout_SettingFragment_Function_view_show, FunctionActivity.class);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewPager_FunctionFragment_view_show);
        assertEquals(4, pages.getAdapter().getCount());
        // Jumping straight to the last of the four pages without smooth scrolling, then idling,
        // lets the pager lay that page out.
        pages.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(pages, guide.getString(R.string.guide_nearby)));
    }

    private static boolean shown(ViewPager pages, String text) {
        // Only the pages the pager currently holds as children are searched, and each child is
        // cast to TextView.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (((TextView) pages.getChildAt(i)).getText().toString().equals(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void feedbackIsSentAndEmptyTextGivesTheMessage() throws Exception {
        Users.signIn("13600000023");
        AboutTouchActivity about = tap(openSettings(), R.id.relativeLayout_SettingFragment_About_TouchYo_view_show, AboutTouchActivity.class);
        HelpFeedbackActivity feedback = tap(about, R.id.relativeLayout_SettingFragment_WithHelpOfFeedback_view_show, HelpFeedbackActivity.class);
        EditText text = (EditText) feedback.findViewById(R.id.editText_HelpFeedbackFragment_Input_show);
        // Whitespace-only feedback gives the content_no_null message and leaves the screen open.
        text.setText("   ");
        feedback.findViewById(R.id.textView_main_submit).performClick();
        assertEquals(feedback.getString(R.string.content_no_null), Toasts.latest());
        assertFalse(feedback.isFinishing());

        text.setText("More stickers please");
        // After typing, the counter reads "380" followed by the words string.
        assertEquals("380" + feedback.getString(R.string.words),
                ((TextView) feedback.findViewById(R.id.textView_HelpFeedbackActivity_NumberWords_view_show)).getText().toString());
        feedback.findViewById(R.id.textView_main_submit).performClick();
        // A successful send finishes the screen and shows the Submit text as a toast.
        Wait.until("the feedback to be sent", feedback::isFinishing);
        assertEquals(feedback.getString(R.string.Submit), Toasts.latest());
    }
}
