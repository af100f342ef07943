/*
 * Shows the settings screen, hosting a SettingFragment under a title bar whose back view finishes
 * the activity. UserSignOut shows the loading dialog and, only when the network check passes,
 * broadcasts FILSH_AVTIVITY and closes the SenMessage. It then clears the cache, blanks the
 * installation's TOUCHYOID entry, calls completeVersion with false and closes the IM client. The
 * close callback dismisses the dialog and opens WelcomeActivity. Without a network, UserSignOut
 * only shows a toast and dismisses the dialog.
 */
package activity;

import action.IntentAction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import bean.UserProfile;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.touchyo.R;
import com.touchyo.SwipeBackActivity;

import dialog.CreateLoadingDialog;

import fragment.SettingFragment;

import network.NetworkHelper;

import senmessage.AVImClientManager;
import senmessage.SenMessage;

import type.MessageType;

import uihelper.UIHelper;

import utils.CacheManager;
import utils.MyToast;
import utils.SettingsManager;

/**
 * desc    设置
 */
public class SettingActivity extends SwipeBackActivity {

    @ViewInject(R.id.textView_main_head_title)
    private TextView textView_main_head_title;

    @ViewInject(R.id.textView_head_back_view_show)
    private TextView textView_head_back_view_show;


    private CreateLoadingDialog createLoadingDialog;

    /**
     * Closed during UserSignOut, before the cache is cleared.
     */
    private SenMessage senMessage = new SenMessage();

    private UserProfile userProfile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        userProfile = new UserProfile();

        createLoadingDialog = new CreateLoadingDialog(this);

        ViewUtils.inject(this);

        InitViews();

        showSettingsFragment(new SettingFragment());
    }

    /**
     * 控件初始化
     */
    public void InitViews() {

        textView_main_head_title.setText(getResources().getText(R.string.settings));

        textView_head_back_view_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Replaces whatever fragment is in framelayout_SettingActivity, and the commit is allowed
     * after state has been saved.
     */
    public void showSettingsFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.framelayout_SettingActivity, fragment);
        transaction.commitAllowingStateLoss();
    }


    /**
     * 退出账号
     */
    public void UserSignOut() {

        createLoadingDialog.show();
        // The dialog is shown before this check, so the no-network branch has to dismiss it again.
        if (NetworkHelper.checkNetState(this)) {

            // The FILSH_AVTIVITY broadcast goes out first, before any local state is wiped.
            sendRec();

            senMessage.close();

            CacheManager.getInstance().clear();

            // Overwrites the installation's MessageType.TOUCHYOID entry with an empty string and
            // saves it in the background. The sign-out does not wait for that save.
            AVInstallation.getCurrentInstallation().put(MessageType.TOUCHYOID, "");
            AVInstallation.getCurrentInstallation().saveInBackground();

            SettingsManager.getInstance().completeVersion(SettingActivity.this, false);

            // Runs last. Closing the client is asynchronous, and the sign-out continues only in
            // this callback.
            AVImClientManager.getInstance().getClient().close(new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {
                    // The local session is already wiped, so the dialog closes and WelcomeActivity
                    // opens whether or not the IM client closed cleanly.
                    createLoadingDialog.dismiss();
                    showActivity();
                }
            });

        } else {
            MyToast.isShow(SettingActivity.this, R.string.netwrokerror);
            createLoadingDialog.dismiss();

        }

    }


    /**
     * Opens WelcomeActivity and finishes this screen so it does not stay on the back stack.
     */
    public void showActivity() {
        UIHelper.ShowActivity(this, WelcomeActivity.class);
        finish();
    }

    public void sendRec() {

        Intent intent = new Intent();
        intent.setAction(IntentAction.FILSH_AVTIVITY);
        sendBroadcast(intent);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        finish();

    }

}
