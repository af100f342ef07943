/*
 * Shows a CountryCodeFragment under an area-code title, built from an int type passed in the
 * intent extras under MessageType.COUNTRAT_TYPE. Unlike the swipe-back screens, this activity
 * extends BaseFragmentActivity. The fragment is placed in the frame with the _view_show id, and
 * the header's back label finishes the activity.
 */
package activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.touchyo.BaseFragmentActivity;
import com.touchyo.R;

import fragment.CountryCodeFragment;

import type.MessageType;

public class CountryCodeActivity extends BaseFragmentActivity {


    @ViewInject(R.id.textView_head_back_view_show)
    private TextView textView_head_back_view_show;
    @ViewInject(R.id.textView_main_head_title)
    private TextView textView_main_head_title;
    @ViewInject(R.id.frameLayout_CountryCodeActivity)
    private FrameLayout frameLayout_CountryCodeActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code);
        ViewUtils.inject(this);
        InitViews();
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is absent, so a missing type silently becomes 0. A
        // missing extras bundle, by contrast, makes this line throw.
        showFragment(CountryCodeFragment.newInstance(bundle.getInt(MessageType.COUNTRAT_TYPE)));
    }

    public void InitViews() {
       textView_main_head_title.setText(getResources().getString(R.string.areacode));
        textView_head_back_view_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    //显示Fragment
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout_CountryCodeActivity_view_show,fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
}
