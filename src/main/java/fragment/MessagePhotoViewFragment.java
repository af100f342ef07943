/*
 * Shows one chat photo in a zoomable view, loading it through Universal Image Loader with a
 * percent progress display when the network is up, and otherwise showing a panel that retries the
 * load when tapped. A long press opens a bottom popup; its save option writes the loaded bitmap as
 * a PNG into the avatars directory and asks the media scanner to index it. Two buttons send a
 * greeting text or a recorded voice clip to the user whose id was passed in. VoiceMessageHelper
 * turns touches on the voice button into recording events that it posts to this fragment's
 * handler, which shows a recording dialog while a background thread ticks its animation every 500
 * ms. Outcomes of sends and saves appear in a prompt banner that hides itself after five seconds.
 */
package fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import bean.UserProfile;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.touchyo.R;

import helper.SDCardHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import network.NetworkHelper;

import state.DownloadState;

import uk.co.senab.photoview.PhotoViewAttacher;

import senmessage.SenMessage;

import utils.ConstantUtil;
import utils.DisplayImageOptions;
import utils.ImageUtils;
import utils.MyPlayItemSound;

import voice.VoiceMessageHelper;

/**
 *      description:   本地图片查看页
 */

public class MessagePhotoViewFragment extends NetworkFragment{

    private static final String TAG = MessagePhotoViewFragment.class.getSimpleName();
    @ViewInject(R.id.imageView_MessagePhotoViewFragment_PhotoView_show) private ImageView imageView_MessagePhotoViewFragment_PhotoView_show;      //图片浏览
    @ViewInject(R.id.imageView_FailedLoad_view_show)private ImageView imageView_FailedLoad_view_show;                                           // 加载图片失败
    @ViewInject(R.id.linearLayout_MessagePhotoViewFragment_Prompt_view_show)private LinearLayout linearLayout_MessagePhotoViewFragment_Prompt_view_show;                   // 保存提示
    @ViewInject(R.id.textView_MessagePhotoViewFragment_Prompt_view_show)private TextView textView_MessagePhotoViewFragment_Prompt_view_show;                            //提示文字
    @ViewInject(R.id.linearLayout_MessagePhotoViewFragment_view_show)private LinearLayout linearLayout_MessagePhotoViewFragment_view_show;                             //图片浏览控间
    @ViewInject(R.id.textView_MessagePhotoViewFragment_DownloadSpeedProgress_view_show)private TextView textView_MessagePhotoViewFragment_DownloadSpeedProgress_view_show;   //图片下载进度
    @ViewInject(R.id.progressBar_MessagePhotoViewFragment_view_show)private ProgressBar progressBar_MessagePhotoViewFragment_view_show;                                  // 进度条
    @ViewInject(R.id.frameLayout_Netwrok_view_show)private FrameLayout frameLayout_Netwrok_view_show;                                                             // 刷新数据
    @ViewInject(R.id.imageView_MessagePhotoViewFragment_SendHi_view_show)private ImageView imageView_MessagePhotoViewFragment_SendHi_view_show;                        // 发打招呼
    @ViewInject(R.id.imageView_MessagePhotoViewFragment_SendVioce_view_show)private ImageView imageView_MessagePhotoViewFragment_SendVioce_view_show;                     // 发送语音
    /**
     * Taken from the recording dialog in showDynamicWave, not injected; the handler cycles it
     * through pics while recording.
     */
    private ImageView imageView_MapActivity_VoiceAnition_view;                                                    // 声音动画

    private TextView textView_MapActivity_VoiceAnition_timer_view;  // 显示时间
    private MyPlayItemSound playItemSound = new MyPlayItemSound();               // 音效
    /**
     * The shared ImageLoader singleton, so the cache clearing in onDestroy acts on the caches of
     * that one loader.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();    // 图片加载
    /**
     * Wraps the photo view to give it zooming and the long-press listener set in
     * PreservationPicLocal.
     */
    private PhotoViewAttacher photoViewAttacher;
    /**
     * Set only in onLoadingComplete; it is the source of the bytes that getDowloadPhotoLocal
     * writes, and it is recycled in onDestroy.
     */
    private Bitmap bitmap;              // 图片  用来保存
    /**
     * Used as the image URI for loading and retrying, and must be non-null before a save is
     * attempted.
     */
    private String photoPath;           // 图片地址
    private List<UserProfile> list;
    /**
     * Only used to call currentUser(), which supplies the sender id, nickname and avatar for both
     * kinds of message.
     */
    private UserProfile userProfile;
    private String userName;            // 用户名称
    private String time;


    /**
     * Injected from the popup layout by the second ViewUtils.inject in getWindowExample, not from
     * the fragment layout.
     */
    @ViewInject(R.id.textView_MessagePhotoViewFragment_Local_view_show)
    private TextView textView_MessagePhotoViewFragment_Local_view_show;                           // 保存图片
    @ViewInject(R.id.textView_MessagePhotoViewFragment_Cancel_view_show)
    private TextView textView_MessagePhotoViewFragment_Cancel_view_show;                           // 取消保存
    /**
     * Root of the popup content, also passed as the anchor view to showAtLocation.
     */
    private View views;
    private PopupWindow popupWindow;
    private VoiceMessageHelper voiceMessageHelper;

    // 声音动画当前帧
    private int pictureIndex = 0;
    /**
     * Polled by the animation thread every 500 ms; only while it is true are frame messages
     * posted.
     */
    private boolean isRun = false;//判断是否显示
    /**
     * Gates creation of the animation thread in showDynamicWave.
     */
    private boolean isstop = true;
    /**
     * Only null-checked as a condition for saving.
     */
    private String userPath; //用户头像
    //图片组
    public static int[] pics = {
            R.mipmap.voice_message_1, R.mipmap.voice_message_2, R.mipmap.voice_message_3,
    };
    /**
     * Built in showDynamicWave, shown on START_RECORDING and dismissed by sendAudioState.
     */
    private Dialog dialog;
    /**
     * The worker loop keeps running only while this field still refers to the running thread, so
     * clearing it ends the loop.
     */
    private volatile Thread thread;
    private Message message;
    private SenMessage senMessage = new SenMessage();
    /**
     * Recipient id for both the greeting and the voice message, set from the nickId argument of
     * newInstance.
     */
    private String fromId;

    /**
     * 发消息
     */
    @OnClick(value = {R.id.imageView_MessagePhotoViewFragment_SendHi_view_show,
            R.id.imageView_MessagePhotoViewFragment_SendVioce_view_show},
            parentId = {R.id.imageView_MessagePhotoViewFragment_SendHi_view_show,
            R.id.imageView_MessagePhotoViewFragment_SendVioce_view_show})
    public void SendMessage(View view){
        // Only the greeting button has a case; voice sending is driven by the touch listener set
        // in sendVoiceMessage, so a click on that button does nothing here.
        switch (view.getId()){
            case R.id.imageView_MessagePhotoViewFragment_SendHi_view_show: // 发送打招呼
                UserProfile profile = userProfile.currentUser();
                senMessage.sendMessageText(String.valueOf(profile.userId),fromId,profile.nickName,
                        profile.getAvatarUrl(), new Handler(){
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                switch (msg.what){
                                    case DownloadState.COMPLETE: // 发送成功
                                        linearLayout_MessagePhotoViewFragment_Prompt_view_show.setVisibility(View.VISIBLE);
                                        textView_MessagePhotoViewFragment_Prompt_view_show.setText(R.string.send_seyHi_ok);
                                        showPrompt();
                                        break;
                                    case DownloadState.ERROR:// 发送失败
                                        linearLayout_MessagePhotoViewFragment_Prompt_view_show.setVisibility(View.VISIBLE);
                                        textView_MessagePhotoViewFragment_Prompt_view_show.setText(R.string.send_seyHi_error);
                                        showPrompt();
                                        break;
                                }
                            }
                        });
                break;
        }
    }

    /**
     * 点击操作
     * @param view
     */
    @OnClick(parentId = {R.id.textView_MessagePhotoViewFragment_Local_view_show, R.id.textView_MessagePhotoViewFragment_Cancel_view_show},
            value = {R.id.textView_MessagePhotoViewFragment_Local_view_show, R.id.textView_MessagePhotoViewFragment_Cancel_view_show})
    public void PhotoViewClickListener(View view){
        // Both buttons sit in the popup; each path that closes it shows the send buttons again,
        // which the long press hid.
        switch (view.getId()){
            // 本地保存
            case R.id.textView_MessagePhotoViewFragment_Local_view_show:
                // Saving goes ahead only when both paths are non-null; with photoPath set and
                // userPath null the flag below is false, the popup stays open and nothing is
                // saved.
                boolean localPath = photoPath != null; // 本地图片
                boolean DownloadPath = userPath != null; // 网络图片
                // Non-short-circuit & on two booleans gives the same result as && here, since both
                // operands are plain field checks.
                boolean isDownloadPath = localPath&DownloadPath; // 下载到本地的图片
                if(isDownloadPath){
                    popupWindow.dismiss();
                    getDowloadPhotoLocal(photoPath);
                    this.imageView_MessagePhotoViewFragment_SendHi_view_show.setVisibility(View.VISIBLE);
                    this.imageView_MessagePhotoViewFragment_SendVioce_view_show.setVisibility(View.VISIBLE);
                }
                break;
            // 取消保存
            case R.id.textView_MessagePhotoViewFragment_Cancel_view_show:
                popupWindow.dismiss();
                this.imageView_MessagePhotoViewFragment_SendHi_view_show.setVisibility(View.VISIBLE);
                this.imageView_MessagePhotoViewFragment_SendVioce_view_show.setVisibility(View.VISIBLE);
                break;

        }
    }
    /**
     *  对象实例化
     * @param userName
     * @param time
     * @return
     */
    public MessagePhotoViewFragment  newInstance(String userName, String time,String pirPath,String nickId,String userPath){
        // Builds a separate fragment and assigns the arguments straight to its fields; the
        // instance this is called on is not changed.
        MessagePhotoViewFragment  fragment = new MessagePhotoViewFragment();
        fragment.userName=userName;
        fragment.time = time;
        fragment.photoPath = pirPath;
        fragment.fromId = nickId;
        fragment.userPath = userPath;
        return fragment;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both objects are created here, so every instance starts with its own profile and list.
        userProfile=new UserProfile();
        list=new ArrayList<UserProfile>();
        // The handler field is initialized when the fragment object is built, so it is non-null by
        // the time it is handed to the helper.
        voiceMessageHelper = new VoiceMessageHelper(getActivity(),handler);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.message_photoview_fragment,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before anything below, since every later step reads injected views.
        ViewUtils.inject(this,view);
        // The attacher needs the injected image view, so it is created right after injection.
        photoViewAttacher = new PhotoViewAttacher(imageView_MessagePhotoViewFragment_PhotoView_show);
        //提示框背景设置透明度
        this.linearLayout_MessagePhotoViewFragment_Prompt_view_show.getBackground().setAlpha(150);
        //获取网络状态 如果有网加载图片 如果没网显示错误界面
        setImageDisplay(photoPath);
        // Registers the long-press listener before the popup exists; this works because
        // popupWindow is only read when a long press happens, after getWindowExample has run.
        PreservationPicLocal(); // 保存
        // Must precede sendVoiceMessage, which starts the thread created here.
        showDynamicWave(); // 动画

        sendVoiceMessage(); // 发语音

        // Builds the popup and injects its save and cancel views.
        getWindowExample();
    }

    /**
     *  5秒后隐藏提示
     */
    public void showPrompt(){
        // Each call schedules its own hide and none are cancelled, so if two prompts show 2
        // seconds apart, the first timer hides the banner 3 seconds after the second appears.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                linearLayout_MessagePhotoViewFragment_Prompt_view_show.setVisibility(View.GONE);
            }
        },5000);
    }
    public void sendVoiceMessage(){
        // The helper's touch listener turns press and release on the voice button into the
        // recording messages handled by handler.
        this.imageView_MessagePhotoViewFragment_SendVioce_view_show.setOnTouchListener(voiceMessageHelper.onTouchListener);
        // Starts the loop created in showDynamicWave; it idles until START_RECORDING sets isRun.
        thread.start();
    }
    /**
     * Shared end of every recording outcome: completed, cancelled or too short; TimeText is the
     * banner message for that outcome.
     */
    public void sendAudioState(String TimeText){
        dialog.dismiss();
        // Stops frame messages. isstop is set to false until the next START_RECORDING message sets it back
        // to true.
        this.isRun=false;
        this.isstop = false;
        linearLayout_MessagePhotoViewFragment_Prompt_view_show.setVisibility(View.VISIBLE);
        textView_MessagePhotoViewFragment_Prompt_view_show.setText(TimeText);
        showPrompt();
    }
    public void showDynamicWave(){
        // A new dialog is built on each call; its content holds the animation image and the timer
        // text.
        dialog = new Dialog(getActivity(),R.style.record_voice_dialog);
        dialog.setContentView(R.layout.dynamicwave_view);
        textView_MapActivity_VoiceAnition_timer_view = (TextView) dialog.findViewById(R.id.textView_MapActivity_VoiceAnition_timer_view);
        imageView_MapActivity_VoiceAnition_view = (ImageView) dialog.findViewById(R.id.imageView_MapActivity_VoiceAnition_view);
        if(this.isstop){
            // The thread is only created while isstop is true. isstop starts true and is reset to
            // true by message START_RECORDING, so the first call in onViewCreated always creates it.
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs until onDestroy drops the thread. isRun is set by message START_RECORDING and
                    // cleared by sendAudioState. While it is true, a frame message (what = 7) is
                    // posted every 500 ms.
                    while(thread == Thread.currentThread()){
                        if(isRun){
                            // A pooled message is taken for each tick; what 7 is the frame case of
                            // handler.
                            message=Message.obtain();
                            message.what=7;
                            handler.sendMessage(message);
                        }
                        try {
                            // sleep is static, so it pauses the worker thread itself regardless of
                            // what the field holds.
                            thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
    /**
     *    发送语音文件
     *    @param audioFile  获取语音的路径
     */
    public void SendAudioMessage(final File audioFile){
        // Audio is sent only with a network. Otherwise a network error prompt
        // is shown and the file is not sent.
        if(NetworkHelper.checkNetState(getActivity())){
            UserProfile profile = userProfile.currentUser();
            // The clip is sent by its file path, together with the sender's id, nickname and
            // avatar and the recipient fromId.
            senMessage.sendMessageAudio(String.valueOf(profile.userId),fromId,profile.nickName,
                    profile.getAvatarUrl(), audioFile.getPath(),new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what){
                                case DownloadState.COMPLETE: // 发送成功
                                    linearLayout_MessagePhotoViewFragment_Prompt_view_show.setVisibility(View.VISIBLE);
                                    textView_MessagePhotoViewFragment_Prompt_view_show.setText(getResources().getString(R.string.send_voice_ok));
                                    showPrompt();
                                    break;
                                case DownloadState.ERROR: // 发送失败
                                    // On failure the dialog image is switched to a fixed frame as
                                    // well as the banner being shown.
                                    imageView_MapActivity_VoiceAnition_view.setImageResource(R.mipmap.voic_message_5);
                                    linearLayout_MessagePhotoViewFragment_Prompt_view_show.setVisibility(View.VISIBLE);
                                    textView_MessagePhotoViewFragment_Prompt_view_show.setText(getResources().getString(R.string.send_voice_error));
                                    showPrompt();
                                    break;
                            }
                            super.handleMessage(msg);
                        }
                    });
        }else{
            linearLayout_MessagePhotoViewFragment_Prompt_view_show.setVisibility(View.VISIBLE);
            textView_MessagePhotoViewFragment_Prompt_view_show.setText(getResources().getString(R.string.netwrokerror));
            showPrompt();
        }
    }
    /**
     * Bound to the looper of the thread that constructs the fragment; the helper and the animation
     * thread both post here, so all view updates happen on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Sets isstop back to true so a later showDynamicWave call could create a thread
                // again, and turns on frame posting.
                case DownloadState.START_RECORDING: // 设置显示动画
                    isstop = true;
                    isRun = true;
                    dialog.show();
                    break;
                // obj carries the recorded file's name inside the audio directory; a null name
                // only shows the banner.
                case DownloadState.COMPLETE_RECORDING:
                    sendAudioState(getResources().getString(R.string.Issendingaudio));
                    String audioName = (String) msg.obj;
                    if(audioName!=null){
                        // File normalizes the doubled separator, so a directory path plus
                        // separator joined with a name such as v1.amr yields a single path to that
                        // file.
                        File audioFile = new File(ConstantUtil.getAudioPath()+ File.separator, audioName);
                        SendAudioMessage(audioFile);
                    }
                    break;
                // Frame tick: with three pics, indexes run 0, 1, 2; after showing 2 the index
                // becomes 3, which is not below the length 3, so it resets to 0.
                case 7:
                    imageView_MapActivity_VoiceAnition_view.setImageResource(pics[pictureIndex++]);
                    if (pictureIndex >= pics.length) {
                        pictureIndex = 0;
                    }
                    break;
                // Both cancel and too-short only close the dialog, stop the animation and show
                // their message; nothing is sent.
                case DownloadState.MESSAGE_CANCEL_SEND:
                    sendAudioState(getResources().getString(R.string.cancler));
                    break;
                case DownloadState.TIME_SHORT:
                    sendAudioState(getResources().getString(R.string.time_too_short_toast));
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     *  设置图片显示
     */
    public void setImageDisplay(String path){
        // Without a network no load is attempted; the retry panel appears and a tap on it loads
        // photoPath.
        if(NetworkHelper.checkNetState(getActivity())){ // 如果网络成功
            getDowloadPic(path);
        }else{
            frameLayout_Netwrok_view_show.setVisibility(View.VISIBLE);
            RequestFailureData();
        }

    }
    /**
     * 无网刷新数据
     */
    public void RequestFailureData(){
        // Each call replaces the panel's previous listener, so repeated failures leave only one
        // retry handler.
        frameLayout_Netwrok_view_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDowloadPic(photoPath);
            }
        });
    }
    /**
     *   显示加载图片
     * @param path 传递图片的地址
     */
    public void getDowloadPic(String path){
        // Refetches the singleton, which is the same loader held since construction.
        this.imageLoader = ImageLoader.getInstance();
        this.imageLoader.displayImage(path, imageView_MessagePhotoViewFragment_PhotoView_show,
                DisplayImageOptions.getItemImageLoader(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // A started load hides the retry panel and resets the progress text to 0%.
                        frameLayout_Netwrok_view_show.setVisibility(View.GONE);
                        progressBar_MessagePhotoViewFragment_view_show.setVisibility(View.VISIBLE);
                        textView_MessagePhotoViewFragment_DownloadSpeedProgress_view_show.setText("0%");
                        textView_MessagePhotoViewFragment_DownloadSpeedProgress_view_show.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // On failure the image area is hidden and the retry panel is shown and
                        // armed again.
                        RequestFailureData();
                        frameLayout_Netwrok_view_show.setVisibility(View.VISIBLE);
                        linearLayout_MessagePhotoViewFragment_view_show.setVisibility(View.GONE);
                        progressBar_MessagePhotoViewFragment_view_show.setVisibility(View.GONE);
                        textView_MessagePhotoViewFragment_DownloadSpeedProgress_view_show.setVisibility(View.GONE);
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Keeps the decoded image for saving and reveals the image area.
                        bitmap = loadedImage;
                        progressBar_MessagePhotoViewFragment_view_show.setVisibility(View.GONE);
                        textView_MessagePhotoViewFragment_DownloadSpeedProgress_view_show.setVisibility(View.GONE);
                        linearLayout_MessagePhotoViewFragment_view_show.setVisibility(View.VISIBLE);
                        frameLayout_Netwrok_view_show.setVisibility(View.GONE);
                    }
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        int total_length = 0;
                        // With total_length 0 this is current/total*100 in float, so 512 of 2048
                        // bytes gives 25; the float division keeps it from truncating to 0.
                        int progrees = (int)((total_length + current)/(float)total*100);
                        progressBar_MessagePhotoViewFragment_view_show.setProgress(progrees);
                        // Shows the percent with a trailing sign, for example 25%.
                        textView_MessagePhotoViewFragment_DownloadSpeedProgress_view_show.setText(String.valueOf(String.format("%s%s",progrees,"%")));
                    }
        
                });
    }
    /**
     * 长按显示保存弹出框
     */
    public void PreservationPicLocal(){
        // A long press toggles the popup: it closes it if open, otherwise opens it and hides the
        // send buttons.
        photoViewAttacher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                /**  判断有没有显示**/
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }else{
                    // 显示弹出框
                    popupWindow.showAtLocation(views, Gravity.BOTTOM,0, 0);
                    imageView_MessagePhotoViewFragment_SendHi_view_show.setVisibility(View.GONE);
                    imageView_MessagePhotoViewFragment_SendVioce_view_show.setVisibility(View.GONE);
                }
                // Returning true consumes the long press so no further click handling follows.
                return true;
            }
        });
    }

    /**
     * 保存图片
     */
    public void getDowloadPhotoLocal(String url){
        // With no card mounted the method returns without saving and without a prompt.
        boolean sdCardMounted = SDCardHelper.isSDCardMounted();// 是否插入了内存卡
        // 如果插入存储卡
        if(sdCardMounted){
            getPicName(url); // 获得图片的后缀名
            // 获取存储路径
            String path = ConstantUtil.getAvatarsPath();
            DateFormat dateformat=new DateFormat();
            // The name comes from the current time plus .png, so two saves within the same second
            // yield the same file name.
            String pictureName = dateformat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".png";//获取最新的时间

            File file = new File(path, pictureName);// 保存地址
            byte[] bytes = ImageUtils.BitmapBytes(bitmap);// 将图片编程二进制
            // getBitmapWrite returns a path string; success is judged from that path, not from
            // file.
            String bitmapWrite = ImageUtils.getBitmapWrite(bytes, file);// 返回保存路径
            // 保存
            boolean preservationSuccess = PreservationSuccess(new File(bitmapWrite));
            // 判断是否保存成功
            if(preservationSuccess){
                // On success the file is handed to the media scanner before the banner shows.
                finish(file); // 成功
                linearLayout_MessagePhotoViewFragment_Prompt_view_show.setVisibility(View.VISIBLE);
                textView_MessagePhotoViewFragment_Prompt_view_show.setText(getResources().getString(R.string.Preservationsuccess));
                showPrompt();
            }else{
                linearLayout_MessagePhotoViewFragment_Prompt_view_show.setVisibility(View.VISIBLE);
                textView_MessagePhotoViewFragment_Prompt_view_show.setText(getResources().getString(R.string.Preservationerror));
                showPrompt();
            }
        }
    }

    /**
     * 判断是否保存成功
     *  @param f
     * @return
     */
    public boolean PreservationSuccess(File f){
        // isFile is false both for a missing path and for a directory.
        return f.isFile();
    }

    /**
     * 获取图片的后缀
     * @param path
     * @return
     */
    public String getPicName(String path){
        // Takes everything from the last dot, so a path ending in a.jpg gives .jpg; a path with no
        // dot gives index -1 and substring throws StringIndexOutOfBoundsException.
        int index = path.lastIndexOf(".");
        String extentType = path.substring(index);
        // Falls back to .png when the extracted suffix is empty.
        if(!getType(extentType)){// 如果为空
            extentType = ".png";
        }
        return extentType;
    }
    /**
     *  判断
     * @param type
     * @return
     */
    public boolean getType(String type){
        // True for any non-empty string, including one that is only a dot.
        return !type.equals("");
    }

    /**
     *  刷新相册
     * @param file
     */
    public void finish(File file){
        // 刷新系统相册(扫描文件)
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        scanIntent.setData(contentUri);
        // Uses getActivity(), so this must run while the fragment is attached.
        getActivity().sendBroadcast(scanIntent);
    }
    /**
     *  清除移除图片内存缓存
     */
    public void getClearMemoryCache() {
        // 清除移除图片内存缓存(包括使用没使用的)
        this.imageLoader.clearMemoryCache();
        // 清除本地缓存的全部图片
        this.imageLoader.clearDiskCache();
    }

    /**
     *  显示弹出框
     */
    public void getWindowExample(){
        // 选择保存照片
        views = LayoutInflater.from(getActivity()).inflate(R.layout.message_photo_pic_dialog,null);
        // The second injection binds the popup's save and cancel views and routes their clicks to
        // PhotoViewClickListener.
        ViewUtils.inject(this,views);
        // The popup spans the full width and fits its content's height.
        popupWindow = new PopupWindow(views, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //  设置宽度
        popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置高度
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //  点击外部 弹出框消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);// 设置动画
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        thread = null; // ends the recording animation thread
        // Releases the sound player created with the fragment.
        playItemSound.close();//关闭播放的声音
        getClearMemoryCache();// 清除图片缓存
        // bitmap is null when no load completed, so recycling is skipped then.
        if(bitmap!=null){
            bitmap.recycle();// 释放
        }
    }
}
