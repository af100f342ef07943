/*
 * Backs a RecyclerView of friends in which each non-null UserProfile becomes a chat row and each
 * null entry becomes an add-friend row. Gestures on a row send a message to that friend: a single
 * tap sends a hello text, a double tap sends the current location, a long press records and sends
 * a voice clip, and releasing a touch on the swipe layout opens the camera and sends the picked
 * photo. Each send puts a "sending" caption on the row. The sender's callback then shows a success
 * or failure mark, and a one-second delayed refresh restores the nickname. The long-click
 * listener, the row touch listener and the handler share adapter-wide voice state (isType, pos,
 * startTime, coordinate, mediaRecorder, mFile), so recording is tracked for one row at a time.
 */
package adapter;

import action.IntentAction;

import activity.AddFriendsActivity;
import activity.FriendsInfoActivity;
import activity.MainActivity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.FromProfile;
import bean.UserProfile;

import click.MyOnItemListener;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.touchyo.R;

import head.AsyncImageLoader;
import head.ImageCacheManager;
import head.RoundImageView;

import helper.SDCardHelper;

import http.NetworkDataHeleper;

import interfaceaddress.InterfaceAddress;
import interfaceaddress.POSTParams;

import interfacehandler.PhotoListener;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import layout.LongTouchSlideView;

import location.LocationNetworHelper;

import network.NetworkHelper;

import senmessage.SenMessage;

import state.DownloadState;

import type.MessageType;
import type.Parameter;

import uihelper.UIHelper;

import utils.CacheManager;
import utils.ConstantUtil;
import utils.DisplayImageOptions;
import utils.MyToast;

public class FriendsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	private Context context;
	private LayoutInflater inflater;
	private List<UserProfile> userlist;
	private ImageLoader imageLoader;
	/**
	 * Shared sender for all four message kinds; each send passes its own callback Handler.
	 */
	private SenMessage senMessage=new SenMessage();
	private LocationNetworHelper locationNetworHelper;
	/**
	 * Used only to call currentUser(), which supplies the sender's id, nickname and avatar for
	 * every send.
	 */
	private UserProfile userProfile=new UserProfile();
	private Location location;
	/**
	 * Y of the latest press on a row, in view pixels; the move check compares against it to detect
	 * a slide upward.
	 */
	private float coordinate;
	/**
	 * Set by the long click; the release compares against it, so a clip counts only if it was held
	 * more than 1000 ms.
	 */
	private long startTime;
	private long endTime;
	/**
	 * Current recorder, null when idle; stopRecording releases it and clears the field.
	 */
	private MediaRecorder mediaRecorder;
	/**
	 * File of the latest recording, or null when setup failed; its name decides whether anything
	 * is sent.
	 */
	private File mFile;
	/**
	 * Adapter position of the row that started recording; during recording, touch events from any
	 * other row are ignored.
	 */
	private int pos;
	/**
	 * True from the long click until cancelVoice, while a clip is being captured; it gates the
	 * touch listener and the send, too-short and cancel cases of the handler.
	 */
	private boolean isType=false;
	private  AsyncImageLoader asyncImageLoader;

	public FriendsListAdapter(Context context,List<UserProfile> userlist){
		this.context=context;
		this.userlist=userlist;
		this.inflater=LayoutInflater.from(context);
		// Supplies the fix used by sendMapLocation.
		locationNetworHelper=new LocationNetworHelper(context);

		ImageCacheManager cacheManager=new ImageCacheManager(context);
		asyncImageLoader=new AsyncImageLoader(context, cacheManager.getMemoryCache(),cacheManager.getPlacardFileCache());

	}

	/**
	 * Drives the press-to-talk flow on the main thread. AUDIO_START starts recording, 10006 sends it,
	 * 1004 rejects a clip that is too short, and CANCEL_SEND_MESSAGE cancels. Every case except
	 * AUDIO_START acts only while isType is still true, so once cancelVoice has cleared it, a late
	 * message does nothing.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// A release within 1000 ms of the long click lands here, so the recorder is
				// stopped and nothing is sent.
				case 1004:
					if( isType ){
						MyToast.isShow(context,R.string.time_too_short_toast);
						cancelVoice((FriendViewHolder) msg.obj);
					}
					break;
				case 10006:
					if( isType){
						FriendViewHolder viewHolder=(FriendViewHolder)msg.obj;
						// cancelVoice stops the recorder before the file name is read, so the clip
						// is closed before it is uploaded; a null name means setup failed and
						// nothing is sent.
						cancelVoice(viewHolder);
						String name = getRecordingFile();
						if(name!=null){
							sendVoiceMessage(viewHolder, new File(ConstantUtil.getAudioPath(),name));
						}

					}
					break;
				case DownloadState.CANCEL_SEND_MESSAGE:
					if(isType){
						MyToast.isShow(context,R.string.cancler);
						cancelVoice((FriendViewHolder) msg.obj);
					}
					break;
				case DownloadState.AUDIO_START:
					// No isType check is needed here, because the long click sets it just before
					// queuing this message; the row's cues start, then recording, then the
					// REPLYTOSUCCESS broadcast.
					FriendViewHolder viewHolder=(FriendViewHolder)msg.obj;
					viewHolder.longtouchslideview.startAnimation();
					viewHolder.imageView_item_FriendsListAdapter_Voice_Mark_Message_view_show.setVisibility(View.VISIBLE);
					viewHolder.textView_item_FriendsListAdapter_title_view_show.setText
							(context.getResources().getString(R.string.record_cancel));
					startRecording();
					slideEvent();
					break;
			}
		};
	};
	public View.OnTouchListener onTouchListener=new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			FriendViewHolder vh = (FriendViewHolder) v.getTag();
			// The press goes down before the long click turns voice mode on, so its height for
			// the slide-up cancel is kept here.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				coordinate = event.getY();
			}
			// While recording, every event on the row goes to setAudioMessageState and is consumed
			// by returning true; otherwise false lets click and long-click handling run.
			if(isType){
				setAudioMessageState(event, vh);
				return true;
			}
			return false;
		}
	};

	@Override
	public int getItemViewType(int position) {
		// A null entry marks the add-friend slot; for example a list [A, null] shows A's row
		// followed by the add-friend row.
		return userlist.get(position)!=null? ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal(): ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
	}

	@Override
	public int getItemCount() {
		return userlist.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// The view type from getItemViewType picks the layout and holder class, so only
		// FriendViewHolder rows carry a user.
		return viewType == ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal()? new FriendViewHolder(inflater.inflate(R.layout.friends_list_item, viewGroup, false)):
				new AddFriendViewHodler(inflater.inflate(R.layout.add_friends_list_item,viewGroup,false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
		if (viewHolder instanceof  FriendViewHolder){
			UserProfile user=userlist.get(pos);
			FriendViewHolder holder=((FriendViewHolder) viewHolder);
			holder.user=user;
			holder.textView_item_FriendsListAdapter_title_view_show.setText(user.nickName);
			// The holder is stored as a tag on each view whose listener is shared by all rows, so
			// the listener can recover which friend was touched.
			holder.relativeLayout_item_FriendsListAdapter_container_view_show.setTag(holder);
			holder.imageView_item_FriendsListAdapter_Head_view_show.setTag(holder);
			holder.swipeLayout.setTag(holder);
			holder.send_photo.setTag(holder);
			imageLoader.getInstance().displayImage(userlist.get(pos).getAvatarUrl(), holder.imageView_item_FriendsListAdapter_Head_view_show, DisplayImageOptions.getImageLoader(R.mipmap.login_pouxiang,R.mipmap.login_pouxiang));

			holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
			holder.imageView_item_FriendsListAdapter_Head_view_show.setOnClickListener(mItemListener);
			holder.relativeLayout_item_FriendsListAdapter_container_view_show.setOnClickListener(mItemListener);
			holder.relativeLayout_item_FriendsListAdapter_container_view_show.setOnLongClickListener(mItemListener);
			holder.relativeLayout_item_FriendsListAdapter_container_view_show.setOnTouchListener(onTouchListener);
			// Any opening of the swipe layout is closed at once, so the row never stays revealed.
			holder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
				@Override
				public void onOpen(SwipeLayout view) {
					//快速闭合
					view.close();

				}
			});
			// Releasing any touch on the swipe layout asks the host to open the camera, so context
			// must be a MainActivity or the cast throws. The picked file goes to the friend tagged
			// on the touched view. Returning false leaves the event to the swipe layout itself.
			holder.swipeLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()){
						case MotionEvent.ACTION_UP:
							((MainActivity)context).showCamera(new PhotoListener() {
								@Override
								public void onPickedDone(File uri) {
									SendPhotos((FriendViewHolder) v.getTag(), uri);
								}
							});
							break;
					}
					return false;
				}
			});
		}else if(viewHolder instanceof AddFriendViewHodler){
			((AddFriendViewHodler) viewHolder).liearLayout_item_AddFriendViewHodler_addFriend_view_show.setOnClickListener(mItemListener);
		}
	}



	public enum ITEM_TYPE{
		ITEM_TYPE_IMAGE,ITEM_TYPE_TEXT
	}
	/**
	 * 对应friends_list_item中的控件
	 */
	public class FriendViewHolder  extends RecyclerView.ViewHolder{
		@ViewInject(R.id.relativeLayout_item_FriendsListAdapter_container_view_show)
		private View relativeLayout_item_FriendsListAdapter_container_view_show;
		@ViewInject(R.id.imageView_item_FriendsListAdapter_Head_view_show)
		private RoundImageView imageView_item_FriendsListAdapter_Head_view_show;
		@ViewInject(R.id.textView_item_FriendsListAdapter_title_view_show)
		private TextView textView_item_FriendsListAdapter_title_view_show;
		@ViewInject(R.id.textView_item_FriendsListAdapter_time_view_show)
		private TextView textView_item_FriendsListAdapter_time_view_show;
		@ViewInject(R.id.imageView_item_FriendsListAdapter_MessageMark_view_show)
		private ImageView imageView_item_FriendsListAdapter_MessageMark_view_show;
		@ViewInject(R.id.imageView_item_FriendsListAdapter_Voice_Mark_Message_view_show)
		private ImageView imageView_item_FriendsListAdapter_Voice_Mark_Message_view_show;
		@ViewInject(R.id.longtouchslideview)
		private LongTouchSlideView longtouchslideview;
		@ViewInject(R.id.swipe_item_container)
		private SwipeLayout swipeLayout;
		@ViewInject(R.id.send_photo)
		private ImageView send_photo;
		private UserProfile user;
		public FriendViewHolder(View itemView) {
			super(itemView);
			ViewUtils.inject(this,itemView);
		}
	}

	public class AddFriendViewHodler extends RecyclerView.ViewHolder{

		@ViewInject(R.id.liearLayout_item_AddFriendViewHodler_addFriend_view_show)
		public LinearLayout liearLayout_item_AddFriendViewHodler_addFriend_view_show;

		public AddFriendViewHodler(View itemView) {
			super(itemView);
			ViewUtils.inject(this,itemView);
		}
	}
	/**
	 * 语音信息模块
	 *
	 * @param event 语音事件处理
	 */
	public void setAudioMessageState(MotionEvent event,FriendViewHolder holder) {
		int actin = event.getAction();
		switch (actin) {
			case MotionEvent.ACTION_DOWN:
				// The pos check limits the voice state to the row whose long press started
				// recording.
				if(pos==holder.getAdapterPosition()){
					coordinate=event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				if(pos==holder.getAdapterPosition()){
					endTime=System.currentTimeMillis();
					// For example, a release 1500 ms after the long click gives 1500 > 1000, so
					// 10006 sends the clip; 1000 ms or less posts 1004 and the clip is dropped.
					long time=endTime-startTime;
					if(time>1000){
						Message msg = Message.obtain();
						msg.what = 10006;
						msg.obj=holder;
						handler.sendMessage(msg);
					}else{
						Message msg = Message.obtain();
						msg.what = 1004;
						msg.obj=holder;
						handler.sendMessage(msg);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Y grows downward, so a finger pressed at 300 and moved to 275 gives 25 > 20 and
				// cancels. Later moves post more cancels, but cancelVoice clears isType, so only
				// the first one acts.
				if(pos==holder.getAdapterPosition()&&coordinate-event.getY()>20){
					Message msg = Message.obtain();
					msg.what = DownloadState.CANCEL_SEND_MESSAGE;
					msg.obj=holder;
					handler.sendMessage(msg);
				}
				break;
			default:
				break;
		}
	}
	public int getSwipeLayoutResourceId(int position) {
		// Every row uses the same swipe container id, whatever the position.
		return R.id.swipe_item_container;
	}
	/**
	 * 发送滑动事件广播
	 */
	public void slideEvent() {
		// Sent when recording starts; the intent carries no extras.
		Intent intent = new Intent();
		intent.setAction(IntentAction.REPLYTOSUCCESS);
		context.sendBroadcast(intent);
	}
	/**
	 * 设置添加好友角标状态
	 */
	public void setQueryBadgeState(String state){
		// The state is cached before the broadcast, so receivers that read ADDFRIENDS_NOTICE see
		// the new value.
		CacheManager.getInstance().cacheData(CacheManager.Type.ADDFRIENDS_NOTICE, state);
		Intent intent=new Intent();
		intent.setAction(IntentAction.THEREISNEWNEWS);
		context.sendBroadcast(intent);
	}
	/**
	 * 上传用户坐标信息
	 */
	public void updataUserCoordinate(String uid, double lat, double lng){
		String url = InterfaceAddress.returnUrl(InterfaceAddress.Api.UPDATA_USER_POSITION);
		// Coordinates are sent as decimal strings; the reply handler only defers to the base
		// Handler, so the result is not checked.
		POSTParams params = new POSTParams();
		params.put(Parameter.USER_ID, uid);
		params.put(Parameter.LATITUDE, String.valueOf(lat));
		params.put(Parameter.LONGITUDE, String.valueOf(lng));
		NetworkDataHeleper.getInstance().open(url,params,new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what){
					default:
						super.handleMessage(msg);
						break;
				}
			}
		});
	}
	/**
	 * 打招呼事件响应
	 * @param holder
	 */
	private void sayHi(final FriendViewHolder holder){
		// Without a network, the failure caption appears after one second. In both branches the
		// "sending hi" caption is set right after, and it shows until the queued callback or the
		// delayed failure replaces it.
		if(NetworkHelper.checkNetState(context)){
			final UserProfile user = userProfile.currentUser();
			final UserProfile form = holder.user;
			senMessage.sendMessageText(String.valueOf(user.userId), String.valueOf(form.userId), user.nickName, user.getAvatarUrl(), new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what){
						case DownloadState.COMPLETE:
							holder.textView_item_FriendsListAdapter_title_view_show.setText(context.getResources().getString(R.string.succeed_to_say_hi));
							moveViewHolder(holder);
							break;
						case DownloadState.ERROR:
							messageSendError(holder);
							break;
					}
					super.handleMessage(msg);
				}
			});

		}else{
			NetwrokConnectionFailure(holder);
		}
		holder.textView_item_FriendsListAdapter_title_view_show.setText(context.getResources().getString(R.string.Issendinghi));
	}
	/**
	 * 发送坐标信息
	 * @param holder
	 */
	private void sendMapLocation(final FriendViewHolder holder){
		if(NetworkHelper.checkNetState(context)){
			try {
				location=locationNetworHelper.getLocation();
				// A longitude of 0.0 counts as no fix: the user gets a toast and the method
				// returns before the sending caption. A zero latitude on its own falls back to the
				// latitude stored in the user's profile.
				if(location!=null && location.getLongitude()!=0.0){
					UserProfile user = userProfile.currentUser();
					UserProfile from = holder.user;
					senMessage.sendMessageMap(String.valueOf(user.userId), String.valueOf(from.userId), user.nickName, user.getAvatarUrl(),
							location.getLatitude()==0.0?user.profile.latitude :location.getLatitude(), location.getLongitude()==0.0? user.profile.longitude:location.getLongitude(), new Handler() {
						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
								case DownloadState.COMPLETE:
									holder.textView_item_FriendsListAdapter_title_view_show
											.setText(R.string.succeed_to_send_location);
									moveViewHolder(holder);
									break;
								case DownloadState.ERROR:
									messageSendError(holder);
									break;
								case DownloadState.UNKNOWN_ERROR:
									messageSendError(holder);
									break;
							}
							super.handleMessage(msg);
						}
					});
					// The same coordinates are also uploaded as the user's own position.
					updataUserCoordinate(String.valueOf(user.userId),location.getLatitude()==0.0? user.profile.latitude:location.getLatitude(),
														location.getLongitude()==0.0?user.profile.longitude:location.getLongitude());
				}else{
					MyToast.isShow(context,R.string.failed_to_get_location_tip);
					return;
				}
			} catch (Exception e) {

			}
		}else{
			NetwrokConnectionFailure(holder);
		}
		holder.textView_item_FriendsListAdapter_title_view_show
				.setText(context.getResources().getString(R.string.Issendingmap));
	}
	/**
	 * 发送图片
	 * @param holder
	 * @param mFile
	 */
	public void SendPhotos(final FriendViewHolder holder, File mFile){
		// Same flow as sayHi, with the picked image file as the payload and UNKNOWN_ERROR also
		// treated as a failure.
		if(NetworkHelper.checkNetState(context)){
			UserProfile user = userProfile.currentUser();
			UserProfile from = holder.user;
			senMessage.sendMessageImage(String.valueOf(user.userId), String.valueOf(from.userId), user.nickName, user.getAvatarUrl(), mFile, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case DownloadState.COMPLETE:
							holder.textView_item_FriendsListAdapter_title_view_show
									.setText(context.getResources().getString(R.string.sendphotos_ok));
							moveViewHolder(holder);
							break;
						case DownloadState.ERROR:
							messageSendError(holder);
							break;
						case DownloadState.UNKNOWN_ERROR:
							messageSendError(holder);
							break;
					}
					super.handleMessage(msg);
				}
			});

		}else{
			NetwrokConnectionFailure(holder);
		}
		holder.textView_item_FriendsListAdapter_title_view_show.setText(context.getResources().getString(R.string.Issendingima));
	}
	/**
	 * 发送语音信息
	 * @param holder
	 * @param file
	 */
	public void sendVoiceMessage(final FriendViewHolder holder, File file){
		if(NetworkHelper.checkNetState(context)){
			UserProfile user = userProfile.currentUser();
			UserProfile from = holder.user;
			// The clip is passed by path. It is built from the audio directory and the recorded
			// name.
			senMessage.sendMessageAudio(String.valueOf(user.userId), String.valueOf(from.userId), user.nickName, user.getAvatarUrl(), file.getPath(), new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case DownloadState.COMPLETE:
							holder.textView_item_FriendsListAdapter_title_view_show
									.setText(R.string.send_voice_ok);
							moveViewHolder(holder);
							break;
						case DownloadState.ERROR:
							messageSendError(holder);
							break;
						case DownloadState.UNKNOWN_ERROR:
							messageSendError(holder);
							break;
					}
					super.handleMessage(msg);
				}
			});

		}else{
			NetwrokConnectionFailure(holder);
		}
		holder.textView_item_FriendsListAdapter_title_view_show.setText(context.getResources().getString(R.string.Issendingaudio));
	}
	/**
	 * 消息模块 -->发送失败
	 */
	public void NetwrokConnectionFailure(final FriendViewHolder holder){
		// Posts on the looper of the calling thread. After one second the failure mark shows, and
		// RefreshingFriendsList restores the row one second after that.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				holder.textView_item_FriendsListAdapter_title_view_show
						.setText(context.getResources().getString(R.string.senderror));
				holder.imageView_item_FriendsListAdapter_MessageMark_view_show
						.setVisibility(View.VISIBLE);
				holder.imageView_item_FriendsListAdapter_MessageMark_view_show
						.setImageResource(R.mipmap.message_send_friends_failure);
				RefreshingFriendsList(holder);
			}
		},1000);
	}
	/**
	 * 消息模块 -->发送失败
	 */
	public void messageSendError(final FriendViewHolder holder){
		// Shows the failure at once, unlike NetwrokConnectionFailure; the row resets one second
		// later.
		holder.textView_item_FriendsListAdapter_title_view_show
				.setText(context.getResources().getString(R.string.senderror));
		holder.imageView_item_FriendsListAdapter_MessageMark_view_show
				.setVisibility(View.VISIBLE);
		holder.imageView_item_FriendsListAdapter_MessageMark_view_show
				.setImageResource(R.mipmap.message_send_friends_failure);
		RefreshingFriendsList(holder);
	}

	//消息模块 -->发送成功
	private void moveViewHolder(final FriendViewHolder holder) {
		holder.imageView_item_FriendsListAdapter_MessageMark_view_show
				.setVisibility(View.VISIBLE);
		holder.imageView_item_FriendsListAdapter_MessageMark_view_show
				.setImageResource(R.mipmap.message_send_friends_srcssc);
		// stampTime is called on the friend's profile only after a successful send.
		holder.user.stampTime();
		RefreshingFriendsList(holder);
	}
	/**
	 * 刷新聊天信息列表
	 * @param holder
	 */
	public void RefreshingFriendsList(final FriendViewHolder holder) {
		// Resets the caption to the nickname and hides the mark after 1000 ms, so a result shown
		// at time t stays until t plus 1000 ms.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				holder.textView_item_FriendsListAdapter_title_view_show
						.setText(holder.user.nickName);
				holder.imageView_item_FriendsListAdapter_MessageMark_view_show
						.setVisibility(View.GONE);
			}
		},1000);
	}
	/**
	 * 语音模块
	 * 取消语音
	 */
	@SuppressWarnings("deprecation")
	public void  cancelVoice(FriendViewHolder viewHolder){
		// isType is cleared first, so cancel, send and too-short messages still queued for this
		// press do nothing.
		isType=false;
		viewHolder.textView_item_FriendsListAdapter_title_view_show
				.setText(viewHolder.user.nickName);
		viewHolder.imageView_item_FriendsListAdapter_Voice_Mark_Message_view_show
				.setVisibility(View.GONE);
		viewHolder.longtouchslideview.stopAnimation();

		// The recorder is stopped last, after the row's visuals are restored.
		stopRecording();
	}
	public void getUserInfo(UserProfile userh) {
		// userh.phone and userh.profile must be non-null, since their fields are read directly.
		FromProfile from=new FromProfile();
		Bundle bundle=new Bundle();
		from.setUserName(userh.nickName);
		from.setUserId(String.valueOf(userh.userId));
		from.setUserPhone(userh.phone.mobile);
		from.setUserSignature(userh.profile.title);
		from.setUserMale(userh.gender);
		from.setHeadPath(userh.getAvatarUrl());
		// The profile travels serialized in the bundle under FROM_TYPE to FriendsInfoActivity.
		bundle.putSerializable(MessageType.FROM_TYPE, from);
		UIHelper.ShowActivity(context,FriendsInfoActivity.class, bundle);
	}
	/**
	 * mFile is set only when the SD card is mounted. The name follows yyyyMMdd_hhmmss plus ".amr",
	 * where hh is the 12-hour clock. Any setup failure is swallowed and leaves nothing recording
	 * and no file to send.
	 */
	public void startRecording(){
		try {
			if(SDCardHelper.isSDCardMounted()){
				String path=ConstantUtil.getAudioPath();
				File file=new File(path);
				if(!file.exists()){
					file.mkdirs();
				}
				DateFormat dateFormat=new DateFormat();
				String mName =dateFormat.format("yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA))+ConstantUtil.VOICE_NAME;
				mFile=new File(file, mName);
			}
			// If the card is not mounted and mFile is still null, setOutputFile throws and the
			// catch below runs.
			mediaRecorder = new MediaRecorder();
			// The setters follow the order MediaRecorder requires: source, then output format,
			// then encoder and output file, then prepare and start.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mediaRecorder.setOutputFile(mFile.getAbsolutePath());
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			mFile = null;
		}
	}
	// 停止语音录制;
	public void stopRecording() {
		try {
			// The recorder is set to null after release, so a second call does nothing. A stop
			// that throws (too short, or never started) is swallowed after the release.
			if (mediaRecorder != null) {
				try {
					mediaRecorder.stop();
				} finally {
					mediaRecorder.release();
					mediaRecorder = null;
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 获取录音文件名
	 * @return
	 */
	public String getRecordingFile() {
		return mFile != null ? mFile.getName() : null;
	}
	private MyOnItemListener mItemListener=new MyOnItemListener() {
		@Override
		public void onSingleClick(View v) {
			// An avatar tap opens the profile and a body tap sends a hello; both check the tagged
			// user for null first.
			switch (v.getId()){
				case R.id.imageView_item_FriendsListAdapter_Head_view_show:
					FriendViewHolder holder=(FriendViewHolder)v.getTag();
					if(holder.user!=null){
						getUserInfo(holder.user);
					}
					break;
				case R.id.relativeLayout_item_FriendsListAdapter_container_view_show:
					FriendViewHolder vh=(FriendViewHolder) v.getTag();
					if(vh.user!=null){
						sayHi(vh);
					}
					break;
				case R.id.liearLayout_item_AddFriendViewHodler_addFriend_view_show:
					// The badge state is cached and broadcast before the add-friend screen opens
					// with the fixed code string under COUNTRAT_CODE.
					setQueryBadgeState(ConstantUtil.USER_STATE);
					Bundle bundle=new Bundle();
					bundle.putString(MessageType.COUNTRAT_CODE,"86");
					UIHelper.ShowActivity(context, AddFriendsActivity.class, bundle);
					break;
			}
		}
		public void onDoubleClick(View v) {
			switch (v.getId()) {
				// A double tap on the row body sends the current location to that friend.
				case R.id.relativeLayout_item_FriendsListAdapter_container_view_show:
					FriendViewHolder viewHolder=(FriendViewHolder)v.getTag();
					if(viewHolder!=null){
						sendMapLocation(viewHolder);
					}
				break;
			}
		};
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
				case R.id.relativeLayout_item_FriendsListAdapter_container_view_show:
					// Voice mode turns on, and the row's position and start time are recorded
					// before AUDIO_START is queued. The touch events that follow are then routed
					// to setAudioMessageState.
					isType=true;
					FriendViewHolder holder=(FriendViewHolder)v.getTag();
					ViewGroup viewGroup=(ViewGroup)v.getParent();
					// Stops the list from treating the following moves as a scroll, so a slide
					// upward still reaches the row's touch listener.
					viewGroup.requestDisallowInterceptTouchEvent(true);
					pos=holder.getAdapterPosition();
					startTime=System.currentTimeMillis();
					Message msg = Message.obtain();
					msg.what = DownloadState.AUDIO_START;
					msg.obj=holder;
					handler.sendMessage(msg);
					break;
			}
			// Returns true for any view, so the long press is always consumed.
			return true;
		}
	};
}
