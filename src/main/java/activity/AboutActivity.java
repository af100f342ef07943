/*
 * Shows a settings web page. It reads a "type" and a "line" from the launching intent's extras,
 * puts a SettingWebViewFragment built from that line into the content frame, and sets the header
 * title to match. The back label in the header closes the activity. The layout must be set and the
 * views injected before InitViews runs or any title is set, since the TextView fields are only
 * filled by ViewUtils.inject.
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

import fragment.SettingWebViewFragment;

public class AboutActivity extends SwipeBackActivity {
    private static final String TAG = "AboutActivity";
    @ViewInject(R.id.textView_main_head_title)
    private TextView textView_main_head_title;
    @ViewInject(R.id.textView_head_back_view_show)
    private TextView textView_head_back_view_show;
    private int line;
    private String type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        ViewUtils.inject(this);
        InitViews();
        // The extras must be present and must hold a non-null "type", or getExtras() or equals()
        // throws. A type other than the three handled below leaves the frame empty and sets no
        // title.
        type = getIntent().getExtras().getString("type");
        if (type.equals("type")) {
            line = getIntent().getExtras().getInt("line");
            showSettingsFragment(SettingWebViewFragment.newInstance(line));
            // For type "type", the line picks the title: 0 gives the about text and 1 gives the
            // agreement text. Any other line still shows the fragment but sets no title.
            switch (line) {
                case 0:
                    textView_main_head_title.setText(R.string.settings_about);
                    break;
                case 1:
                    textView_main_head_title.setText(R.string.settings_agreement);
                    break;
            }
        } else if (type.equals("score")) {
            line = getIntent().getExtras().getInt("line");
            showSettingsFragment(SettingWebViewFragment.newInstance(line));
            textView_main_head_title.setText(R.string.Score);

        } else if (type.equals("help")) {
            line = getIntent().getExtras().getInt("line");
            showSettingsFragment(SettingWebViewFragment.newInstance(line));
            textView_main_head_title.setText(R.string.help);
        }


    }

    //显示Fragment
    public void showSettingsFragment(Fragment fragment) {
        // replace removes any fragment already in the frame before adding the new one.
        // commitAllowingStateLoss lets the commit go through even after state has been saved, at
        // the cost that the change may be lost if the activity is later restored.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.framelayout_SettingWebActivity, fragment);
        transaction.commitAllowingStateLoss();
    }

    void InitViews() {
        textView_head_back_view_show.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
}
