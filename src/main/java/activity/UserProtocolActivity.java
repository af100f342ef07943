/*
 * Shows the user agreement in a web fragment inside this screen and leads back to the login
 * screen. onCreate injects the views, sets the title and the back action, then places a fragment
 * built for the agreement page into the frame. The server base comes from a system property, with
 * a built-in default when it is unset.
 */
package activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.touchyo.BaseFragmentActivity;
import com.touchyo.R;

import fragment.UserProtocolFragment;

import type.MessageType;

import uihelper.UIHelper;

/**
 * 用户协议
 */

public class UserProtocolActivity extends BaseFragmentActivity {
    private static final String TAG = "UserProtocolActivity";

    @ViewInject(R.id.textView_main_head_title)
    private TextView textView_main_head_title; // 用户协议

    @ViewInject(R.id.textView_head_back_view_show)
    private TextView textView_head_back_view_show; //返回


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userprotocol_activity);
        ViewUtils.inject(this);
        InitViews();
        UserProtocolFragment protocolFragment = new UserProtocolFragment();
        // newInstance is called on a throwaway instance; only the fragment it returns is shown.
        showSettingsFragment(protocolFragment.newInstance(System.getProperty("touchyo.server", "http://api.portal.example") + "/official/statement/agreementPage.api"));
    }

    public void showSettingsFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.framelayout_UserProtocolActivity, fragment);
        // commitAllowingStateLoss lets the replace go through even after state was saved, at the
        // cost of it being lost on restore.
        ft.commitAllowingStateLoss();
    }

    void InitViews() {
        textView_main_head_title.setText(R.string.settings_agreement);
        textView_head_back_view_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The login screen receives a fixed COUNTRAT_CODE value, the same one
                // WelcomeActivity passes.
                bundle.putString(MessageType.COUNTRAT_CODE, "86");
                UIHelper.ShowActivity(UserProtocolActivity.this, LogInActivity.class, bundle);
                // Back opens a new login screen rather than returning to the previous one, and
                // this screen then closes.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.finish();
    }
}
