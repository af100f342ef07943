/*
 * Shows a friend chooser for sharing. The string under MessageType.URI in the intent extras is
 * handed to FriendsShareFragment.newInstance, and the resulting fragment is committed into the
 * frame during onCreate. The header gets a fixed title and a back action that finishes the
 * activity.
 */
package activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.touchyo.R;
import com.touchyo.SwipeBackActivity;

import fragment.FriendsShareFragment;

import type.MessageType;

public class FriendsShareActivity extends SwipeBackActivity{
    @ViewInject(R.id.textView_main_head_title)
    private TextView textView_main_head_title;
    @ViewInject(R.id.textView_head_back_view_show)
    private TextView textView_head_back_view_show;
    private FriendsShareFragment friendsShareFragment = new FriendsShareFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_share);
        // Injecting with the activity as target fills the annotated TextView fields. This must
        // happen before InitViews sets the title and click listener on them.
        ViewUtils.inject(FriendsShareActivity.this);
        InitViews();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // If the URI extra is absent, getString yields null and the fragment is built with null.
        // If there are no extras at all, getExtras() returns null and this line throws.
        transaction.replace(R.id.framelayout_FriendsShareActivity,FriendsShareFragment.newInstance(getIntent().getExtras().getString(MessageType.URI))).commitAllowingStateLoss();
    }

    void InitViews() {
        textView_main_head_title.setText(getResources().getText(R.string.Choosefriends));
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
