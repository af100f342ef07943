/*
 * Shows one received voice message, lets the user play it by tapping the sender's avatar, and
 * records and sends a voice reply to that sender. The message arrives through newInstance;
 * onViewCreated injects the views, loads the avatar, downloads the audio to a local .amr file, and
 * arms both the avatar click and the record button's touch listener. Recording events come back
 * from VoiceMessageHelper through handler, and a finished recording with a path goes to
 * sendAudioMessage, whose own handler switches the status mark. A proximity listener, registered
 * in onResume and removed in onPause, moves sound between loudspeaker and earpiece, and the one
 * mediaPlayer field is shared by playback, pausing and the lifecycle callbacks.
 */
package fragment;

import action.IntentAction;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.UserProfile;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.GetDataCallback;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.touchyo.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import com.skyfishjy.library.RippleBackground;

import network.NetworkHelper;

import senmessage.SenMessage;

import state.DownloadState;

import type.MessageType;

import utils.ConstantUtil;
import utils.DisplayImageOptions;

import voice.VoiceMessageHelper;

/**
 * 主要功能：
 * 接收消息时，音频的播放，以及回录音的发送
 */
public class AcceptMessageFragment extends NetworkFragment{
    /**
     * Obtained in onCreate; setSpeakerphoneOn uses it to switch both the speaker flag and the
     * audio mode.
     */
    private AudioManager audioManager ;
    /**
     * Last proximity reading in the sensor's own unit; it is compared with the sensor's maximum
     * range.
     */
    private float roundDistance;
    @ViewInject(R.id.imageView_AcceptMessageFragment_UserHead_view_show)
    private ImageView imageView_AcceptMessageFragment_UserHead_view_show;
    @ViewInject(R.id.imageView_AcceptMessageFragment_Zoom_view_show)
    private ImageView imageView_AcceptMessageFragment_Zoom_view_show;
    @ViewInject(R.id.imageView_AcceptMessageFragment_State_Mark_view_show)
    private ImageView imageView_AcceptMessageFragment_State_Mark_view_show;//语音状态标记（播放\暂停\发送结果）
    /**
     * Replaced by a new prepared instance in startPlaying each time playback starts, so the
     * listeners and lifecycle methods always act on the latest player.
     */
    private MediaPlayer mediaPlayer= new MediaPlayer();
    private SenMessage senMessage =new SenMessage();
    @ViewInject(R.id.LinearLayout_AcceptMessageFragment_back_view_show)
    private LinearLayout LinearLayout_AcceptMessageFragment_back_view_show;
    @ViewInject(R.id.textView_AcceptMessageFragment_Send_Voice_view_show)
    private TextView textView_AcceptMessageFragment_Send_Voice_view_show;
    @ViewInject(R.id.textView_AcceptMessageFragment_Cancel_Message_view_show)
    private TextView textView_AcceptMessageFragment_Cancel_Message_view_show;

    @ViewInject(R.id.imageView_AcceptMessageFragment_Channel_view_show)
    private ImageView imageView_AcceptMessageFragment_Channel_view_show;
    @ViewInject(R.id.textView_AcceptMessageFragment_Prompt_view_show)
    private TextView textView_AcceptMessageFragment_Prompt_view_show;
    /**
     * Set only through newInstance; getFrom() of this message is the recipient of the reply.
     */
    private AVIMTypedMessage avimTypedMessage;
    @ViewInject(R.id.content)
    private RippleBackground rippleBackground;
    private VoiceMessageHelper voiceMessageHelper;
    private UserProfile userProfile;
    /**
     * True while the loudspeaker is on and false while sound goes to the earpiece; both the
     * channel button and the proximity listener keep it in step with setSpeakerphoneOn.
     */
    private boolean closeSpeaker=true;
    private Sensor  sensor;
    private SensorManager sensorManager;

    private List<Sensor> listsensor =new ArrayList<Sensor>();
    public AcceptMessageFragment()
    {

    }

    private final static String TAG ="AcceptMessageFragment";
    /*
    * 点击事件
    * */
    @OnClick(value = {R.id.textView_AcceptMessageFragment_Cancel_Message_view_show,
            R.id.imageView_AcceptMessageFragment_Channel_view_show,
            R.id.imageView_AcceptMessageFragment_Zoom_view_show,
            R.id.imageView_AcceptMessageFragment_UserHead_view_show},
    parentId = {R.id.textView_AcceptMessageFragment_Cancel_Message_view_show,
            R.id.imageView_AcceptMessageFragment_Channel_view_show,
            R.id.imageView_AcceptMessageFragment_Zoom_view_show,
            R.id.imageView_AcceptMessageFragment_UserHead_view_show})
    public void AcceptMessageClickLisener(View view)
    {
        switch (view.getId())
        {
            case R.id.imageView_AcceptMessageFragment_Channel_view_show:
                // Toggles the route: with the speaker on, a tap moves sound to the earpiece, and
                // the next tap moves it back.
                if (closeSpeaker)
                {
                    closeSpeaker=false;
                    setSpeakerphoneOn(false);
                } else
                {
                    closeSpeaker=true;
                    setSpeakerphoneOn(true);
                }
            break;
            case R.id.textView_AcceptMessageFragment_Cancel_Message_view_show:
                // Leaves the screen; onPause then sends the broadcast that removes the message
                // panel.
                getFragmentManager().popBackStack();
                break;
        }
    }
    /**
     * Builds a fresh fragment and stores the message directly in its field, not in arguments,
     * which is why onViewCreated has to check it for null.
     */
    public AcceptMessageFragment newInstance(AVIMTypedMessage avimTypedMessage)
    {
        AcceptMessageFragment acceptMessageFragment =new AcceptMessageFragment();
        acceptMessageFragment.avimTypedMessage=avimTypedMessage;
        return acceptMessageFragment;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The proximity sensor and audio manager are fetched here, before onResume registers the
        // listener that needs both.
        sensorManager=(SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
        userProfile = new UserProfile();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.accept_hi_fragment,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment the system restores (after a rotation or a restart) has lost its message,
        // which no Bundle keeps: it closes.
        if (avimTypedMessage == null) {
            getFragmentManager().popBackStack();
            return;
        }
        // Views must be injected before anything below touches them; FillData and SendVoiceMessage
        // both use injected fields.
        ViewUtils.inject(this,view);
        voiceMessageHelper =new VoiceMessageHelper(getActivity(),handler);
        // Alpha 30 out of 255 leaves the panel background about 12 percent opaque.
        LinearLayout_AcceptMessageFragment_back_view_show.getBackground().setAlpha(30);
        FillData(avimTypedMessage);
        SendVoiceMessage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // SENSOR_DELAY_NORMAL is enough here, since only near or far matters.
        sensorManager.registerListener(sensorEventListener,sensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (mediaPlayer!=null)
        {
            mediaPlayer.start();
        }
    }


    /*
    * 提示消失
    * */
    public  void cancelMessage()
    {
        // The prompt hides 2000 ms after this call; each call posts its own runnable, so earlier
        // posts still fire.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                textView_AcceptMessageFragment_Prompt_view_show.setVisibility(View.GONE);
            }
        },2000);
    }

    /**
     * Stops the ripple, shows the given text in the prompt, and hides it again two seconds later.
     */
    public void sendAudioState(String content)
    {
        rippleBackground.stopRippleAnimation();
        textView_AcceptMessageFragment_Prompt_view_show.setVisibility(View.VISIBLE);
        textView_AcceptMessageFragment_Prompt_view_show.setText(
                content
        );
        cancelMessage();
    }

    /*
    * 扬声器\听筒
    * 显示切换
    * */
    public void setSpeakerphoneOn(boolean isSpeakerphoneOn)
    {
            audioManager.setSpeakerphoneOn(isSpeakerphoneOn);
            // Earpiece mode pairs speaker off with MODE_IN_CALL, which routes media to the
            // receiver; the button icon follows the route.
            if (!isSpeakerphoneOn) {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                imageView_AcceptMessageFragment_Channel_view_show.setBackgroundResource(R.drawable.receiver_audio);
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                imageView_AcceptMessageFragment_Channel_view_show.setBackgroundResource(R.drawable.speaker_audio);
            }
    }
    /**
     * Receives recording events from VoiceMessageHelper on the main thread, so the view updates
     * here are allowed.
     */
    private Handler handler =new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case DownloadState.RECORDING_FAILURE:
                        sendAudioState(getResources().getString(R.string.start_sound_recording));
                    break;
                // The prompt is shown before the upload begins; sendAudioMessage later hides it
                // when the send result arrives.
                case DownloadState.COMPLETE_RECORDING:
                    sendAudioState(getResources().getString(R.string.Issendingaudio));
                    // msg.obj carries only the file name, which is joined with the audio directory
                    // to rebuild the full path.
                    String path =(String) msg.obj;
                    if (path!=null)
                    {
                        File file =new File(ConstantUtil.getAudioPath()+ File.separator,path);
                        sendAudioMessage(file);
                    }
                    break;
                case DownloadState.TIME_SHORT:
                    sendAudioState(getResources().getString(R.string.time_too_short_toast));
                    break;
                // Recording pauses any playback first, so the reply is not recorded over the
                // message audio.
                case DownloadState.START_RECORDING:
                    CurrentisPlay();
                    break;
                case DownloadState.MESSAGE_CANCEL_SEND:
                    sendAudioState(getResources().getString(R.string.cancler));
                    break;
                case DownloadState.SDC_DOES_NOT_EXIST:
                    sendAudioState(getResources().getString(R.string.sdc_not_exist));
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Pauses the player if it is playing; every branch then shows the recording state.
     */
    public void CurrentisPlay()
    {
        if (mediaPlayer!=null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                soundRecordingSatae();
            }
            else {
                soundRecordingSatae();
            }
        }else
        {
            soundRecordingSatae();
        }
    }
    /**
     * Shows the ripple, the recording hint and the zoom animation while the user holds the record
     * button.
     */
    public void soundRecordingSatae()
    {
        rippleBackground.startRippleAnimation();
        textView_AcceptMessageFragment_Prompt_view_show.setVisibility(View.VISIBLE);
        textView_AcceptMessageFragment_Prompt_view_show.setText(getResources().getString(R.string.record_voice_hint));
        foundDevice();

    }
    /**
     * Example: with a maximum range of 5.0, a reading of 5.0 means nothing is near and sound goes
     * to the speaker; a reading of 0.0, such as an ear against the screen, switches to the
     * earpiece.
     */
    public SensorEventListener sensorEventListener =new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
                roundDistance=event.values[0];
                // Only an exact match with the maximum range counts as far; any smaller value
                // counts as near.
                if (roundDistance == sensor.getMaximumRange())
                {
                    closeSpeaker = true;
                    setSpeakerphoneOn(true);
                }
                else
                {
                    closeSpeaker=false;
                    setSpeakerphoneOn(false);
                }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // The broadcast is sent on every pause, not only when the user leaves through the cancel
        // button.
        EliminateMessage();
        // onResume registers the proximity listener again.
        sensorManager.unregisterListener(sensorEventListener);
        // A playing player is paused so onResume can continue it; a player that is not playing is
        // stopped.
        if (mediaPlayer!=null)
        {
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.pause();
            }else
            {
                mediaPlayer.stop();
            }

        }
    }

    /**
     * 发送广播，消除消息面板
     */
    public void EliminateMessage()
    {
        // Carries only the action, with no extras; receivers act on the action alone.
        Intent intent =new Intent();
        intent.setAction(IntentAction.SENDMESSAGE_HI_SUCCESS);
        getActivity().sendBroadcast(intent);
    }
    /**
     * 缩放动画显示
     */
    private void foundDevice() {
            // Over 100 ms the zoom image grows from nothing to 1.2 times its size and settles at
            // full size on both axes together.
            AnimatorSet animatorSet = new AnimatorSet();//组合动画
            animatorSet.setDuration(100);//设置动画时间
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator()); //设置动画插入器
            ArrayList<Animator> animatorList = new ArrayList<Animator>();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(imageView_AcceptMessageFragment_Zoom_view_show, "ScaleX", 0f, 1.2f, 1f);
        animatorList.add(scaleXAnimator);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(imageView_AcceptMessageFragment_Zoom_view_show, "ScaleY", 0f, 1.2f, 1f);
            animatorList.add(scaleYAnimator);
            animatorSet.playTogether(animatorList);
        imageView_AcceptMessageFragment_Zoom_view_show.setVisibility(View.VISIBLE);
            animatorSet.start();
    }

    /**
     * 开始发送录音
     * @param file 通过本地文件地址给服务器发送语音
     */
    public void sendAudioMessage(File file) {
        // Without a network connection nothing is sent; the error mark shows and is hidden two
        // seconds later.
        if (NetworkHelper.checkNetState(getActivity()))
        {
            // The sender fields of the outgoing message come from the current user, and the
            // recipient is the sender of the received message.
            UserProfile user = userProfile.currentUser();
            // The last argument is a handler that receives the upload result on the main thread.
            senMessage.sendMessageAudio(String.valueOf(user.userId), avimTypedMessage.getFrom(),
                    user.nickName, user.getAvatarUrl(), file.getPath(), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                // Code COMPLETE is treated as sent and code ERROR as failed. Both hide the
                                // prompt first.
                                case DownloadState.COMPLETE:
                                    textView_AcceptMessageFragment_Prompt_view_show.setVisibility(View.GONE);
                                    sendMessageCompleteState();
                                    setAudioView();
                                    break;
                                case DownloadState.ERROR:
                                    textView_AcceptMessageFragment_Prompt_view_show.setVisibility(View.GONE);
                                    sendMessageError();
                                    setMessageState();
                                    break;
                            }
                            super.handleMessage(msg);
                        }
                    });
        }else
        {
            sendMessageError();
            setMessageState();
            // The prompt was set to the sending text by the COMPLETE_RECORDING branch, so it is
            // hidden here too.
            cancelMessage();
        }
    }
    /**
     * 发送消息
     */
    public void SendVoiceMessage()
    {
        // All press, hold and release handling for recording lives in VoiceMessageHelper; this
        // only attaches its listener to the send button.
        textView_AcceptMessageFragment_Send_Voice_view_show.setOnTouchListener(voiceMessageHelper.onTouchListener);
    }

    /**
     * 标识还原
     */
    public void setAudioView()
    {
        // After a successful send the success mark stays for two seconds, is reset to the voice
        // mark, and setMessageState hides it two seconds later, about 4000 ms after the result.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setPlayCompleteState();
                setMessageState();
            }
        },2000);
    }
    /**
     * 延时隐藏状态标记
     */
    public void setMessageState()
    {
        // Each call schedules one hide of the status mark 2000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imageView_AcceptMessageFragment_State_Mark_view_show.setVisibility(View.GONE);
            }
        },2000);
    }
    /**
     * 填充数据
     * @param avimTypedMessage 接收到的对象
     */
    public void FillData(AVIMTypedMessage avimTypedMessage)
    {
        // The message must be an audio message; any other type makes this cast throw.
        final AVIMAudioMessage audioMessage =(AVIMAudioMessage) avimTypedMessage;
        ImageLoader.getInstance().displayImage(String.valueOf(audioMessage
                .getAttrs().get(MessageType.HEAD_PATH)),imageView_AcceptMessageFragment_UserHead_view_show,
                DisplayImageOptions.getImageLoader(R.mipmap.login_pouxiang,R.mipmap.login_pouxiang));
        // Shows the idle voice mark and stops the ripple until playback begins.
        setPlayCompleteState();
        /**
         * 得到AVFile对象，获取音频文件
         */
        AVFile avFile =audioMessage.getAVFile();
                // The download runs in the background; on failure the bytes are null, the saved
                // path becomes null, and the avatar tap then only animates without playing.
                avFile.getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] bytes, AVException e) {
                        setPlayingVoice(saveByteArrayToFile(bytes));
                    }
                });
    }
    /**
     * 存储字节数组到文件
     * @param arry 二进制数组
     * @return 文件路径
     */
    public String  saveByteArrayToFile(byte[]arry)
    {
        // The audio directory is created on first use; mkdirs also creates missing parent folders.
        String audioPath =ConstantUtil.getAudioPath();
        File filePath =new File(audioPath);
        if (!filePath.exists())
        {
            filePath.mkdirs();
        }
        File file =null;
        try {
            DateFormat dateFormat= new DateFormat();
             // The file name is the current time in the pattern shown plus .amr, in the same
             // directory the recordings use.
             String dataString = dateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))+".amr";
            file= new File(filePath,dataString);
            FileOutputStream fileOutputStream =new FileOutputStream(file);
            BufferedOutputStream outputStream =new BufferedOutputStream(fileOutputStream);
            try {
                outputStream.write(arry);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        }catch (Exception e)
        {
            // Nothing saved (no bytes downloaded, or the write failed): no path to play.
            return null;
        }
        return file.getPath();
    }
    /**
     * 播放音频
     * @param uri 音频路径(文件地址)
     */
    public void setPlayingVoice(final String uri)
    {
        // Each call replaces the avatar's click listener, so the newest saved path is the one that
        // plays.
        imageView_AcceptMessageFragment_UserHead_view_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while playing pauses and shows the idle mark; any other tap starts
                // playback from the file.
                if (mediaPlayer!=null)
                {
                    if (mediaPlayer.isPlaying())
                    {
                        pauseMusic();
                        setPlayCompleteState();
                    }
                    else
                    {
                        setOnclickListener(uri);
                    }
                } else {
                    setOnclickListener(uri);
                }
            }
        });
    }
    /**
     * Starts the playing animation and state, then plays the file; exceptions from playback are
     * swallowed here.
     */
    public void setOnclickListener(String uri)
    {
        try {
            rippleBackground.startRippleAnimation();
            foundDevice();
            setPlayInState();
            // With a null path the ripple and pause mark still show, but nothing plays.
            if (uri != null) {
                PlayingVoice(uri);
            }
        }catch (Exception e)
        {}
    }

    /**
     * 语音播放完成的 状态
     */
    public void setVoiceState()
    {
        // Sets the listener on the current player, which is why it runs right after startPlaying
        // creates a new one.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Both branches restore the idle mark and stop the ripple once playback ends.
                if (mediaPlayer.isPlaying()) {
                    setPlayCompleteState();
                }else
                {
                    setPlayCompleteState();
                }
            }
        });
    }
    /**
     * 动画设置
     * 语音播放时的状态
     */
    public void setPlayInState()
    {
        // The pause icon shows while audio plays, offering the next tap as a pause.
        imageView_AcceptMessageFragment_State_Mark_view_show.setVisibility(View.VISIBLE);
        imageView_AcceptMessageFragment_State_Mark_view_show.setImageResource(R.mipmap.audio_pause);
        rippleBackground.startRippleAnimation();

    }
    /**
     * 语音播放结束时的状态
     */
    public void setPlayCompleteState()
    {
        // Shared by the initial state, a pause and the end of playback.
        imageView_AcceptMessageFragment_State_Mark_view_show.setVisibility(View.VISIBLE);
        imageView_AcceptMessageFragment_State_Mark_view_show.setImageResource(R.mipmap.voice_message_mark);
        rippleBackground.stopRippleAnimation();
    }
    /**发送 语音 成功
     */
    public void sendMessageCompleteState()
    {
        // Shows the success icon; setAudioView later resets and hides it.
        imageView_AcceptMessageFragment_State_Mark_view_show.setVisibility(View.VISIBLE);
        imageView_AcceptMessageFragment_State_Mark_view_show.setImageResource(R.mipmap.message_success_send);
    }
    /**
     * 发送 语音 失败
     */
    public void sendMessageError()
    {
        // Shows the error icon; the callers hide it later through setMessageState.
        imageView_AcceptMessageFragment_State_Mark_view_show.setVisibility(View.VISIBLE);
        imageView_AcceptMessageFragment_State_Mark_view_show.setImageResource(R.mipmap.message_success_error);
    }
    /**
     * 播放
     * @param uri 音频路径（文件地址）
     * @throws Exception
     */
    public void PlayingVoice(String uri) throws Exception
    {
        // Starts the file if the player is idle, or pauses it if a tap arrives while it plays.
        if (uri!=null) {
            if (!mediaPlayer.isPlaying()) {
                startPlaying(uri);
                setVoiceState();
            } else {
                pauseMusic();
            }

        }
    }
    /**
     * 播放(audio)音频
     * @param voiceuri 音频路径（文件地址）
     */
    public void startPlaying(String voiceuri) {
        // The path is parsed as a Uri; a plain file path without a scheme is accepted by
        // MediaPlayer.create.
        if (mediaPlayer != null && voiceuri!=null) {
            Uri uri = Uri.parse(voiceuri);
            // MediaPlayer.create returns an already prepared player, so start() can follow at
            // once. The field now points at the new instance; the old one is released.
            mediaPlayer.release();
            mediaPlayer=MediaPlayer.create(getActivity(),uri);
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
        }
    }
    /**
     * 暂停音乐播放
     */
    public void pauseMusic()
    {
        // Pausing applies only while the player is playing, so a pause on an idle player does
        // nothing.
        if (mediaPlayer!=null&mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is stopped if needed and released together with the view.
        if (mediaPlayer!=null)
        {
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
