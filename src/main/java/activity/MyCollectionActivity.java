/*
 * Hosts a MyCollectionFragment in the framelayout_MyCollectionActivity container. onCreate sets
 * the layout first, because the replace needs that container to exist.
 */
package activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.touchyo.R;
import com.touchyo.SwipeBackActivity;

import fragment.MyCollectionFragment;

/**
 * desc    我的收藏
 */
public class MyCollectionActivity extends SwipeBackActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);

        showFragment(new MyCollectionFragment());
    }

    public void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.framelayout_MyCollectionActivity, fragment);
        // commitAllowingStateLoss commits even after the activity state has been saved, so the
        // replace can be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        finish();

    }
}
