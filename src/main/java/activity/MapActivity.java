/*
 * Shows a location that a chat contact sent on an AMap map, and lets the user reply with their own
 * position or a voice message. onCreate reads the MapPosition from the intent extras and injects
 * the views. It then sets up the map, the recording dialog and its animation thread, the
 * info-window adapter, the header texts and the voice helper, in that order. onStart rebuilds the
 * GPS popup and places the sender's marker, and onResume checks GPS and posts GPS_STATE to the
 * shared handler. Recording states from VoiceMessageHelper also arrive at that handler. Each send
 * passes SenMessage its own Handler, whose result shows a prompt banner that showPrompt hides
 * after 5 s. When the map calls activate, network and GPS location updates are requested, and each
 * AMapLocation reaches the map through setPosition.
 */
package activity;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import bean.MapPosition;
import bean.UserProfile;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.touchyo.BaseFragmentActivity;
import com.touchyo.R;

import http.NetworkDataHeleper;

import java.io.File;

import location.LocationNetworHelper;

import senmessage.SenMessage;

import state.DownloadState;

import type.MessageType;

import utils.ConstantUtil;
import utils.DisplayImageOptions;
import utils.MessageDataText;
import utils.MyToast;

import voice.VoiceMessageHelper;

/**
 * 接受的地图信息显示
 */
public class MapActivity extends BaseFragmentActivity implements  AMapLocationListener, LocationSource,
		AMap.OnMarkerClickListener, View.OnClickListener, AMap.InfoWindowAdapter {
	/**
	 * Used both as an action in the receiver's filter in Init and as the action of the
	 * PendingIntent broadcast, so the receiver matches that broadcast.
	 */
	public static final String GPSLOCATION_BROADCAST_ACTION = "com.location.apis.gpslocationdemo.broadcast";
	/**
	 * 地图View
	 */
	@ViewInject(R.id.mapview)
	private MapView mapView;
	/* 创建地图对象 */
	private AMap aMap;// 地图控制器
	/**
	 * Set in init from aMap.getUiSettings(), so it is null before init runs.
	 */
	private UiSettings uiSettings;// 地图UI 控制器
	/**
	 * 返回按钮    
	 */
	@ViewInject(R.id.imageButton_MapActivity_back_view_show)
	private ImageButton imageButton_MapActivity_back_view_show;
	/**
	 * 当前位置
	 */
	@ViewInject(R.id.imageView_MapActivity_Map_view_show)
	private ImageView imageView_MapActivity_Map_view_show;  
	/**
	 * 语音
	 */
	@ViewInject(R.id.imageView_MapActivity_Voice_view_show)
	private ImageView imageView_MapActivity_Voice_view_show;
	/**
	 * 标题
	 */
	@ViewInject(R.id.textView_MapActivity_Title_view_show)
	private TextView textView_MapActivity_Title_view_show;
	/**
	 * 消息时间
	 */
	@ViewInject(R.id.textView_MapActivity_MessageTimer_view_show)
	private TextView textView_MapActivity_MessageTimer_view_show;
	/**
	 * 显示提示信息的 View的布局
	 */
	@ViewInject(R.id.linearLayout_MapActivity_Prompt_view_show)
	private LinearLayout linearLayout_MapActivity_Prompt_view_show;
	/**
	 * 提示信息
	 */
	@ViewInject(R.id.textView_MapActivity_Prompt_view_show)
	private TextView textView_MapActivity_Prompt_view_show; 
	/**
	 * 用户头像
	 */
	@ViewInject(R.id.imageView_MapActivity_UserHead_view_show)
	private ImageView imageView_MapActivity_UserHead_view_show;
	/*{  定位需要 */
	private LocationNetworHelper locationNetworHelper;
	/**
	 * Filled from LocationNetworHelper in sendMapLocation, not from the AMap fixes that
	 * setPosition receives.
	 */
	private Location location;
	/**
	 * Given by the map in activate and cleared in deactivate; setPosition forwards fixes only
	 * while it is non-null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManager locationManager; 
	/**
	 * Created lazily in activate and set back to null in deactivate, so a later activate creates a
	 * fresh one.
	 */
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Built in showDynamicWave; START_RECORDING shows it and sendAudioState dismisses it.
	 */
	private Dialog dialog;
	private MessageDataText messageDataText; //快速存储 当前message 数据
	/*}*/
	/*{声音变化的 样式*/
	private ImageView imageView_MapActivity_VoiceAnition_view;
	private TextView textView_MapActivity_VoiceAnition_timer_view;
	/**
	 * Applied once in setUpMap; setFromMap later moves the camera to zoom 15.5 around the sender's
	 * point.
	 */
	private int ZoomRatio = 18;
	/**
	 * Set after the first fix, so setPosition calls setFromMap only for that first fix; onStart
	 * calls setFromMap on its own as well.
	 */
	private boolean isDisplay = false;
	/*}*/
	private UserProfile userProfile;
	/**
	 * Read from the intent extras under MessageType.Location in onCreate; supplies the recipient
	 * id, coordinates, name, time and head path.
	 */
	private MapPosition mapPosition; // 传递的地图数据
	/**
	 * Each send method passes this object its own Handler, which receives that send's result code.
	 */
	private SenMessage senMessage = new SenMessage();
	/*{*/ // GPS 未打开时的提示窗
	private PopupWindow popupWindow;
	@ViewInject(R.id.linearLayout_Map_GPS_open_view_show)
	private LinearLayout linearLayout_Map_GPS_open_view_show;
	@ViewInject(R.id.linearLayout_Map_GPS_cancel_view_show)
	private LinearLayout linearLayout_Map_GPS_cancel_view_show;
	/**
	 * Root of the map_gps_state layout; the two GPS button fields are injected from it in
	 * InitPopupwindow.
	 */
	private View views;
	/*}*/
	/**
	 * 实现声音的播放的问题
	 */
	private Thread thread;
	/**
	 * Reassigned with a freshly obtained Message before each send, both in getGpsSetUp and in the
	 * animation thread.
	 */
	private Message message;
	private VoiceMessageHelper voiceMessageHelper;
	/**
	 * Created in Init; the GPS broadcast receiver removes updates for it.
	 */
	private PendingIntent mPendingIntent;
	/**
	 * Cycles 0, 1, 2, 0: after index 2 it becomes 3, which is not less than pics.length (3), so it
	 * resets to 0.
	 */
	private int messagePhoto = 0; // 语音动画当前帧的下标
	/**
	 * Animation frames shown by handler case 7, one step per 500 ms tick.
	 */
	public static int [] pics={R.mipmap.voice_message_1,
		R.mipmap.voice_message_2,R.mipmap.voice_message_3} ;
	/**
	 * While true, the animation thread posts a frame message (what 7) every 500 ms. Case START_RECORDING
	 * sets it true and sendAudioState clears it.
	 */
	private boolean isRun = false;
	/**
	 * Starts true, so showDynamicWave creates the animation thread during onCreate;
	 * START_RECORDING sets it true and sendAudioState sets it false.
	 */
	private boolean isstop = true;

	/**
	 * Binds clicks for the back button, the location button and the voice button to this one
	 * method.
	 */
	@OnClick(value=  { R.id.imageButton_MapActivity_back_view_show,
			R.id.imageView_MapActivity_Map_view_show,
			R.id.imageView_MapActivity_Voice_view_show,
			},
			parentId={R.id.imageButton_MapActivity_back_view_show,
				R.id.imageView_MapActivity_Map_view_show,
				R.id.imageView_MapActivity_Voice_view_show,
		})
	public void MapClickListenet(View view) {
		switch (view.getId()) {
		case R.id.imageButton_MapActivity_back_view_show:
			finish();
			break;
		case R.id.imageView_MapActivity_Map_view_show:
			// Sends the user's current location back to the sender of this map message.
			sendMapLocation();
			break;
		case R.id.imageView_MapActivity_Voice_view_show:
			// Clicks on the voice button do nothing here; recording runs through the touch
			// listener attached in initVoice.
			break;
		}
	}
	
	/**
	 * 处理录音动画和语音发送状态
	 */
	private Handler handler = new Handler(){
		// Created while the activity is constructed on the main thread, so every case runs on the
		// UI thread, including frames posted by the background animation thread.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Frame tick from the animation thread; it advances the recording dialog image.
			case 7:
				imageView_MapActivity_VoiceAnition_view.
				setImageResource(pics[messagePhoto]);
				messagePhoto++;
				if(messagePhoto >= pics.length){
					messagePhoto = 0;
				}
				break;
			case DownloadState.START_RECORDING:
				isstop = true;
				isRun = true;
				dialog.show();
				break;
			// msg.obj carries the recorded file name. A null name still closes the dialog and
			// shows the sending text, but nothing is sent.
			case DownloadState.COMPLETE_RECORDING:
				sendAudioState(getResources().getString(R.string.Issendingaudio));
				String audioName = (String) msg.obj;
				if (audioName != null) {
					// The file is resolved inside the directory returned by
					// ConstantUtil.getAudioPath().
					SendAudioMessage(new File(ConstantUtil.getAudioPath() + File.separator, audioName));
				}
				break;
			case DownloadState.MESSAGE_CANCEL_SEND:
				sendAudioState(getResources().getString(R.string.cancler));
				break;
			case DownloadState.TIME_SHORT:
				sendAudioState(getResources().getString(R.string.time_too_short_toast));
				break;
			case DownloadState.GPS_STATE:
				// GPS is off (getGpsSetUp): offers to open its settings.
				popupWindow.showAtLocation(mapView, Gravity.BOTTOM, 0, 0);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	/*{popwindow 点击事件}*/
	public View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.linearLayout_Map_GPS_cancel_view_show:
				// Cancel only closes the popup; it reappears on a later onResume if GPS is still
				// off.
				popupWindow.dismiss();
				break;
			case R.id.linearLayout_Map_GPS_open_view_show:
				// Opens the system location settings first, then closes the popup.
				setOpenGps();
				popupWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	/*{当Gps 发生变化的时候使用的方法}*/
	private BroadcastReceiver mGPSLocationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter also admits CONNECTIVITY_ACTION, which fails this check and does nothing.
			if (intent.getAction().equals(GPSLOCATION_BROADCAST_ACTION)) {
				// Stops the PendingIntent-based request once the GPS broadcast arrives.
				mAMapLocationManager.removeUpdates(mPendingIntent); //移除定位请求
				Bundle b = intent.getExtras();
				Location location = (Location) b.getParcelable(LocationManager.KEY_LOCATION_CHANGED);
				
			}
		}
	};
	/**
	 * 
	 * 发送语音消息
	 */
	public void SendAudioMessage(File file) {
		// Without a fromId there is no recipient, so nothing is sent and no prompt appears.
		if(mapPosition.getFromId() != null){
			// The current user is the sender, and the map message's sender becomes the recipient.
			UserProfile user = userProfile.currentUser();
			senMessage.sendMessageAudio(String.valueOf(user.userId),mapPosition.getFromId(),
					user.nickName,user.getAvatarUrl(),file.getPath(),new Handler(){
						public void handleMessage(android.os.Message msg) {
							switch (msg.what) {
							// Callback codes: COMPLETE means sent, ERROR means failed. Any other code is
							// ignored.
							case DownloadState.COMPLETE:
								// On success the dialog's timer text is hidden and the banner
								// shows the sent text.
								textView_MapActivity_VoiceAnition_timer_view.setVisibility(View.GONE);
								linearLayout_MapActivity_Prompt_view_show.setVisibility(View.VISIBLE);
								textView_MapActivity_Prompt_view_show.
								setText(getResources().getString(R.string.send_voice_ok));
								showPrompt();
								break;

							case DownloadState.ERROR:
								// On failure the dialog image switches to the error frame.
								imageView_MapActivity_VoiceAnition_view.setImageResource(R.mipmap.voic_message_5);
								linearLayout_MapActivity_Prompt_view_show.setVisibility(View.VISIBLE);
								textView_MapActivity_Prompt_view_show.
								setText(getResources().getString(R.string.send_voice_error));
								showPrompt();
								break;
							}
							super.handleMessage(msg);
						};
					});
		}
	}
	
	/**
	 * 获取GPS 状态设置 是否打开
	 */
	public void getGpsSetUp(){
		// Re-queried on every onResume, so returning from settings with GPS on posts nothing.
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			  message = Message.obtain();
			  message.what = DownloadState.GPS_STATE;
			  handler.sendMessage(message);
		  }
	}
	/**
	 * 
	 * 关闭录音框并显示语音发送状态
	 */
	public void sendAudioState(String content) {
		// Ends the recording UI. Clearing isRun stops the 500 ms frame messages.
		dialog.dismiss();
		isRun = false;
		isstop = false;
		linearLayout_MapActivity_Prompt_view_show.setVisibility(View.VISIBLE);
		textView_MapActivity_Prompt_view_show.setText(content);
		showPrompt();
	}
	
	/**
	 * 
	 * 发送当前位置
	 */
	public void sendMapLocation(){
		// Same recipient guard as SendAudioMessage.
		if(mapPosition.getFromId() != null){
			// A null location shows a toast and sends nothing.
			location = locationNetworHelper.getLocation();
			if( location == null){
				MyToast.isShow(this, R.string.failed_to_get_location_tip);
			}else {
				UserProfile user = userProfile.currentUser();
				// Each axis is checked on its own, and 0.0 falls back to the profile value. For
				// example, latitude 0.0 with longitude 116.4 sends the profile latitude together
				// with 116.4.
				senMessage.sendMessageMap(String.valueOf(user.userId), 
					mapPosition.getFromId(), user.nickName,user.getAvatarUrl(), 
					location.getLatitude() == 0.0? user.profile.latitude : location.getLatitude(),
					location.getLongitude() == 0.0? user.profile.longitude:  location.getLongitude(),
					new Handler(){
						public void handleMessage(android.os.Message msg) {
							switch (msg.what) {
							case DownloadState.COMPLETE:
								linearLayout_MapActivity_Prompt_view_show.setVisibility(View.VISIBLE);
								textView_MapActivity_Prompt_view_show.setText(R.string.send_map_ok);
								showPrompt();
								break;

							case DownloadState.ERROR:
								linearLayout_MapActivity_Prompt_view_show.setVisibility(View.VISIBLE);
								textView_MapActivity_Prompt_view_show.setText(R.string.send_map_error);
								showPrompt();
								break; 
							// Code UNKNOWN_ERROR is reported the same way as a failure.
							case DownloadState.UNKNOWN_ERROR:
								linearLayout_MapActivity_Prompt_view_show.setVisibility(View.VISIBLE);
								textView_MapActivity_Prompt_view_show.setText(R.string.send_map_error);
								showPrompt();
								break; 
							}
							super.handleMessage(msg);
						};
					});
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		ViewUtils.inject(this);
		locationNetworHelper = new LocationNetworHelper(this);
		// The extras must hold a MapPosition; setUserData and setFromMap read it without null
		// checks.
		Bundle bundle = getIntent().getExtras();
		mapPosition = (MapPosition) bundle.getSerializable(MessageType.Location);
		// mapView must get onCreate before init calls mapView.getMap().
		mapView.onCreate(savedInstanceState); 
		// init must run first, because setUpMap and setupFriendLocation use aMap and uiSettings.
		init(); // 操作控制类的实例化
		// Creates the dialog and the thread that initVoice starts, so it has to come before
		// initVoice.
		showDynamicWave(); // 初始化动态View
		setUpMap(); //初始化地图的控制
		setupFriendLocation();
		setUserData();
		initVoice();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilt on each onStart, before onResume's GPS check can ask the handler to show it.
		InitPopupwindow();
		// Adds the sender's marker on every onStart, so returning to the screen adds another
		// marker at the same point.
		setFromMap();
	}

	/*{初始化PopupWindow}*/
	public void InitPopupwindow() {
		views = LayoutInflater.from(this).inflate(R.layout.map_gps_state, null);
		ViewUtils.inject(this, views);
		// Constructed at MATCH_PARENT, then resized to WRAP_CONTENT by the next two lines.
		popupWindow = new PopupWindow(views, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置窗口width
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置窗口height
		popupWindow.setAnimationStyle(R.style.AnimBottom);// 设置窗口的动画
		popupWindow.setOutsideTouchable(true);// 设置popupwindow外部可点击
		// Set after the inject call, so the fields refer to the popup's own views.
		linearLayout_Map_GPS_cancel_view_show.setOnClickListener(onClickListener);
		linearLayout_Map_GPS_open_view_show.setOnClickListener(onClickListener);
	}

	/*{显示声音正在播放的动画 }*/
	public void showDynamicWave() {
		dialog = new Dialog(this, R.style.record_voice_dialog);
		dialog.setContentView(R.layout.dynamicwave_view);
		textView_MapActivity_VoiceAnition_timer_view = (TextView) dialog
				.findViewById(R.id.textView_MapActivity_VoiceAnition_timer_view);
		imageView_MapActivity_VoiceAnition_view = (ImageView) dialog
				.findViewById(R.id.imageView_MapActivity_VoiceAnition_view);
		// 如果为TRUE  表示文件在录制中
		if(isstop){
			textView_MapActivity_VoiceAnition_timer_view.setVisibility(View.VISIBLE);
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Ends once the screen is destroyed, so the thread does not outlive it.
					while(!isDestroyed()){
						// Polled every 500 ms, so a new recording shows its first frame within at
						// most 500 ms.
						if(isRun){
							message = Message.obtain();
							message.what = 7;
							handler.sendMessage(message);
						}
						try {
							Thread.sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	/**
	 * 打开GPS 
	 * 
	 */
	public void setOpenGps() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Request code 0; onResume checks GPS again when the settings screen returns.
		startActivityForResult(intent, 0);
	}
	
	
	public void initVoice(){
		// The helper posts recording states (START_RECORDING, COMPLETE_RECORDING, cancel, too
		// short) to the shared handler.
		voiceMessageHelper = new VoiceMessageHelper(this, handler);
		// thread was created in showDynamicWave; starting it twice would throw, so this runs once
		// per onCreate.
		thread.start();
		imageView_MapActivity_Voice_view_show.setOnTouchListener(voiceMessageHelper.onTouchListener);
	}

	/**
	 * 初始化地图的设置
	 */
	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.mipmap.own)); // 设置小蓝点的图标
		// A zero-alpha stroke and fill make the accuracy circle invisible, leaving only the custom
		// icon.
		myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		// Once my-location is enabled, the map calls activate and deactivate on this activity.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setMyLocationButtonEnabled(false);
		// Zoom 18 applies until setFromMap moves the camera.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(ZoomRatio));
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位的类型为定位模式 ，有定位、跟随或地图根据面向方向旋转几种
	} 
	
	/**
	 * 显示提示信息
	 */
	 public void showPrompt() {
		 // Each call schedules its own 5 s hide, independent of hides scheduled by earlier calls.
		 Handler handler = new Handler();
		 handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				linearLayout_MapActivity_Prompt_view_show.setVisibility(View.GONE);
			}
		}, 5000);
	}
	 
	 /**
	  * 初始化地图控制器
	  */
	private void init() {
		messageDataText = new MessageDataText(this);
		userProfile = new UserProfile();
		// getMap runs only the first time; later calls keep the existing controller.
		if (aMap == null) {
			aMap = mapView.getMap();
			uiSettings = aMap.getUiSettings();
		}
	}
	
	public void setUserData(){
		// Alpha 150 of 255 makes the prompt banner background partly transparent.
		linearLayout_MapActivity_Prompt_view_show.getBackground().setAlpha(150);
		// The title is the localized label followed by the sender's name.
		textView_MapActivity_Title_view_show.setText(String.format("%s%s",
				getResources().getString(
						R.string.mapPosition), mapPosition.getUserName()));
		// The message time is stored as a string of a long value and formatted by MessageDataText.
		textView_MapActivity_MessageTimer_view_show.setText(messageDataText
				.getTimeFormat(Long.parseLong(mapPosition.getMessageTimer())));
		/*{显示发送方的头像}*/
		NetworkDataHeleper networkDataHeleper = NetworkDataHeleper.getInstance();
		networkDataHeleper.setImageViews(mapPosition.getHeadPath(),
				imageView_MapActivity_UserHead_view_show,R.mipmap.login_pouxiang);
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Both adapter methods return the same custom_map_views layout, filled by CustomViews.
		View view = getLayoutInflater().inflate(R.layout.custom_map_views, null);
		CustomViews(marker, view);
		return view;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View view = getLayoutInflater().inflate(R.layout.custom_map_views, null);
		CustomViews(marker, view);
		return view;
	}

	private void setupFriendLocation() {
		// This activity handles marker clicks and builds info windows.
		aMap.setOnMarkerClickListener(this);
		aMap.setInfoWindowAdapter(this);
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the map's default marker-click handling in place.
		return false;
	}

	public void CustomViews(Marker marker, View view) {
		ImageView imageView_MapActivity_UserPic_view_show = (ImageView) view
				.findViewById(R.id.imageView_MapActivity_UserPic_view_show);
		// The image always comes from mapPosition, whatever marker is passed.
		ImageLoader.getInstance().displayImage(mapPosition.getHeadPath(),
				imageView_MapActivity_UserPic_view_show, DisplayImageOptions.
				getImageLoader(R.mipmap.login_pouxiang, R.mipmap.login_pouxiang));
	}

	@Override
	public void onLocationChanged(Location location) {

	}


	@Override
	public void onProviderDisabled(String provider) {

	}


	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}


	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Every AMap fix, from either the "lbs" or the "gps" request, goes through setPosition.
		setPosition(aLocation);
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 网络定位：provider、最短时间间隔（毫秒）、最短距离间隔（米）、定位监听者
			mAMapLocationManager.requestLocationData(
					"lbs", 2000, 10, this);
		}
		// Runs on every activate, even when the manager already existed.
		Init();
	}

	/**
	 * 注册GPS 广播并请求GPS 定位
	 */
	public void Init() {
		IntentFilter fliter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		fliter.addAction(GPSLOCATION_BROADCAST_ACTION);
		registerReceiver(mGPSLocationReceiver, fliter);

		Intent intent = new Intent(GPSLOCATION_BROADCAST_ACTION);
		// Request code 0 and flags 0.
		mPendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		// A second request on the same listener: "gps", 100 ms and 10 m, so both providers feed
		// onLocationChanged.
		mAMapLocationManager.requestLocationData(
				"gps", 100, 10f, this);
	}
	

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			// Init registered the GPS receiver along with the manager.
			unregisterReceiver(mGPSLocationReceiver);
			mAMapLocationManager.removeUpdates(this);
			// After destroy the manager is dropped; the next activate builds a new one.
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Runs after the map resumes, so the GPS prompt can appear on every return to the screen.
		getGpsSetUp();
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// onStart builds a new popup; onResume shows it again while GPS is still off.
		popupWindow.dismiss();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the MapView save its own state in the same bundle.
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The MapView must get onDestroy to release its map resources.
		mapView.onDestroy();
		finish();
	}

	/**
	 * 
	 * @param location 新的定位结果
	 */
	public void setPosition(Location location) {
		// Feeds the fix to the map's my-location layer only while the map is active.
		if (mListener != null && location != null) {
			mListener.onLocationChanged(location);
		}
		if(!isDisplay){ // UI线程 
			setFromMap();
		}
		isDisplay = true;
	}

	/**
	 * 
	 * 在地图上显示对方发送的位置
	 */
	public void setFromMap() {
		// Latitude and longitude arrive as decimal strings and are parsed here.
		LatLng latLng = new LatLng(Double.parseDouble(mapPosition.getLatitude()), 
				Double.parseDouble(mapPosition.getLongitude()));
		Marker marker = aMap.addMarker(new MarkerOptions().position(latLng)
				.title("").icon(BitmapDescriptorFactory
						.fromResource(R.mipmap.location_marker)).draggable(true));
		
		// Opens the info window at once; the adapter fills it with the sender's avatar.
		marker.showInfoWindow();
		// Keeps the current tilt and bearing and sets zoom 15.5 centred on the sender's point.
		CameraPosition newCamPos = new CameraPosition(latLng,
				  15.5f,aMap.getCameraPosition().tilt,
		          aMap.getCameraPosition().bearing);
		  aMap.moveCamera(CameraUpdateFactory.newCameraPosition(newCamPos));  
	}
}
