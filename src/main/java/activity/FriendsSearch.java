/*
 * Opens a friend search. Two strings from the intent extras are passed, in this order, to
 * FriendsSearchFragment.newInstance: the code under MessageType.COUNTRAT_CODE and the phone number
 * under MessageType.MessageType_Phone_Num. The resulting fragment fills the frame, and the header
 * shows a fixed title whose back label finishes the activity.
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

import fragment.FriendsSearchFragment;

import type.MessageType;

public class FriendsSearch extends SwipeBackActivity {
    @ViewInject(R.id.textView_head_back_view_show)
    private TextView textView_head_back_view_show;
    @ViewInject(R.id.textView_main_head_title)
    private TextView textView_main_head_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_search);
        ViewUtils.inject(this);
        InitViews();
        Bundle bundle = getIntent().getExtras();
        // Argument order matters: code first, phone number second. Either string is null if its
        // key is missing, while a missing bundle makes this line throw.
        showFragment(FriendsSearchFragment.newInstance(bundle.getString(MessageType.COUNTRAT_CODE), bundle.getString(MessageType.MessageType_Phone_Num)));
    }
    //显示Fragment
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.framelayout_FriendsSearch,fragment);
        transaction.commitAllowingStateLoss();
    }

    void InitViews() {
        textView_main_head_title.setText(getResources().getString(R.string.find_friends));
        textView_head_back_view_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
}
