/*
 * Hosts an AboutTouchFragment under a fixed header. onCreate sets the layout, injects the
 * annotated views, sets the title and the back action, then places a new fragment in the frame. No
 * intent extras are read, so the activity can be started with a plain intent.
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

import fragment.AboutTouchFragment;

public class AboutTouchActivity extends SwipeBackActivity {
    private static final String TAG = "AboutTouchActivity";
    @ViewInject(R.id.textView_main_head_title)
    private TextView textView_main_head_title;
    @ViewInject(R.id.textView_head_back_view_show)
    private TextView textView_head_back_view_show;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_touch_activity);
        ViewUtils.inject(this);
        InitViews();
        ShowFragments(new AboutTouchFragment());
    }

    void InitViews() {
        textView_main_head_title.setText(getResources().getText(R.string.settings_touchYo));
        textView_head_back_view_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //显示Fragment
    public void ShowFragments(Fragment fragment){
        FragmentManager manager = getSupportFragmentManager();
        // replace first removes whatever fragment is already in the frame, so calling this again
        // swaps the content rather than stacking it. commitAllowingStateLoss permits the commit
        // even after state has been saved.
        manager.beginTransaction().replace(R.id.framelayout_AboutTouch,fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
}
