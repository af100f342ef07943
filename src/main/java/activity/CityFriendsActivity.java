/*
 * Shows a CityFriendsFragment under a titled header and starts a LocationHelper bound to this
 * activity. The fragment is committed first; the helper is then created and initialised, once per
 * onCreate.
 */
package activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.touchyo.R;
import com.touchyo.SwipeBackActivity;

import fragment.CityFriendsFragment;

import utils.LocationHelper;

public class CityFriendsActivity extends SwipeBackActivity {
    private static final String TAG = "CityFriendsActivity";
    @ViewInject(R.id.textView_main_head_title)
    private TextView textView_main_head_title;
    @ViewInject(R.id.textView_head_back_view_show)
    private TextView textView_head_back_view_show;
    /**
     * Kept in a field so the helper lives past onCreate. A fresh one is created and initialised
     * with this activity each time the activity is created.
     */
    private LocationHelper locationHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_friends);
        ViewUtils.inject(this);
        InitViews();
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout_CityFriendsActivity,new CityFriendsFragment()).commitAllowingStateLoss();
        locationHelper = new LocationHelper();
        locationHelper.init(this);
    }

    void InitViews() {
        textView_main_head_title.setText(getResources().getText(R.string.CityFriends));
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
