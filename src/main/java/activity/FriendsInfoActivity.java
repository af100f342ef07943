/*
 * Shows a friend's details: the FromProfile taken from the starting intent goes to
 * FriendsInfoFragment in the host layout, without a back-stack entry.
 */
package activity;

import android.os.Bundle;

import bean.FromProfile;

import com.touchyo.R;
import com.touchyo.SwipeBackActivity;

import fragment.FriendsInfoFragment;

import type.MessageType;

/**
 * 好友资料: hosts FriendsInfoFragment for the friend passed under MessageType.FROM_TYPE.
 */
public class FriendsInfoActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // With no such extra this is null, and it goes on to the fragment as is.
        FromProfile from = (FromProfile) getIntent().getSerializableExtra(MessageType.FROM_TYPE);
        showFragment(R.id.framelayout_fragment_host, FriendsInfoFragment.newInstance(from), false);
    }
}
