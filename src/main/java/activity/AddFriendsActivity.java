/*
 * Opens the add-friends screen. The code string passed in the intent extras under
 * MessageType.COUNTRAT_CODE is handed to AddFriendsFragment.newInstance, and that fragment fills
 * the activity's frame. The header gets a fixed title and a back action that finishes the
 * activity.
 */
package activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.touchyo.R;
import com.touchyo.SwipeBackActivity;

import fragment.AddFriendsFragment;

import type.MessageType;

public class AddFriendsActivity extends SwipeBackActivity {
    private static final String TAG = "AddFriendsActivity";
    @ViewInject(R.id.textView_main_head_title)
    private TextView textView_main_head_title;
    @ViewInject(R.id.textView_main_submit)
    private TextView textView_main_submit;
    @ViewInject(R.id.textView_head_back_view_show)
    private TextView textView_head_back_view_show;
    /**
     * Copied from the intent in onCreate. It is null when the extra is missing, and that null goes
     * straight into AddFriendsFragment.newInstance.
     */
    private String code ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends);
        ViewUtils.inject(this);
        InitViews();
        // getExtras() returns null when the intent carries no extras, so this activity must be
        // started with a bundle or the next line throws.
        Bundle bundle = getIntent().getExtras();
        code = bundle.getString(MessageType.COUNTRAT_CODE);
        showFragment(AddFriendsFragment.newInstance(code));
    }
    //显示Fragment
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.framelayout_AddFriendsActivity,fragment);
        transaction.commitAllowingStateLoss();
    }

    void InitViews() {
        textView_main_head_title.setText(getResources().getText(R.string.AddFriends));
        textView_head_back_view_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finish();
    }
}
