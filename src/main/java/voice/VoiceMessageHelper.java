/*
 * Turns a hold-to-talk gesture on a view into an AMR voice file on the SD card, and reports each
 * outcome to the caller's handler. A press schedules a task 50 ms later that posts to an internal
 * handler, which creates a timestamped file, starts MediaRecorder and starts a thread that polls
 * amplitude and posts volume levels to volumeHandler. On release, the hold time and the upward
 * finger travel decide between too short, cancelled or finished. Finishing stops the recorder and
 * reports the file name and the whole seconds. A second timer starts a five-step countdown near 60
 * seconds. The recorder, polling thread, timers and mTimeUp are shared state, and timers are
 * always cancelled before the recorder is stopped.
 */
package voice;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;

import com.touchyo.R;

import helper.SDCardHelper;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import state.DownloadState;

import utils.ConstantUtil;
import utils.MyToast;

/**
 * Hold-to-record voice button. Results go to handler_success: START_RECORDING recording,
 * COMPLETE_RECORDING done (file name, seconds), MESSAGE_CANCEL_SEND cancelled, TIME_SHORT too
 * short, SDC_DOES_NOT_EXIST no SD card, NOT_ALLOWED unreadable file.
 */
public class VoiceMessageHelper {
	/**
	 * Shared between the UI thread and ObtainDecibelThread; stopRecording sets it to null, and the
	 * thread checks for null before each amplitude read.
	 */
	private MediaRecorder recorder;
	private Context context;
	private long startTime;
	private long pressTime;
	private long releaseTime;
	private float pressCoordinate;
	private float leaveCoordinate;
	private final int MIN_INTERVAL_TIME = 1000;
	private final int AUDIO_STATE = 3000;
	/**
	 * Upward travel in pixels, taken as press Y minus release Y because view Y grows downward;
	 * e.g. pressing at 800 and releasing at 450 gives 350, which cancels.
	 */
	private final float MIN_CANCEL_DISTANCE = 300;
	private Message message;
	private Message message_success;
	private File myRecAudioFile;
	private ObtainDecibelThread mThread;
	/**
	 * Set once timer is cancelled; a cancelled java.util.Timer rejects new tasks, so the next
	 * press builds a fresh one through createTimer.
	 */
	private boolean isTimerCanceled = false;
	private Handler volumeHandler;
	/**
	 * True while the final countdown runs; it changes how ShowVolumeHandler treats messages that
	 * carry no restTime.
	 */
	private boolean mTimeUp = false;
	public static boolean mIsPressed = false;
	private Timer mCountTimer;
	private Handler handler_success;
	public VoiceMessageHelper(Context context, Handler handler_success) {
		this.context = context;
		this.handler_success = handler_success;
		volumeHandler = new ShowVolumeHandler();
	}
	/**
	 * 实现短语音处理的handler
	 */
	public void timeIsTooShort(){
		message_success = Message.obtain();
		message_success.what = DownloadState.TIME_SHORT;
		handler_success.sendMessage(message_success);
		// Cancelling the timer drops the pending 50 ms start task if the finger lifts before it
		// runs.
		cancelTimer();
		cancelRecord();
	}
	/**
	 * 实现取消录音的handler
	 */
	public void cancelAudioMessage(){
		message_success = Message.obtain();
		message_success.what = DownloadState.MESSAGE_CANCEL_SEND;
		handler_success.sendMessage(message_success);
	}
	/**
	 * 实现开始录音的handler
	 */
	public void recordingAudio(){
		message_success = Message.obtain();
		message_success.what = DownloadState.START_RECORDING;
		handler_success.sendMessage(message_success);
	}
	/**
	 * 调用结束录音的方法,结束录音的操作如下
	 * 1、取消计时
	 * 2、停止录音
	 * 3、录音文件存在时读取时长（限制在1到60秒之间）并通知结果
	 * 	 1）、成功
	 * 	 2）、无法读取录音文件
	 */
	private void finishRecord() {
		// Timers go first so the countdown cannot fire after the recording ends, and the recorder
		// must be stopped before the file is opened to read its length.
		cancelTimer();
		stopRecording();
		// 设置语音文件
		if (myRecAudioFile != null && myRecAudioFile.exists()) {
			// MediaPlayer.create returns null when the file cannot be opened; that case reports
			// code NOT_ALLOWED.
			MediaPlayer mp = MediaPlayer.create(context, Uri.parse(myRecAudioFile
					.getAbsolutePath()));
			if (mp != null) {
				// getDuration gives milliseconds and integer division truncates, so 2400 ms
				// becomes 2 s and 500 ms becomes 0, which the clamp raises to 1.
				int duration = mp.getDuration();
				mp.release();
				duration = duration / 1000;
				if (duration < 1) {
					duration = 1;
				} else if (duration > 60) {
					duration = 60;
				}
				try {
					message_success = Message.obtain();
					message_success.what = DownloadState.COMPLETE_RECORDING;
					message_success.obj = myRecAudioFile.getName();
					message_success.arg1 = duration;
					handler_success.sendMessage(message_success);
				} catch (Exception e) {
				}
			}else{
				message_success = Message.obtain();
				message_success.what = DownloadState.NOT_ALLOWED;
				handler_success.sendMessage(message_success);
			}
		}
	}
	/**
	 * sdcard可用时创建录音文件并开始录音
	 */
	private void initDialogAndStartRecord(){
		if(SDCardHelper.isSDCardMounted()){
			String mVoiceDir = ConstantUtil.getAudioPath();
			File f = new File(mVoiceDir);
			if (!f.exists()) {
				f.mkdirs();
			}
			DateFormat df = new DateFormat();
			String systemTime = df.format("yyyyMMdd_hhmmss", Calendar
					.getInstance(Locale.CHINA))
					+ ConstantUtil.VOICE_NAME;
			myRecAudioFile = new File(f, systemTime);
			if(null == myRecAudioFile){
				cancelTimer();
				stopRecording();
				message_success = Message.obtain();
				message_success.what = DownloadState.RECORDING_FAILURE;
				handler_success.sendMessage(message_success);
			}
			
			startRecording();
		}
	}
	
	/**
	 * Bound to the looper of the thread that built this helper, so the press timer's what 1
	 * message moves recorder setup off the Timer thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				initDialogAndStartRecord();
				break;
			case DownloadState.RECORDING:
				int status = msg.getData().getInt("status", -1);
				break;
			default:
				break;
			}
		}
	};
	private Timer timer = new Timer();
	public View.OnTouchListener onTouchListener  = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean support = true;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				//开始录音
				recordingAudio();
				pressTime = System.currentTimeMillis();
				pressCoordinate = event.getY();
				//语音计时器
				if(SDCardHelper.isSDCardMounted()){
					if(isTimerCanceled){
						timer = createTimer();
					}
					// Recording starts 50 ms after the press through handler message 1; a release
					// inside that window cancels the timer before the task runs.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							message = handler.obtainMessage();
							message.what = 1;
							message.sendToTarget();
						}
					}, 50);
				}else {
					message_success = Message.obtain();
					message_success.what = DownloadState.SDC_DOES_NOT_EXIST;
					handler_success.sendMessage(message_success);
					// Returning false means this listener gets no further events of this gesture,
					// so no release handling follows without an SD card.
					support = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				leaveCoordinate = event.getY();
				//录音结束
				releaseTime = System.currentTimeMillis();
				// Any hold under MIN_INTERVAL_TIME ends as TIME_SHORT; e.g. a 700 ms hold is
				// reported as too short.
				if ((releaseTime - pressTime) < 500) {
					timeIsTooShort();
				}else if ((releaseTime - pressTime) < MIN_INTERVAL_TIME) {
					timeIsTooShort();
				}else if( (pressCoordinate - leaveCoordinate) > MIN_CANCEL_DISTANCE ){
					cancelAudioMessage();
					cancelRecord();
				}else {
					finishRecord();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				leaveCoordinate = event.getY();
				//载入声音动画
				recordingAudio();
				break;
			// A gesture the system takes away, e.g. when a parent view intercepts it, is handled
			// like a swipe-up cancel.
			case MotionEvent.ACTION_CANCEL:
				cancelAudioMessage();
				cancelRecord();
				break;
			default:
				break;
			}
			return support;
		}
	};
	
	/**
	 * 开始录音并用handler控制录音的过程 1、录音要是开启状态 2、开启一个线程
	 * 
	 * @see ObtainDecibelThread
	 */
	private void startRecording() {
		recorder = new MediaRecorder();
		// 必须要设定开始录音，不然生成的文件没有录音的信息
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 追加为 .amr格式录音
		recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
		// 使用默认的音频编码
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		recorder.setOutputFile(myRecAudioFile.getAbsolutePath());
		try {
			myRecAudioFile.createNewFile();
			recorder.prepare();
			recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
				
				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
				}
			});
			recorder.start();
			startTime = System.currentTimeMillis();
			// 录音即将到达时长上限时开始倒计时提醒
			 mCountTimer = new Timer();
		     mCountTimer.schedule(new TimerTask() {
		    	 
		         @Override
		         public void run() {
		        	 mTimeUp = true;
		             Message msg = volumeHandler.obtainMessage();
		             msg.what = 55;
		             Bundle bundle = new Bundle();
		             bundle.putInt("restTime", 5);
		             msg.setData(bundle);
		             msg.sendToTarget();
		             mCountTimer.cancel();
		         }
		     }, 56000);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			// On a recorder failure the partial file is deleted and the recorder is released. That
			// leaves recorder null, so the polling thread stops at its first check.
			cancelTimer();
			if (mThread != null) {
				mThread.exit();
				mThread = null;
			}
			if(null != myRecAudioFile){
				myRecAudioFile.delete();
			}
			recorder.release();
			recorder = null;
		}
		mThread = new ObtainDecibelThread();
		mThread.start();
	}

	private void stopRecording() {
		try {			
			if (mThread != null) {
				mThread.exit();
				mThread = null;
			}
			if (recorder != null) {
				// stop throws when hardly anything was recorded; the recorder is released anyway.
				try {
					recorder.stop();
				} finally {
					recorder.release();
					recorder = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class ObtainDecibelThread extends Thread {

		private volatile boolean running = true;

		public void exit() {
			running = false;
		}

		@Override
		public void run() {
			if (!running)
				return;
			// Polls every 200 ms. running is volatile, so exit() called from the UI thread is seen
			// here, and the loop also ends once recorder is null.
			while (running) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (recorder == null || !running) {
					break;
				}
				try {
					int amp = recorder.getMaxAmplitude(); 
					if(amp != 0){
					double ratio =  amp;
					// Converts the peak amplitude to 10·log10(amp): 1000 gives 30, which is level
					// 2, and 100 gives 20, which is level 1. A zero amplitude is skipped because
					// its log is negative infinity.
					int db = (int) (10 * Math.log(ratio) / Math.log(10));
					if (db < 20) {
						volumeHandler.sendEmptyMessage(0);
					} else if (db < 26) {
						volumeHandler.sendEmptyMessage(1);
					} else if (db < 32) {
						volumeHandler.sendEmptyMessage(2);
					} else if (db < 38) {
						volumeHandler.sendEmptyMessage(3);
					}else{
						volumeHandler.sendEmptyMessage(4);
					}
					}
					
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				
			}
		}
	}
	private class ShowVolumeHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			// Countdown messages carry restTime, and each one reposts itself a second later with
			// restTime one lower and what one higher: restTime 5 yields what 56, then 57, 58, 59
			// and 60, and the restTime 0 message clears mTimeUp. Volume messages carry no bundle,
			// so they read -1 and fall to the last branch.
			int restTime = msg.getData().getInt("restTime", -1);
			if(restTime > 0){
				mTimeUp = true;
				Message msgSub = volumeHandler.obtainMessage();
				msgSub.what = 60-restTime+1;
				Bundle bundle = new Bundle();
				bundle.putInt("restTime", restTime - 1);
				msgSub.setData(bundle);
				volumeHandler.sendMessageDelayed(msgSub, 1000);
			}else if(restTime == 0){
				mTimeUp = false;
			}else{
				if(!mTimeUp){
					if(msg.what>= 5){
						MyToast.isShow(context, R.string.cancel_record_voice_hint);
					}
				}else{
					if(msg.what == 5){
						MyToast.isShow(context, R.string.cancel_record_voice_hint);
						if(!mIsPressed){
							cancelRecord();
						}							
					}
				}
			}
		}
		
	}
	private void cancelRecord(){
		// Drops the queued countdown steps 56 to 59 and clears mTimeUp before the timers and
		// recorder stop.
		volumeHandler.removeMessages(56,null);
		volumeHandler.removeMessages(57, null);
		volumeHandler.removeMessages(58, null);
		volumeHandler.removeMessages(59, null);
		mTimeUp = false;
		cancelTimer();
		stopRecording();
	}
	private Timer createTimer(){
		// Also stores the new timer in the field, so the schedule call in onTouch uses it.
		timer = new Timer();
		isTimerCanceled = false;
		return timer;
	}
	/**
	 * 取消计时
	 */
	private void cancelTimer(){
		if(null != timer){
			// Cancel then purge discards queued tasks; the flag makes the next press build a new
			// timer.
			timer.cancel();
			timer.purge();
			isTimerCanceled = true;
		}
		if (null != mCountTimer) {
			mCountTimer.cancel();
			mCountTimer.purge();
			
		}
	}
	
}
