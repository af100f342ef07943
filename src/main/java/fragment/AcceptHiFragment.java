/*
 * Shows a received greeting with the sender's avatar and lets the user close the screen, reply
 * with a text greeting, or hold a button to record and send a voice reply. onCreate builds a
 * VoiceMessageHelper that reports recording states to the fragment's handler, and onViewCreated
 * injects the views, wires the buttons and hands the helper's touch listener to the voice button.
 * Recording states drive sendAudioState, which toggles the ripple and grow animations and the
 * prompt text, and a finished recording goes to replyyMessageAudio. Both send paths report through
 * a status mark that hides itself after 2 seconds. Every pause broadcasts SENDMESSAGE_HI_SUCCESS.
 */
package fragment;

import action.IntentAction;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.UserProfile;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.touchyo.R;

import java.io.File;
import java.util.ArrayList;

import com.skyfishjy.library.RippleBackground;

import network.NetworkHelper;

import senmessage.SenMessage;

import state.DownloadState;

import utils.ConstantUtil;
import utils.DisplayImageOptions;

import voice.VoiceMessageHelper;

/**
 * 接收Hi Fragment
 */
public class AcceptHiFragment extends NetworkFragment{
    /**
     * Id of the user who sent the greeting, used as the recipient in both send calls; it is
     * assigned only by newInstance.
     */
    private String fromId;

    /**
     * Avatar image location handed to ImageLoader in InitViews.
     */
    private String userPath;

    private Message message;

    /**
     * Created in onCreate so that it exists before onViewCreated attaches its touch listener in
     * sendVoiceMessage.
     */
    private VoiceMessageHelper voiceMessageHelper;

    /**
     * Receives recording states from VoiceMessageHelper. Only START_RECORDING passes true, which starts the
     * ripple and grow animations and leaves the prompt showing. Every other state stops the ripple
     * and hides the prompt 2 seconds later.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloadState.RECORDING_FAILURE:
                    sendAudioState(getResources().getString(R.string.start_sound_recording), false);
                    break;
                case DownloadState.START_RECORDING:
                    sendAudioState(getResources().getString(R.string.record_voice_hint), true);
                    break;
                case DownloadState.COMPLETE_RECORDING:
                    sendAudioState(getResources()
                            .getString(R.string.Issendingaudio), false);
                    // On completion, msg.obj carries the recorded file's name, which is resolved
                    // against the audio directory from ConstantUtil. If it is null nothing is
                    // sent, and the sending prompt is still hidden by the delayed hide that
                    // sendAudioState has already scheduled.
                    String filePath = (String) msg.obj;
                    if (filePath != null) {
                        replyyMessageAudio(new File(ConstantUtil.getAudioPath() + File.separator,
                                filePath));
                    }
                    break;
                case DownloadState.MESSAGE_CANCEL_SEND:
                    sendAudioState(getResources().getString(R.string.cancler), false);
                    break;
                case DownloadState.TIME_SHORT:
                    sendAudioState(getResources().getString(R.string.time_too_short_toast), false);
                    break;
                case DownloadState.SDC_DOES_NOT_EXIST:
                    sendAudioState(getResources().getString(R.string.sdc_not_exist), false);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * One sender object is shared by the text and audio reply paths.
     */
    private SenMessage senMessage = new SenMessage();
    /**
     * Used only to read the current user, who supplies the sender id, nickname and avatar for each
     * reply.
     */
    private UserProfile userProfile = new UserProfile();

    @ViewInject(R.id.linearLayout_AcceptHiFragment_back_view_show)
    private LinearLayout linearLayout_AcceptHiFragment_back_view_show;
    @ViewInject(R.id.imageView_AcceptHiFragment_UserHead_view_show)
    private ImageView imageView_AcceptHiFragment_UserHead_view_show;
    @ViewInject(R.id.textView_AcceptHiFragment_Cancel_Message_view_show)
    private TextView textView_AcceptHiFragment_Cancel_Message_view_show;
    @ViewInject(R.id.textView_AcceptHiFragment_Send_Hi_view_show)
    private TextView textView_AcceptHiFragment_Send_Hi_view_show;
    @ViewInject(R.id.imageView_AcceptHiFragment_Zoom_view_show)
    private ImageView imageView_AcceptHiFragment_Zoom_view_show;
    @ViewInject(R.id.textView_AcceptHiFragment_Prompt_view_show)
    private TextView textView_AcceptHiFragment_Prompt_view_show;
    @ViewInject(R.id.imageView_AcceptHiFragment_State_Mark_view_show)
    private ImageView imageView_AcceptHiFragment_State_Mark_view_show;
    @ViewInject(R.id.textView_AcceptHiFragment_Send_Voice_view_show)
    private TextView textView_AcceptHiFragment_Send_Voice_view_show;
    @ViewInject(R.id.rippleBackground_AcceptHiFragment_Animation_view_show)
    private RippleBackground rippleBackground_AcceptHiFragment_Animation_view_show;

    /**
     * Called on an existing instance, but it builds and returns a new fragment and sets only that
     * new fragment's fields. The receiver's own fields are left unchanged.
     */
    public AcceptHiFragment newInstance(String fromId,String userPath){
        AcceptHiFragment acceptHiFragment = new AcceptHiFragment();
        acceptHiFragment.fromId = fromId;
        acceptHiFragment.userPath = userPath;
        return acceptHiFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper needs the activity and the handler, so it is built here, before onViewCreated
        // runs.
        voiceMessageHelper = new VoiceMessageHelper(getActivity(), handler);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_accept_hi, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection must come before InitViews and sendVoiceMessage, because the annotated view
        // fields stay null until it runs.
        ViewUtils.inject(this, view);
        InitViews();
        sendVoiceMessage();
    }

    public void InitViews() {
        // The same mipmap is passed twice to the image options builder as the avatar fallback
        // image.
        ImageLoader.getInstance().displayImage(userPath, imageView_AcceptHiFragment_UserHead_view_show, DisplayImageOptions.getImageLoader(R.mipmap.login_pouxiang, R.mipmap.login_pouxiang));
        /**注册点击事件 */
        textView_AcceptHiFragment_Cancel_Message_view_show.setOnClickListener(onClickListener);
        textView_AcceptHiFragment_Send_Hi_view_show.setOnClickListener(onClickListener);
        /**背景透明度30，全透明为0，不透明为255**/
        linearLayout_AcceptHiFragment_back_view_show.getBackground().setAlpha(30);
    }

    /**发送声音 */
    public void sendVoiceMessage() {
        // The helper's listener handles press and release on the voice button and reports each
        // recording state to the fragment's handler.
        textView_AcceptHiFragment_Send_Voice_view_show.setOnTouchListener(voiceMessageHelper.onTouchListener);
    }

    /**显示录音状态 */
    public void sendAudioState(String content, boolean isRecordingFinish) {
        // The flag is true only for START_RECORDING. In that case the ripple and grow animations
        // start and the prompt stays up; any other state stops the ripple and schedules the prompt
        // to hide.
        if (isRecordingFinish) {
            rippleBackground_AcceptHiFragment_Animation_view_show.startRippleAnimation();
            foundDevice();
        } else {
            rippleBackground_AcceptHiFragment_Animation_view_show.stopRippleAnimation();
            cancelMessage();
        }
        // Every call makes the prompt visible with the new text, whichever branch ran above.
        textView_AcceptHiFragment_Prompt_view_show.setVisibility(View.VISIBLE);
        textView_AcceptHiFragment_Prompt_view_show.setText(content);
    }

    public void replyyMessageAudio(File file) {
        // When there is no network, no request is made. The error mark is shown directly and hides
        // itself after 2 seconds.
        if (NetworkHelper.checkNetState(getActivity())) {
            // The numeric userId is turned into a String because the send API takes string ids.
            UserProfile user = userProfile.currentUser();
            // COMPLETE shows the success mark and ERROR shows the error mark. Both also hide the
            // prompt and schedule the mark to hide after 2 seconds. Other codes change nothing.
            senMessage.sendMessageAudio(String.valueOf(user.userId), fromId, user.nickName, user.getAvatarUrl(), file.getPath(), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case DownloadState.COMPLETE:
                            imageView_AcceptHiFragment_State_Mark_view_show.setVisibility(View.VISIBLE);
                            imageView_AcceptHiFragment_State_Mark_view_show.setImageResource(R.mipmap.message_success_send);
                            textView_AcceptHiFragment_Prompt_view_show.setVisibility(View.GONE);
                            setReplyState();
                            break;
                        case DownloadState.ERROR:
                            imageView_AcceptHiFragment_State_Mark_view_show.setVisibility(View.VISIBLE);
                            imageView_AcceptHiFragment_State_Mark_view_show.setImageResource(R.mipmap.message_success_error);
                            textView_AcceptHiFragment_Prompt_view_show.setVisibility(View.GONE);
                            setReplyState();
                            break;
                        default:
                            break;
                    }
                    super.handleMessage(msg);
                }
            });
        } else {
            // The prompt is not touched here. It was already set to hide when COMPLETE_RECORDING
            // called sendAudioState with false.
            imageView_AcceptHiFragment_State_Mark_view_show.setVisibility(View.VISIBLE);
            imageView_AcceptHiFragment_State_Mark_view_show.setImageResource(R.mipmap.message_success_error);
            setReplyState();
        }
    }

    /**回复会话 */
    public void replyMessageHi() {
        //判断网络
        if (NetworkHelper.checkNetState(getActivity())) {
            UserProfile user = userProfile.currentUser();
            // Unlike the audio path, the text reply result only shows the success or error mark
            // and never changes the prompt text.
            senMessage.sendMessageText(String.valueOf(user.userId), fromId, user.nickName, user.getAvatarUrl(), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case DownloadState.COMPLETE:
                            imageView_AcceptHiFragment_State_Mark_view_show.setVisibility(View.VISIBLE);
                            imageView_AcceptHiFragment_State_Mark_view_show.setImageResource(R.mipmap.message_success_send);
                            setReplyState();
                            break;
                        case DownloadState.ERROR:
                            imageView_AcceptHiFragment_State_Mark_view_show.setVisibility(View.VISIBLE);
                            imageView_AcceptHiFragment_State_Mark_view_show.setImageResource(R.mipmap.message_success_error);
                            setReplyState();
                            break;
                        default:
                            break;
                    }
                    super.handleMessage(msg);
                }
            });
        } else {
            // Offline path: the error mark is shown at once and no send request is made.
            imageView_AcceptHiFragment_State_Mark_view_show.setVisibility(View.VISIBLE);
            imageView_AcceptHiFragment_State_Mark_view_show.setImageResource(R.mipmap.message_success_error);
            setReplyState();
        }
    }

    /**2秒后隐藏回复状态标记 */
    public void setReplyState() {
        // Every call posts its own 2000 ms hide and earlier ones are never removed, so several
        // quick results each hide the mark when their own delay ends.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                imageView_AcceptHiFragment_State_Mark_view_show.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /**2秒后隐藏提示文字 */
    public void cancelMessage() {
        // Posted on each non-start recording state. It uses the same 2000 ms delay as the status
        // mark.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                textView_AcceptHiFragment_Prompt_view_show.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /**
     * 气球膨胀动画
     */
    private void foundDevice() {
        // All child animators share the set's 400 ms duration and ease-in-out interpolator.
        AnimatorSet growAnimator = new AnimatorSet();
        growAnimator.setDuration(400);
        growAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        ArrayList<Animator> animatorList = new ArrayList<>();
        // Scale goes 0 to 1.2 to 1, so the image pops up to 120% size and then settles at full
        // size. For example, at the middle of the 400 ms run, about 200 ms, the scale is near the
        // 1.2 keyframe.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(imageView_AcceptHiFragment_Zoom_view_show, "ScaleX", 0f, 1.2f, 1f);
        animatorList.add(scaleXAnimator);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(imageView_AcceptHiFragment_Zoom_view_show, "ScaleY", 0f, 1.2f, 1f);
        animatorList.add(scaleYAnimator);
        growAnimator.playTogether(animatorList);
        // The image is made visible before the animation starts, so it grows from scale 0 rather
        // than appearing at full size.
        imageView_AcceptHiFragment_Zoom_view_show.setVisibility(View.VISIBLE);
        growAnimator.start();
    }

    /**
     * One listener is shared by the cancel and send-greeting buttons and tells them apart by view
     * id. Any other id does nothing.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.textView_AcceptHiFragment_Cancel_Message_view_show:
                    // Cancelling closes the host activity, which pauses this fragment and so sends
                    // the clear-message broadcast.
                    getActivity().finish();
                    break;
                case R.id.textView_AcceptHiFragment_Send_Hi_view_show:
                    replyMessageHi();
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, whether or not a reply was sent, so receivers get the broadcast
        // even when the user simply leaves the screen.
        EliminateMessage();
    }

    /**
     * 发送清除消息的广播
     */
    public void EliminateMessage() {
        // The intent carries only an action and no extras, so receivers can tell only that the
        // event happened.
        Intent intent = new Intent();
        intent.setAction(IntentAction.SENDMESSAGE_HI_SUCCESS);
        // Uses getActivity(), so it relies on the fragment still being attached when onPause runs.
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
