/*
 * Shows a FunctionFragment under a header titled with the guide text, and the back label finishes
 * the activity. onCreate must inject the views before InitViews, since the header fields stay null
 * until ViewUtils.inject fills them.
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

import fragment.FunctionFragment;

public class FunctionActivity extends SwipeBackActivity {
    private static final String TAG = "FunctionActivity";
    @ViewInject(R.id.textView_main_head_title)
    private TextView textView_main_head_title;
    @ViewInject(R.id.textView_head_back_view_show)
    private TextView textView_head_back_view_show;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function);
        ViewUtils.inject(this);
        InitViews();
        ShowFragments(new FunctionFragment());
    }

    void InitViews() {
        textView_main_head_title.setText(getResources().getText(R.string.settings_guid));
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
        // Each call replaces the frame's current fragment. commitAllowingStateLoss lets the commit
        // run after state has been saved, with the risk that the change is dropped when the
        // activity is restored.
        manager.beginTransaction().replace(R.id.framelayout_FunctionActivity,fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
}
