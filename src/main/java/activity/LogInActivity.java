package activity;

import android.content.Intent;
import android.os.Bundle;

import com.touchyo.BaseFragmentActivity;
import com.touchyo.R;

import fragment.LoginFragement;

import type.MessageType;

/**
 * 登录: hosts LoginFragement for the country code passed under MessageType.COUNTRAT_CODE.
 * Declared singleTask, so the area-code picker and the agreement screen, which start it again,
 * come back to this screen with the new code instead of stacking another one.
 */
public class LogInActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        showLogin(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showLogin(intent);
    }

    private void showLogin(Intent intent) {
        showFragment(R.id.framelayout_fragment_host,
                LoginFragement.newInstance(intent.getStringExtra(MessageType.COUNTRAT_CODE)), false);
    }
}
