/*
 * Shows the signed-in user's profile (avatar, nickname, phone, signature, gender) and routes edits
 * from it. Nickname, gender and signature open their own edit screens, while the avatar popup
 * either opens a full-size viewer or runs a one-photo picker whose file is uploaded at once. The
 * isType flag records that something was changed here; onResume then shows the Complete button and
 * reloads the fields, and leaving by back broadcasts MODIF_USER_INFO. A receiver registered in
 * onCreate and unregistered in onDestroy reloads and redraws the profile on that broadcast,
 * including sends from this page. Complete refetches the profile from the server, caches it and
 * moves on to the main screen.
 */
package activity;

import action.IntentAction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import bean.UserProfile;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.touchyo.BaseFragmentActivity;
import com.touchyo.PhotoViewActivity;
import com.touchyo.R;

import dialog.CreateLoadingDialog;

import head.RoundImageView;
import head.Util;

import http.NetworkDataHeleper;
import http.SubmitRequester;

import interfaceaddress.InterfaceAddress;
import interfaceaddress.POSTParams;

import interfacehandler.PhotoListener;

import java.io.File;
import java.util.List;

import me.iwf.photopicker.utils.PhotoPickerIntent;

import network.NetworkHelper;

import org.json.JSONObject;

import state.DownloadState;
import state.PhotoGraph;
import state.RequestState;

import type.MessageType;
import type.Parameter;

import uihelper.UIHelper;

import utils.CacheManager;
import utils.ConstantUtil;
import utils.DisplayImageOptions;
import utils.ImageUtils;
import utils.MyToast;

/**
 * 自己的个人信息面板
 */
public class UserInfoActivity extends BaseFragmentActivity {

    @ViewInject(R.id.textView_back_view_show)
    private TextView textView_back_view_show; //返回

    @ViewInject(R.id.textView_title_view_show)
    private TextView textView_title_view_show; // 个人信息

    @ViewInject(R.id.textView_UserEdit_Name_view_show)
    private TextView textView_UserEdit_Name_view_show; //完成

    @ViewInject(R.id.imageView_UserInfoActivity_Head_view_show)
    private RoundImageView imageView_UserInfoActivity_Head_view_show; // 头像

    @ViewInject(R.id.textView_UserInfoActivity_Nickname_view_show)
    private TextView textView_UserInfoActivity_Nickname_view_show;//昵称

    @ViewInject(R.id.textView_UserInfoActivity_phone_view_show)
    private TextView textView_UserInfoActivity_phone_view_show;//手机号码

    @ViewInject(R.id.textView_UserInfoActivity_Personalitysignature_view_show)
    private TextView textView_UserInfoActivity_Personalitysignature_view_show;//说点什么

    @ViewInject(R.id.textView_UserInfoActivity_Gender_view_show)
    private TextView textView_UserInfoActivity_Gender_view_show;//性别;

    @ViewInject(R.id.textView_UserInfoActivity_SeeModifyAvatar_view_show)
    private TextView textView_UserInfoActivity_SeeModifyAvatar_view_show;// 修改头像

    @ViewInject(R.id.textView_UserInfoActivity_SeeBigAvatar_view_show)
    private TextView textView_UserInfoActivity_SeeBigAvatar_view_show; // 查看大头像

    @ViewInject(R.id.textView_UserInfoActivity_Cancel_Avatar_view_show)
    private TextView textView_UserInfoActivity_Cancel_Avatar_view_show; //取消;


    /**
     * Built once in choiceAvatar from onCreate; click handlers dismiss or show it, so it must
     * exist before any click arrives.
     */
    private PopupWindow popupWindow;

    /**
     * Set by setBitmapFactory after a successful avatar upload and recycled in onDestroy; null
     * until an upload succeeds.
     */
    private Bitmap bitmap;

    /**
     * Read from the LOGIN_TYPE extra in onCreate; userType compares it with LOGIN and MAIN_USER to
     * decide how the Complete button looks.
     */
    private String logType;

    /**
     * Set to true before opening an edit screen or the picker, so that onResume reloads the fields
     * on return; nothing in this class sets it back to false.
     */
    private boolean isType; // true 表示在本页修改过个人信息

    private CreateLoadingDialog createLoadingDialog;

    /**
     * Root view of the avatar popup layout; also passed as the view for showAtLocation.
     */
    private View view;

    /**
     * Used to reach the stored profile: currentUser where the in-memory copy is enough,
     * restoreCurrentUser where the stored copy may have changed.
     */
    private UserProfile userProfile = new UserProfile();

    private SubmitRequester requester = new SubmitRequester();

    private Bitmap bitmaps;

    private updateReceiver updateReceiver;

    /**
     * Stored by showCamera and invoked from onActivityResult with the picked file.
     */
    private PhotoListener listener; // 选取图片回调

    /**
     * 点击事件
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {

        // Dispatches on the clicked view id; the same listener is attached in setUserInformation
        // to every clickable view, including the popup's three buttons injected in choiceAvatar.
        @Override
        public void onClick(View v) {
            Bundle bundle;

            UserProfile user = userProfile.currentUser();
            switch (v.getId()) {
                case R.id.textView_UserInfoActivity_SeeModifyAvatar_view_show:
                    // When checkNetState returns false, a toast is shown instead of opening the
                    // picker, since the picked file is uploaded straight away.
                    if (NetworkHelper.checkNetState(UserInfoActivity.this)) {
                        isType = true;
                        InitCamera();
                    } else {
                        MyToast.isShow(UserInfoActivity.this, R.string.Network_error_pic);
                    }
                    break;
                case R.id.textView_UserInfoActivity_SeeBigAvatar_view_show:
                    // The user id goes out as the photo name, the same id that setUserHead uses to
                    // find the local avatar file.
                    onViewAvatar(user.getAvatarUrl(), String.valueOf(user.userId));
                    break;
                case R.id.textView_UserInfoActivity_Cancel_Avatar_view_show:
                    popupWindow.dismiss();
                    break;
                case R.id.imageView_UserInfoActivity_Head_view_show:
                    ReplacementPic();
                    break;
                case R.id.textView_UserInfoActivity_Nickname_view_show:
                    isType = true;
                    bundle = new Bundle();
                    bundle.putString(Parameter.NICK_NAME, user.nickName);
                    UIHelper.ShowActivity(UserInfoActivity.this, UserEditActivity.class, bundle);
                    break;
                case R.id.textView_back_view_show:  //返回
                    // Broadcasts MODIF_USER_INFO only if a change was made on this page, then
                    // closes in either case.
                    if (isType) {
                        InitModify();
                    }

                    finish();
                    break;
                case R.id.textView_UserEdit_Name_view_show://完成
                    // Complete does not look at isType; it always refetches the profile, and the
                    // page leaves only when the reply carries user info.
                    Preservation();
                    break;
                case R.id.textView_UserInfoActivity_Gender_view_show:
                    isType = true;
                    bundle = new Bundle();
                    bundle.putInt(Parameter.GENDER, userProfile.currentUser().gender);
                    UIHelper.ShowActivity(UserInfoActivity.this, ModifiedSexActivity.class, bundle);
                    break;
                case R.id.textView_UserInfoActivity_Personalitysignature_view_show:
                    isType = true;
                    bundle = new Bundle();
                    bundle.putString(Parameter.TITLE, user.profile.title);
                    UIHelper.ShowActivity(UserInfoActivity.this, SignatureActiviy.class, bundle);
                    break;
            }
        }
    };


    /**
     * Order matters: views are injected before choiceAvatar injects the popup buttons and before
     * setUserInformation fills and wires them, and the receiver is registered before any edit can
     * broadcast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ViewUtils.inject(this);
        Bundle bundle = this.getIntent().getExtras();
        // The caller supplies LOGIN_TYPE in the extras; userType later compares it against the
        // known entry points.
        logType = bundle.getString(MessageType.LOGIN_TYPE);
        choiceAvatar();//弹窗查看大头像和修改头像
        InitupdateReceiver();//接收信息修改的广播

        setUserInformation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and again on each return from an edit screen, the viewer or the
        // picker.
        userType();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Made once, so a handler still running after the user leaves and returns dismisses the
        // dialog it showed.
        if (createLoadingDialog == null) {
            createLoadingDialog = new CreateLoadingDialog(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bitmap is null unless an avatar upload completed while this page was open.
        if (bitmap != null) {
            bitmap.recycle();
        }

        // Pairs with the registerReceiver call made in InitupdateReceiver from onCreate.
        unregisterReceiver(updateReceiver);
    }


    /**
     * 显示当前用户的信息并设置点击事件
     */
    public void setUserInformation() {
        // Reloads the stored profile rather than using the in-memory one, so values saved by the
        // edit screens show up here.
        UserProfile user = userProfile.restoreCurrentUser();
        setUserHead(user); //头像
        textView_title_view_show.setText(getResources().getString(R.string.Personalinformation));
        textView_UserInfoActivity_Nickname_view_show.setText(user.nickName); //昵称
        // phone and profile are dereferenced without checks, so the stored profile must carry
        // both.
        textView_UserInfoActivity_phone_view_show.setText(user.phone.mobile); // 手机
        textView_UserInfoActivity_Personalitysignature_view_show.setText(user.profile.title); // 签名
        // Any profile for which male() returns false is shown as female.
        textView_UserInfoActivity_Gender_view_show.setText(user.male() ? R.string.label_male : R.string.lable_female); // 性别

        /** 点击事件*/
        textView_UserInfoActivity_Personalitysignature_view_show.setOnClickListener(onClickListener);
        // Listeners are set again on every refresh; a new setOnClickListener call replaces the
        // previous one, so repeated refreshes do not stack handlers.
        textView_UserInfoActivity_SeeModifyAvatar_view_show.setOnClickListener(onClickListener);
        textView_UserInfoActivity_SeeBigAvatar_view_show.setOnClickListener(onClickListener);
        textView_UserInfoActivity_Cancel_Avatar_view_show.setOnClickListener(onClickListener);
        textView_UserInfoActivity_Nickname_view_show.setOnClickListener(onClickListener);
        textView_UserInfoActivity_Gender_view_show.setOnClickListener(onClickListener);
        imageView_UserInfoActivity_Head_view_show.setOnClickListener(onClickListener);
        textView_UserEdit_Name_view_show.setOnClickListener(onClickListener);
        textView_back_view_show.setOnClickListener(onClickListener);

    }

    /**
     * @param user 对象实体
     *             设置用户头像
     */
    public void setUserHead(UserProfile user) {
        // Prefers a local file named after the user id; until one exists, the avatar URL is loaded
        // through ImageLoader with the same drawable passed for both display options.
        File file = new File(ConstantUtil.getAvatarsPath(String.valueOf(user.userId)));
        if (file.isFile()) {
            // isFile is false for a missing path and for a directory, so both fall back to the
            // network image.
            imageView_UserInfoActivity_Head_view_show.setImageBitmap(Util.toRoundBitmap(UserInfoActivity.this, file.getPath()));
        } else {
            ImageLoader.getInstance().displayImage(user.getAvatarUrl(),
                    imageView_UserInfoActivity_Head_view_show, DisplayImageOptions.getImageLoader(R.mipmap.login_pouxiang, R.mipmap.login_pouxiang));
        }
    }

    /**
     * 上传头像
     *
     * @param file 头像文件
     */
    public void sendPicture(final File file) {
        final UserProfile user = userProfile.currentUser();
        // Only the picture's size is needed for the request, not its pixels.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        String url = InterfaceAddress.returnUrl(InterfaceAddress.Api.USER_LOGO);
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight; if the file cannot be decoded both are -1 and are sent as such.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
        RequestParams params = new RequestParams();
        params.addBodyParameter(Parameter.USER_ID, String.valueOf(user.userId)); // 用户的Id
        params.addBodyParameter(Parameter.WIDTH, String.valueOf(opt.outWidth));
        params.addBodyParameter(Parameter.HEIGHT, String.valueOf(opt.outHeight));
        params.addBodyParameter(Parameter.FILE, file);
        // A fixed type value is sent with every avatar upload.
        params.addBodyParameter(Parameter.TYPE, "2");

        // The Handler is created on the thread that picked the photo, the UI thread, so its
        // messages run there and may touch views and the dialog.
        requester.submitNetworkResponse(params, url, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // START_HTTP means the upload started; only COMPLETE_HTTP writes the local avatar copy that
                    // setUserHead then displays.
                    case DownloadState.START_HTTP:
                        createLoadingDialog.show();
                        break;
                    case DownloadState.COMPLETE_HTTP:
                        // The local copy is written before setUserHead runs, so the new avatar is
                        // read from the file rather than from the old URL.
                        setBitmapFactory(file, String.valueOf(user.userId));
                        setUserHead(user);
                        // The broadcast also reaches this page's own receiver, which redraws every
                        // field.
                        InitModify();
                        createLoadingDialog.dismiss();
                        MyToast.isShow(UserInfoActivity.this, R.string.modifyavatar_ok);
                        break;
                    // On failure the local avatar file is left as it was.
                    case DownloadState.COMPLETE_ERRE:
                        createLoadingDialog.dismiss();
                        MyToast.isShow(UserInfoActivity.this, R.string.modifyavatar_eroor);
                        break;
                }
                super.handleMessage(msg);
            }
        });
    }

    /**
     * 存放头像
     *
     * @param file 文件
     * @param name 名称以用户的id为名称
     */
    public void setBitmapFactory(File file, String name) {
        // The processed bitmap is kept in the field so onDestroy can recycle it.
        bitmap = ImageUtils.setHeadPic(file);
        // name comes from sendPicture as the user id.
        byte[] bytes = ImageUtils.BitmapBytes(bitmap);
        //传一个Bitmap 进行加工剪切出一个圆形，再穿byte 转化成bitmap，保存的本地。
        ImageUtils.getBitmapWrite(bytes, name);

    }

    /**
     * 完成按钮的事件
     */
    public void Preservation() {
        // The dialog is shown before the request; the success-with-user-info branch and the
        // failure branch dismiss it.
        createLoadingDialog.show();
        final UserProfile user = userProfile.currentUser();
        // Posts only the user id and reads the full profile back from the USERINFO object in the
        // reply.
        String url = InterfaceAddress.returnUrl(InterfaceAddress.Api.GET_INFO);
        POSTParams params = new POSTParams();
        params.put(Parameter.USER_ID, user.userId);
        NetworkDataHeleper.getInstance().open(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RequestState.REQUEST_SUCCESS:
                        JSONObject json = (JSONObject) msg.obj;
                        // A reply that is null or has no USERINFO object does nothing further, and
                        // the page stays open.
                        if (json != null && json.optJSONObject(Parameter.USERINFO) != null) {
                            InitModify(); // 发送广播
                            JSONObject userJson = json.optJSONObject(Parameter.USERINFO);
                            // The raw USERINFO JSON becomes the cached profile that
                            // restoreCurrentUser reads back on the next line.
                            CacheManager.getInstance().cacheData(CacheManager.Type.USER_PROFILE, userJson.toString()); // 把userProfile 信息存储到本地文件
                            createLoadingDialog.dismiss();
                            userProfile.restoreCurrentUser();//把文件刷新到 userProfile 静态类里面
                            // The only path from this page to MainActivity; this page finishes
                            // after starting it. isType false shows the friend list, as from login.
                            Bundle main = new Bundle();
                            main.putBoolean(MessageType.MESSAGE_LIST, false);
                            UIHelper.ShowActivity(UserInfoActivity.this, MainActivity.class, main);
                            finish();
                        }
                        break;
                    // On failure the page stays open and nothing is cached.
                    case RequestState.REQUEST_FAILURE:
                        createLoadingDialog.dismiss();
                        break;
                }
                super.handleMessage(msg);
            }
        });

    }


    /**
     * 查看头像，传入头像的地址
     *
     * @param url String
     */
    public void onViewAvatar(String url, String name) {
        // The popup is closed first so it is not still showing when the viewer returns.
        popupWindow.dismiss();
        Bundle bundle = new Bundle();
        // url is the remote avatar address and name is the user id, both supplied by the click
        // handler.
        bundle.putString(MessageType.PHOTO_PATH, url);
        bundle.putString(MessageType.PHOTO_NAME, name);
        UIHelper.ShowActivity(UserInfoActivity.this, PhotoViewActivity.class, bundle);
    }


    /**
     * Closes the popup and opens the picker; a picked file goes straight to sendPicture, and a
     * null file is ignored.
     */
    public void InitCamera() {
        popupWindow.dismiss();
        showCamera(new PhotoListener() {
            @Override
            public void onPickedDone(File uri) {
                if (uri != null) {
                    sendPicture(uri);
                }
            }
        });
    }

    /**
     * 显示或隐藏更改头像的弹出框
     */
    public void ReplacementPic() {
        // Toggles on each tap of the avatar; Cancel and the two actions close it as well.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            // Placed at the bottom of the window with zero offsets, full width as set in
            // choiceAvatar.
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * @param listener 从文件夹选取图片
     */
    public void showCamera(PhotoListener listener) {
        PhotoPickerIntent intent = new PhotoPickerIntent(UserInfoActivity.this);
        // Limited to one photo with a camera option, which is why onActivityResult reads only the
        // first path.
        intent.setPhotoCount(1);
        intent.setShowCamera(true);
        startActivityForResult(intent, PhotoGraph.AlBUM);
        // The listener is stored after the picker starts; that still precedes any result, which is
        // delivered only after this method returns.
        this.listener = listener;
    }

    /**
     * 相册选取图片的
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            data.getAction();
        }
        // Only successful results for request PhotoGraph.AlBUM are handled. A cancelled pick never calls the
        // listener.
        if (resultCode == RESULT_OK && requestCode == PhotoGraph.AlBUM) {
            // The picker returns chosen paths under SELECTED_PHOTOS; with a limit of one, index 0
            // is the pick.
            List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (photos != null) {
                // Reaches sendPicture through the listener that InitCamera passed to showCamera.
                listener.onPickedDone(new File(photos.get(0)));
            }

        }

    }

    /**
     * 点击大头像的弹出框，以及操做选项。
     */
    public void choiceAvatar() {
        // Inflated without a parent; the view is handed to the PopupWindow as its content.
        view = LayoutInflater.from(this).inflate(R.layout.fragment_userregistered_dialog, null);
        // Injects the popup's three buttons from this layout; setUserInformation runs afterwards
        // and attaches listeners to them.
        ViewUtils.inject(this, view);
        // Full width and content height; setWidth and setHeight then repeat the constructor's
        // sizes.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);

    }

    /**
     * 初始化广播
     * 收到修改广播后刷新个人信息，及时反映头像的设置和个人信息的修改。
     */
    public void InitupdateReceiver() {
        updateReceiver = new updateReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(IntentAction.MODIF_USER_INFO);
        // Any MODIF_USER_INFO broadcast, including those this page sends through InitModify,
        // reaches onReceive while the page exists.
        registerReceiver(updateReceiver, intentFilter);
    }

    /**
     * 创建一个发送修改完广播。
     */
    public void InitModify() {
        // Carries no extras; receivers learn only that the profile changed and reload it
        // themselves.
        Intent intent = new Intent();
        intent.setAction(IntentAction.MODIF_USER_INFO);
        sendBroadcast(intent);
    }

    public void userType() {
        // A change made here takes precedence over the entry point and also reloads the fields,
        // since edit screens return here through onResume.
        if (isType) { //修改个人信息
            textView_UserEdit_Name_view_show.setVisibility(View.VISIBLE);
            textView_UserEdit_Name_view_show.setText(getResources().getString(R.string.Complete));
            setUserInformation();
        } else if (logType.equals(MessageType.LOGIN)) {  // 从登录页面跳转过来的
            textView_UserEdit_Name_view_show.setVisibility(View.VISIBLE);
            textView_UserEdit_Name_view_show.setText(getResources().getString(R.string.Complete));
        } else if (logType.equals(MessageType.MAIN_USER)) { // 从主页跳转过来
            // From the main screen the button is shown with its layout text unchanged; any other
            // logType leaves the button as it is.
            textView_UserEdit_Name_view_show.setVisibility(View.VISIBLE);

        }
    }

    /**
     * 广播
     * 收到修改广播后刷新个人信息，及时反映头像的设置和个人信息的修改。
     */

    class updateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again, although the filter registered in InitupdateReceiver admits
            // only MODIF_USER_INFO.
            if (IntentAction.MODIF_USER_INFO.equals(intent.getAction())) {
                // restoreCurrentUser runs here and again inside setUserInformation.
                userProfile.restoreCurrentUser();
                setUserInformation();
            }
        }
    }
}
