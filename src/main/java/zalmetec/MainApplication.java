/*
 * Sets up process-wide libraries once, when the application starts: the Testin agent, the system
 * user id, the image loader with its default configuration, the app-context and settings helpers,
 * the SMS SDK and the AVOSCloud SDK. It then loads the default shared preferences and sets the
 * push callback.
 */
package zalmetec;

import activity.MainActivity;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.smssdk.SMSSDK;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.testin.agent.TestinAgent;

import utils.ConstantUtil;
import utils.SettingsManager;
import utils.StorageSystemUserId;
import utils.SystemUtils;

public class MainApplication extends Application {
    /**
     * Static and null until onCreate assigns it, so any read before the application starts sees
     * null.
     */
    public static SharedPreferences preferences;
    @Override
    public void onCreate() {
        super.onCreate();
        TestinAgent.init(this, "YOUR_TESTIN_APP_KEY", "Test");
        StorageSystemUserId.setSystemUserId(this, ConstantUtil.SYS_ID);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        SystemUtils.setAppContext(getApplicationContext());
        SettingsManager.getInstance().init(getApplicationContext());
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET", false);
        AVOSCloud.initialize(this, "YOUR_AVOSCLOUD_APP_ID", "YOUR_AVOSCLOUD_APP_KEY");

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Set after AVOSCloud.initialize; tapping a push notification opens MainActivity.
        PushService.setDefaultPushCallback(this, MainActivity.class);

    }


}
