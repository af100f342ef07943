package fragment;

import action.IntentAction;

import activity.MainActivity;
import activity.WebViewActivity;

import adapter.FriendsListAdapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.UserProfile;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.touchyo.BaseFragmentActivity;
import com.touchyo.R;

import divisionline.RecyclerViewItemDecoration;

import head.Util;

import http.NetworkDataHeleper;

import interfaceaddress.InterfaceAddress;
import interfaceaddress.POSTParams;

import interfacehandler.MessageHandlerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import network.NetworkHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import service.MessageSerivce;

import state.RequestState;

import type.MessageType;
import type.Parameter;

import uihelper.UIHelper;

import utils.CacheManager;
import utils.ConstantUtil;
import utils.DisplayImageOptions;
import utils.MyPlayItemSound;

public class MainFragment extends NetworkFragment {
    @ViewInject(R.id.recyclerView_MainFragment_List_View_show)
    private RecyclerView recyclerView_MainFragment_List_View_show;
    @ViewInject(R.id.textView_MainFragment_MessageSize_view_show)
    private TextView textView_MainFragment_MessageSize_view_show;
    @ViewInject(R.id.textView_MainFragment_Loading_view_show)
    private TextView textView_MainFragment_Loading_view_show;
    @ViewInject(R.id.relativaLayout_MainFragment_title_view_show)
    private RelativeLayout relativaLayout_MainFragment_title_view_show;
    @ViewInject(R.id.relativeLayout_MainFragment_Network_interrupt_view_show)
    private RelativeLayout relativeLayout_MainFragment_Network_interrupt_view_show;
    @ViewInject(R.id.linearLayout_MainFragment_Net_view_show)
    private LinearLayout linearLayout_MainFragment_Net_view_show;
    @ViewInject(R.id.progressBar_MainFragment_Network_view_show)
    private ProgressBar progressBar_MainFragment_Network_view_show;
    @ViewInject(R.id.imageView_MainFragment_lOG_view_show)
    private ImageView imageView_MainFragment_lOG_view_show;
    @ViewInject(R.id.imageView_MainFragment_UserHead_view_show)
    private ImageView imageView_MainFragment_UserHead_view_show;
    @ViewInject(R.id.linearLayout_Popupwindow_Connect_Open_view_show)
    private LinearLayout linearLayout_Popupwindow_Connect_Open_view_show;
    @ViewInject(R.id.textView_Popupwindow_Display_view_show)
    private TextView textView_Popupwindow_Display_view_show;
    //删除
    @ViewInject(R.id.textView_Popupwindow_Connect_Disappear_view_show)
    private TextView textView_Popupwindow_Connect_Disappear_view_show;
    @ViewInject(R.id.imageView_MainFragment_Adding_Prompt_View)//添加好友提示
    private TextView imageView_MainFragment_Adding_Prompt_View;
    @ViewInject(R.id.swipeRefreshLayout_MainFragment_Layout_view_show)
    private SwipeRefreshLayout swipeRefreshLayout_MainFragment_Layout_view_show;
    private RecyclerViewItemDecoration recyclerViewItemDecoration;//添加间距
    private FriendsListAdapter friendsListAdapter;//好友列表适配器
    private MessageEventChange messageEventChange;//服务发来的广播
    private MessageSerivce messageSerivce; //服务
    private UserProfile myuserProfile = new UserProfile();
    private MyPlayItemSound playItemSound = new MyPlayItemSound();
    private Intent intent;
    private Message message;
    private ServiceConnection connection;
    private List<UserProfile> userList = new ArrayList<>();
    private List<AVIMTypedMessage> messageList = new ArrayList<>();
    private boolean isNotice = false;
    private int position = 0;
    private int startingPosition = 1;
    private String _connect;

    @OnClick(value = {R.id.imageView_MainFragment_UserHead_view_show, R.id.textView_MainFragment_MessageSize_view_show}, parentId = {R.id.imageView_MainFragment_UserHead_view_show, R.id.textView_MainFragment_MessageSize_view_show})
    public void onClickedListener(View view) {
        switch (view.getId()) {
            case R.id.imageView_MainFragment_UserHead_view_show:  //显示侧拉菜单
                ((MainActivity) getActivity()).getToggle();
                break;
            case R.id.textView_MainFragment_MessageSize_view_show: //显示消息列表
                openMessgaeList();
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes travel in arg1, not what. 0 hides the network overlay after 100 ms. 4 is a
            // failed request: it stops the pull-to-refresh spinner, then shows the cached list and
            // arms retry. 5 is no network: it does the same without touching the spinner.
            switch (msg.arg1) {
                case 0:
                    // The 100 ms delay keeps the overlay up briefly after the list is set, before
                    // the list container is shown.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            relativeLayout_MainFragment_Network_interrupt_view_show.setVisibility(View.GONE);
                            linearLayout_MainFragment_Net_view_show.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                    break;
                case 4:
                    finishRefreshing();
                    getNetWorkError();
                    FailedRequest();
                    break;
                case 5: //无网
                    getNetWorkError();
                    FailedRequest();
                    break;
            }
        }
    };

    public void NoticeMessageUpdate() {
        Intent intent = new Intent();
        intent.setAction(IntentAction.NEWS_MESSAGE);
        getActivity().sendBroadcast(intent);
    }

    //初始化广播
    public void InitMessageEventChaengeReceiver() {
        messageEventChange = new MessageEventChange();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(IntentAction.MODIF_USER_INFO);
        intentFilter.addAction(IntentAction.MESSAGE_SIZE);
        intentFilter.addAction(IntentAction.OPEN_MESSAGE);
        intentFilter.addAction(IntentAction.MESSAGE_LIST_CLEAR);
        intentFilter.addAction(IntentAction.CLOSE_MESSAGE_BAR);
        intentFilter.addAction(IntentAction.THEREISNEWNEWS);
        intentFilter.addAction(IntentAction.MESSAGESENDINGSUCCESS);
        intentFilter.addAction(IntentAction.MESSAGE_CLOSE_RESOURCES);
        intentFilter.addAction(IntentAction.MESSAGE_OPEN_RESOURCES);
        getActivity().registerReceiver(messageEventChange, intentFilter);

    }

    public void getAVIMessage(AVIMTypedMessage message) {
        if (messageList != null) {
            // position stays 0, so each new message is inserted at the head and the list runs
            // newest first. The count badge shows the total size, not only new items.
            messageList.add(position, message);
            playItemSound.playItemReceivedMessage();
            textView_MainFragment_MessageSize_view_show.setText(String.valueOf(messageList.size()));
            textView_MainFragment_MessageSize_view_show.setVisibility(View.VISIBLE);
        }
    }

    //打开消息列表
    public void openMessageList() {
        if (messageList != null) {
            CacheManager.getInstance().cacheData(CacheManager.Type.READ_MESSAGE_SIZE, String.valueOf(messageList.size()));//保存读取的消息状态
            MainActivity activity = (MainActivity) getActivity();
            activity.showFragmentManager(MessageBoxFragment.newInstance(messageList));
            EliminateNotice();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver and the service binding start in onCreate, before any view exists. They are
        // released once in onDestroy through CancelEventResources. Unbinding or unregistering
        // twice throws IllegalArgumentException, so this pairing must stay one to one.
        InitMessageEventChaengeReceiver();
        InitSerivce();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        //显示消息数量
        DisplayMessage(messageList);
        //设置间距
        recyclerViewItemDecoration = new RecyclerViewItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        recyclerView_MainFragment_List_View_show.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView_MainFragment_List_View_show.addItemDecoration(recyclerViewItemDecoration);
        imageView_MainFragment_Adding_Prompt_View.setBackgroundResource(R.mipmap.add_friend_head);
        // Only the connected path loads the avatar and installs the pull-to-refresh listener. The
        // offline path goes through handler code 5 to the cached list.
        if (NetworkHelper.checkNetState(getActivity())) { //检查网络连接
            FailedAttempt();//检查重新连接
        } else {
            getHanderRefresh(5);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the cached rollback value equals MONITOR, the notice is cleared on every start.
        if (CacheManager.getInstance().getCachedData(CacheManager.Type.ROLLBACK_MONITOR).equals(ConstantUtil.MONITOR)) {
            EliminateNotice();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ShowConnect();
        if (friendsListAdapter != null) {
            // A non-null adapter means the friend list has loaded at least once. Only then is the
            // count badge refreshed on resume.
            if (((messageList != null) & messageList.isEmpty())) {
                textView_MainFragment_MessageSize_view_show.setVisibility(View.GONE);
            } else {
                textView_MainFragment_MessageSize_view_show.setVisibility(View.VISIBLE);
                textView_MainFragment_MessageSize_view_show.setText(String.valueOf(messageList.size()));
            }
        }
    }

    //显示消息数量
    public void DisplayMessage(List<AVIMTypedMessage> list) {
        if (((list != null) & (!list.isEmpty()))) {
            textView_MainFragment_MessageSize_view_show.setText(String.valueOf(list.size()));
            textView_MainFragment_MessageSize_view_show.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    //打开消息列表
    public void openMessgaeList() {
        if (((messageList != null) & (!messageList.isEmpty()))) {
            CacheManager.getInstance().cacheData(CacheManager.Type.READ_MESSAGE_SIZE, String.valueOf(messageList.size()));//保存读取的消息状态
            BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
            activity.showFragment(R.id.content_container, MessageBoxFragment.newInstance(messageList), true);
            EliminateNotice();
        }
    }

    //显示剪切板
    public void ShowConnect() {
        try {
            // An alpha of 150 out of 255 gives the clipboard banner about 59% opacity.
            linearLayout_Popupwindow_Connect_Open_view_show.getBackground().setAlpha(150);
            final String connect = utils.ViewUtils.pasteFromClipboard();
            if (connect != null && URLUtil.isValidUrl(connect)) { //判断是否为网址格式
                // The trimmed URL is what gets compared, cached and opened. The banner text shows
                // the untrimmed clipboard string.
                _connect = connect.trim();
                // A URL equal to the last cached one keeps the banner hidden, so each distinct
                // copied link is offered once. It is cached right after, either way.
                if (_connect.equals(CacheManager.getInstance().getCachedData(CacheManager.Type.CONNECT))) {
                    linearLayout_Popupwindow_Connect_Open_view_show.setVisibility(View.GONE);
                } else {
                    linearLayout_Popupwindow_Connect_Open_view_show.setVisibility(View.VISIBLE);
                }
                CacheManager.getInstance().cacheData(CacheManager.Type.CONNECT, _connect);
                textView_Popupwindow_Display_view_show.setText(connect);
                linearLayout_Popupwindow_Connect_Open_view_show.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString(MessageType.CONTENT_UTL, _connect);
                        bundle.putString(MessageType.CONTENT_NAME, String.format("%s", getResources().getString(R.string.shearplate)));
                        bundle.putString(MessageType.CONTENT_PATH, myuserProfile.currentUser().getAvatarUrl());
                        bundle.putString(MessageType.CONTENT_FROMID, String.valueOf(myuserProfile.currentUser().userId));
                        UIHelper.ShowActivity(getActivity(), WebViewActivity.class, bundle);
                    }
                });
                textView_Popupwindow_Connect_Disappear_view_show.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        linearLayout_Popupwindow_Connect_Open_view_show.setVisibility(View.GONE);
                    }
                });
                // Every resume with a URL on the clipboard schedules another auto-hide after 8 *
                // 1000 = 8000 ms.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        linearLayout_Popupwindow_Connect_Open_view_show.setVisibility(View.GONE);
                    }
                }, 8 * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取好友列表数据
    public void getFriendListData() {
        final UserProfile user = myuserProfile.currentUser();
        String url = InterfaceAddress.returnUrl(InterfaceAddress.Api.FRIENDS_LIST);
        POSTParams params = new POSTParams();
        params.put(Parameter.USER_ID, user.userId);
        NetworkDataHeleper.getInstance().open(url, params, new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RequestState.REQUEST_SUCCESS:   //成功
                        JSONObject json = (JSONObject) msg.obj;
                        if (json != null) {
                            // The badge query runs only after a successful friend load, with the
                            // same user id. If the JSON is null, nothing hides the loading
                            // overlay.
                            getFriendsData(json);
                            getQueryBadgeState(String.valueOf(user.userId));
                        }
                        break;
                    case RequestState.REQUEST_FAILURE:   //失败
                        getHanderRefresh(4);
                        break;
                }
                super.handleMessage(msg);
            }
        });
    }

    public void getQueryBadgeState(String userId) {
        final String url = InterfaceAddress.returnUrl(InterfaceAddress.Api.QUERY_BADGE);
        final POSTParams paams = new POSTParams();
        paams.put(Parameter.USERID, userId);
        NetworkDataHeleper.getInstance().open(url, paams, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RequestState.REQUEST_SUCCESS:
                        try {
                            JSONObject json = (JSONObject) msg.obj;
                            if (json != null) {
                                String badge = json.getString(Parameter.BADGE);
                                // Only an exact match with ADD_STATE turns the badge on. Any other
                                // value turns it off.
                                if (badge.equals(Parameter.ADD_STATE)) {
                                    ((MainActivity) getActivity()).setQueryBadgeState(Parameter.BADGE_STATE_TRUE);
                                } else {
                                    ((MainActivity) getActivity()).setQueryBadgeState(Parameter.BADGE_STATE_FLASE);
                                }
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case RequestState.REQUEST_FAILURE:   //失败
                        getHanderRefresh(4);
                        break;
                }
                super.handleMessage(msg);
            }
        });
    }

    /**
     * Only flags 0, 4 and 5 reach the handler. Any other value is ignored. Message.obtain takes a
     * pooled message rather than allocating a new one.
     */
    public void getHanderRefresh(int flag) {
        switch (flag) {
            case 4:
                message = Message.obtain();
                message.arg1 = 4;
                handler.sendMessage(message);
                break;
            case 5: //无网
                message = Message.obtain();
                message.arg1 = 5;
                handler.sendMessage(message);
                break;
            case 0:
                message = Message.obtain();
                message.arg1 = 0;
                handler.sendMessage(message);
                break;
        }
    }

    public void getUserList(List<UserProfile> userList) {
        if (userList != null) {
            // A new adapter is built on every load. Both success and cached loads end the refresh
            // spinner here.
            friendsListAdapter = new FriendsListAdapter(getActivity(), userList);
            recyclerView_MainFragment_List_View_show.setAdapter(friendsListAdapter);
            finishRefreshing();
        }
    }

    //获取头像
    public void getUserHead() {
        final UserProfile user = myuserProfile.currentUser();
        File file = new File(ConstantUtil.getAvatarsPath(String.valueOf(user.userId)));
        // A local avatar file takes priority and is drawn round. Otherwise the URL is loaded with
        // login_pouxiang passed for both image options.
        if (file.isFile()) {
            imageView_MainFragment_UserHead_view_show.setImageBitmap(Util.toRoundBitmap(getActivity(), file.getPath()));
        } else {
            ImageLoader.getInstance().displayImage(user.getAvatarUrl(), imageView_MainFragment_UserHead_view_show, DisplayImageOptions.getImageLoader(R.mipmap.login_pouxiang, R.mipmap.login_pouxiang));
        }
    }

    //无网，读取缓存
    public void getNetWorkError() {
        // If there is no cached list or it fails to parse, the exception is dropped and the
        // current list stays on screen.
        try {
            JSONObject json = new JSONObject(CacheManager.getInstance().getCachedData(CacheManager.Type.FRIENDS_LIST));
            getFriendsData(json);
        } catch (Exception e) {
        }
    }

    //失败重试
    public void FailedRequest() {
        // The retry click is attached to the interrupt overlay only after a failure. It swaps the
        // logo for the progress bar and text before refetching.
        relativeLayout_MainFragment_Network_interrupt_view_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView_MainFragment_lOG_view_show.setVisibility(View.GONE);
                progressBar_MainFragment_Network_view_show.setVisibility(View.VISIBLE);
                textView_MainFragment_Loading_view_show.setVisibility(View.VISIBLE);
                getFriendListData();
            }
        });
    }

    //重试请求
    public void FailedAttempt() {
        // The overlay with its progress bar is shown first. Handler code 0 hides it once the list
        // has been parsed.
        relativeLayout_MainFragment_Network_interrupt_view_show.setVisibility(View.VISIBLE);
        progressBar_MainFragment_Network_view_show.setVisibility(View.VISIBLE);
        textView_MainFragment_Loading_view_show.setVisibility(View.VISIBLE);
        imageView_MainFragment_lOG_view_show.setVisibility(View.GONE);
        getFriendListData();
        getUserHead();
        getDrop();
    }

    //添加数据
    public void getFriendsData(JSONObject json) {
        if (json.toString() != null) {
            // The raw response is cached before parsing, so getNetWorkError can rebuild the list
            // from it later. When called from getNetWorkError, this writes the same cached text
            // back.
            CacheManager.getInstance().cacheData(CacheManager.Type.FRIENDS_LIST, json.toString()); //缓存好友列表数据
            // The list is cleared first because this method refills it on every successful load,
            // refresh or cache read.
            userList.clear();
            JSONArray friends = json.optJSONArray(Parameter.FRIEND_LIST);
            // All users from one load share this single timestamp, taken once before the loop.
            long timestamps = System.currentTimeMillis();
            // position is never changed in this class, so the loop always starts at 0 and reads
            // every entry of the friend array.
            for (int i = position, len = friends.length(); i < len; i++) {
                UserProfile user = myuserProfile.fromJson(friends.optString(i));
                user.timestamps = timestamps;
                userList.add(user);
            }
            // One null entry is always appended after the friends, as spacing at the end of the
            // list, so the adapter gets friends plus one. For example, 3 friends give a list of
            // size 4 with index 3 null.
            userList.add(userList.size(), null); //添加间距
            getUserList(userList);
            getHanderRefresh(0);
        }
    }

    //添加拖拽更新
    public void getDrop() {
        swipeRefreshLayout_MainFragment_Layout_view_show.setColorSchemeResources(R.color.fragment_header, R.color.pager_tab_strip_color, R.color.blue_light);
        swipeRefreshLayout_MainFragment_Layout_view_show.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull hides the interrupt overlay and refetches both the list and the avatar.
                // The spinner is stopped later by getUserList or handler code 4.
                relativeLayout_MainFragment_Network_interrupt_view_show.setVisibility(View.GONE);
                getFriendListData();
                getUserHead();
            }
        });
    }

    public void InitSerivce() {
        intent = new Intent(getActivity(), MessageSerivce.class);
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MessageSerivce.MessageBind bind = (MessageSerivce.MessageBind) service;
                messageSerivce = bind.getSerivce();
                //获取服务发来的AVIM
                messageSerivce.setMessageHandlerListener(new MessageHandlerListener() {
                    @Override
                    public void MessageHandler(AVIMTypedMessage message) {
                        // When isNotice is set, each incoming message also sends the update
                        // broadcast. The broadcasts MESSAGE_OPEN_RESOURCES and
                        // MESSAGE_CLOSE_RESOURCES switch it on and off.
                        getAVIMessage(message);
                        if (isNotice) {
                            NoticeMessageUpdate();
                        }
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private void finishRefreshing() {
        if (swipeRefreshLayout_MainFragment_Layout_view_show != null) {
            swipeRefreshLayout_MainFragment_Layout_view_show.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CancelEventResources();
    }

    public void CancelEventResources() {
        getActivity().unbindService(connection);
        getActivity().unregisterReceiver(messageEventChange);
        if (playItemSound != null) {
            playItemSound.close();
        }
    }

    public void EliminateNotice() {
        Intent intent = new Intent();
        intent.setAction(IntentAction.ELIMINATE_NOTICE);
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    //接收 不同事件
    class MessageEventChange extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case IntentAction.MESSAGE_LIST_CLEAR:
                    // Clearing drops every held message, so the next open of the list starts
                    // empty.
                    messageList.clear();
                    textView_MainFragment_MessageSize_view_show.setVisibility(View.GONE);
                    break;
                case IntentAction.MESSAGESENDINGSUCCESS:
                    getFriendListData();
                    break;
                case IntentAction.CLOSE_MESSAGE_BAR:
                    // With position at 0, this hides the count only when no messages remain.
                    if (messageList.size() == position) {
                        textView_MainFragment_MessageSize_view_show.setVisibility(View.GONE);
                    }
                    break;
                case IntentAction.MESSAGE_SIZE:
                    // With position at 0, this hides the count when the list is empty, and
                    // otherwise shows the current size.
                    if (messageList.size() == position) {
                        textView_MainFragment_MessageSize_view_show.setVisibility(View.GONE);
                    } else {
                        textView_MainFragment_MessageSize_view_show.setText(String.valueOf(messageList.size()));
                    }
                    break;
                case IntentAction.MODIF_USER_INFO:
                    // The current user is reloaded first so that getUserHead reads the new id and
                    // avatar URL.
                    myuserProfile.restoreCurrentUser();
                    getUserHead();
                    break;
                case IntentAction.MESSAGE_CLOSE_RESOURCES:
                    isNotice = false;
                    break;
                case IntentAction.MESSAGE_OPEN_RESOURCES:
                    isNotice = true;
                    break;
                case IntentAction.THEREISNEWNEWS:
                    // When the cached flag equals NOTICE, the add-friend image spins with a linear
                    // interpolator, which gives a constant speed. Otherwise the static image is
                    // restored and the animation stopped.
                    if (CacheManager.getInstance().getCachedData(CacheManager.Type.ADDFRIENDS_NOTICE).equals(MessageType.NOTICE)) {
                        imageView_MainFragment_Adding_Prompt_View.setBackgroundResource(R.mipmap.add_friends_picture_rotation);
                        //圆形图片旋转
                        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.picture_rotation);
                        LinearInterpolator lin = new LinearInterpolator();
                        operatingAnim.setInterpolator(lin);
                        imageView_MainFragment_Adding_Prompt_View.startAnimation(operatingAnim);
                    } else {
                        imageView_MainFragment_Adding_Prompt_View.setBackgroundResource(R.mipmap.add_friend_head);
                        imageView_MainFragment_Adding_Prompt_View.clearAnimation();
                    }
                    break;
                case IntentAction.OPEN_MESSAGE:
                    openMessageList();
                    break;
            }
        }
    }
}
