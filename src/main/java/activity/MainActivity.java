/*
 * Hosts the home screen. onCreate opens the IM client, tags this device's push installation with
 * the user's id, places the list and menu fragments, then routes the starting intent through
 * showIntent, as onNewIntent does for later intents. Fragments call back into it to toggle the
 * drawer, stack a fragment over the list, set the friend-request badge and pick one photo. onStart
 * and onStop cache whether the screen is in front.
 */
package activity;

import action.IntentAction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import bean.MapPosition;
import bean.UserProfile;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.touchyo.BaseFragmentActivity;
import com.touchyo.R;

import fragment.MainFragment;
import fragment.MenuFragment;

import interfacehandler.PhotoListener;

import java.io.File;
import java.util.List;

import me.iwf.photopicker.utils.PhotoPickerIntent;

import senmessage.AVImClientManager;

import type.MessageType;

import uihelper.UIHelper;

import utils.CacheManager;
import utils.ConstantUtil;
import utils.SystemUtils;

/**
 * 主页: the friend list (MainFragment) with the side menu (MenuFragment) over it.
 * Started with MessageType.MESSAGE_LIST (from the splash and from login) it shows the list;
 * started without it, as by a message notification, it opens the message box, or with a
 * MessageType.Location extra the map of that location.
 */
public class MainActivity extends BaseFragmentActivity implements MenuFragment.OnMenuItemClickListener {
    /**
     * Request code that ties the picker's result in onActivityResult back to showCamera.
     */
    private static final int PICK_PHOTO = 1012;
    private DrawerLayout drawerLayout;
    private PhotoListener photoListener; // 选取图片回调
    private FinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout_MainActivity);
        SystemUtils.setActivity(this);
        // Registered here and unregistered in onDestroy, so it listens for the whole life of the
        // activity, not only while it is visible.
        finishReceiver = new FinishReceiver();
        registerReceiver(finishReceiver, new IntentFilter(IntentAction.FILSH_AVTIVITY));

        UserProfile user = new UserProfile().currentUser();
        // The numeric user id, as text, serves both as the IM client id and as the push
        // installation's user tag.
        String userId = String.valueOf(user.userId);
        AVImClientManager.getInstance().open(userId, new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
            }
        });
        // Stores the user id on this device's push installation; saveInBackground sends it without
        // blocking the UI thread.
        AVInstallation.getCurrentInstallation().put(MessageType.TOUCHYOID, userId);
        AVInstallation.getCurrentInstallation().saveInBackground();

        // On recreation the fragment manager brings back the fragments itself, so new ones are
        // made only on a fresh start.
        if (savedInstanceState == null) {
            showFragment(R.id.content_container, new MainFragment(), false);
            showFragment(R.id.menu_container, new MenuFragment(), false);
            // MainFragment registers its receivers in onCreate; they must be there for showIntent.
            getSupportFragmentManager().executePendingTransactions();
        }
        showIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the new extras.
        setIntent(intent);
        showIntent(intent);
    }

    /**
     * Picks one action per intent. A location extra opens MapActivity with it. Otherwise, an
     * intent without MESSAGE_LIST broadcasts OPEN_MESSAGE. An intent that carries MESSAGE_LIST
     * does nothing here and leaves the list shown.
     */
    private void showIntent(Intent intent) {
        MapPosition mapPosition = (MapPosition) intent.getSerializableExtra(MessageType.Location);
        if (mapPosition != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(MessageType.Location, mapPosition);
            UIHelper.ShowActivity(this, MapActivity.class, bundle);
        } else if (!intent.hasExtra(MessageType.MESSAGE_LIST)) {
            sendBroadcast(new Intent(IntentAction.OPEN_MESSAGE));
        }
    }

    @Override
    protected void onStart() {
        // Before the fragments start: MainFragment clears the notices when back in the foreground.
        CacheManager.getInstance().cacheData(CacheManager.Type.ROLLBACK_MONITOR, ConstantUtil.MONITOR);
        SystemUtils.setActivity(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marked BACK after the fragments have stopped; onStart sets MONITOR again on return.
        CacheManager.getInstance().cacheData(CacheManager.Type.ROLLBACK_MONITOR, ConstantUtil.BACK);
    }

    /** Opens the side menu, or closes it when open. */
    public void getToggle() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /** Shows the fragment over the content; Back returns to the list. */
    public void showFragmentManager(Fragment fragment) {
        // Adds rather than replaces, so MainFragment stays in the container beneath.
        // commitAllowingStateLoss lets this run even after state is saved, but then the
        // transaction is lost if the activity is recreated.
        getSupportFragmentManager().beginTransaction().add(R.id.content_container, fragment)
                .addToBackStack(null).commitAllowingStateLoss();
    }

    /** Caches whether a friend request waits ("true"/"false") and tells the list and the menu. */
    public void setQueryBadgeState(String state) {
        CacheManager.getInstance().cacheData(CacheManager.Type.ADDFRIENDS_NOTICE, state);
        // The cache is written before the broadcast, so receivers that read it see the new state.
        sendBroadcast(new Intent(IntentAction.THEREISNEWNEWS));
    }

    @Override
    public void onMenuClick(int item) {
        // The drawer closes for every item, including numbers that match no case.
        drawerLayout.closeDrawer(GravityCompat.START);
        Bundle bundle = new Bundle();
        switch (item) {
            case 1: // 头像: 个人信息
                bundle.putString(MessageType.LOGIN_TYPE, MessageType.MAIN_USER);
                UIHelper.ShowActivity(this, UserInfoActivity.class, bundle);
                break;
            case 2: // 添加好友
                // The add-friend screen starts with area code 86.
                bundle.putString(MessageType.COUNTRAT_CODE, "86");
                UIHelper.ShowActivity(this, AddFriendsActivity.class, bundle);
                break;
            case 3: // 附近
                UIHelper.ShowActivity(this, CityFriendsActivity.class);
                break;
            case 4: // 收藏
                UIHelper.ShowActivity(this, MyCollectionActivity.class);
                break;
            case 5: // 设置
                UIHelper.ShowActivity(this, SettingActivity.class);
                break;
        }
    }

    /**
     * @param listener 从文件夹选取图片
     */
    public void showCamera(PhotoListener listener) {
        // Limits the picker to one photo and also offers the camera.
        PhotoPickerIntent intent = new PhotoPickerIntent(this);
        intent.setPhotoCount(1);
        intent.setShowCamera(true);
        startActivityForResult(intent, PICK_PHOTO);
        // Stored after the picker is started; the result only arrives later, in onActivityResult,
        // so this order does no harm.
        this.photoListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code leaves the listener uncalled.
        if (resultCode == RESULT_OK && requestCode == PICK_PHOTO) {
            List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (photos != null) {
                // Only the first path is used, matching the photo count of one set in showCamera.
                photoListener.onPickedDone(new File(photos.get(0)));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    /** 退出登录 */
    class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
