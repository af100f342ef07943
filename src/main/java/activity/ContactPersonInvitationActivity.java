/*
 * Shows the contacts invitation screen. onCreate injects the views, sets the title and a back
 * action that finishes the activity, then places a new ContactPersonInvitationFragment in the
 * frame. No intent extras are read.
 */
package activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.touchyo.R;
import com.touchyo.SwipeBackActivity;

import fragment.ContactPersonInvitationFragment;

public class ContactPersonInvitationActivity extends SwipeBackActivity {

    @ViewInject(R.id.textView_main_head_title)
    private TextView textView_main_head_title;
    @ViewInject(R.id.textView_head_back_view_show)
    private TextView textView_head_back_view_show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contant_person_invitation_activity_layout);
        ViewUtils.inject(this);
        textView_main_head_title.setText(R.string.mail_list);
        textView_head_back_view_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ShowFragments(new ContactPersonInvitationFragment());
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }

    //显示Fragment
    public void ShowFragments(Fragment fragment){
        FragmentManager manager = getSupportFragmentManager();
        // replace clears any fragment already in the frame before adding this one.
        // commitAllowingStateLoss lets the commit happen even after state has been saved.
        manager.beginTransaction().replace(R.id.framelayout_Contact_Person_Invitation,fragment).commitAllowingStateLoss();
    }
}
