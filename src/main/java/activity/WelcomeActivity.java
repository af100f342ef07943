/*
 * Splash screen: it sets up translucent, tinted system bars, then after two seconds opens the main
 * screen when SettingsManager's getconpleteVersion returns true, or the login screen otherwise,
 * and closes itself. The pending start is dropped if the screen is destroyed first.
 */
package activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.touchyo.BaseFragmentActivity;
import com.touchyo.R;
import com.touchyo.SystemBarTintManager;

import type.MessageType;

import uihelper.UIHelper;

import utils.SettingsManager;

/**
 * 欢迎页
 */
public class WelcomeActivity extends BaseFragmentActivity {

    @ViewInject(R.id.fragment_WelcomeActivity_view_show)
    private FrameLayout fragment_WelcomeActivity_view_show; // 最顶层


    private Bundle bundle;

    /**
     * Created on the main thread, so the delayed runnable runs there and can start activities
     * directly.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ViewUtils.inject(this);
        initSystemBar();
        // postDelayed takes milliseconds, so 2000 gives a two-second splash.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SettingsManager.getInstance().getconpleteVersion()) {
                    bundle = new Bundle();
                    // The main screen opens with MESSAGE_LIST false, the same extra the profile
                    // page sends.
                    bundle.putBoolean(MessageType.MESSAGE_LIST, false);
                    showActivity(bundle, true, MainActivity.class);
                } else {
                    bundle = new Bundle();
                    // The login screen gets the same fixed COUNTRAT_CODE value as from
                    // UserProtocolActivity.
                    bundle.putString(MessageType.COUNTRAT_CODE, "86");
                    showActivity(bundle, false, LogInActivity.class);
                }
            }
        }, 2000);
    }

    /**
     * Both branches start the target with the bundle and close the splash; isType does not change
     * the outcome.
     */
    public void showActivity(Bundle bundle, boolean isType, Class<?> object) {
        if (isType){
            UIHelper.ShowActivity(this, object,bundle);
            finish();
        }else{
            UIHelper.ShowActivity(this, object, bundle);
            finish();
        }
    }


    /** 设置根布局参数 */
    public void initSystemBar() {
        // The translucent flags are applied only on KitKat or later; fitsSystemWindows then pads
        // the root frame so content stays clear of the bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            fragment_WelcomeActivity_view_show.setFitsSystemWindows(true);
            fragment_WelcomeActivity_view_show.setClipToPadding(true);
        }

        // Tint setup runs on every version; the status bar is set white twice, once from the
        // resource and once as a colour, to the same value.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.white);
        tintManager.setStatusBarTintColor(getResources().getColor(R.color.white));
        // 使用颜色资源
        /** 设置状态栏字体颜色深色*/
        tintManager.setStatusBarDarkMode(true, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early (back) cancels the pending start of the next screen.
        handler.removeCallbacksAndMessages(null);
        finish();
    }
}
