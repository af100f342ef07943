/*
 * Shows a list of received instant messages (text "hi" and link messages, images, audio and
 * locations) in a swipeable RecyclerView. Opening a row starts the matching screen and removes
 * that message, while the clear-all popup and the close icon broadcast an action and pop the
 * fragment off the back stack. The list given to newInstance is the same object the adapter reads,
 * so every removal or clear here also changes the caller's list. Broadcasts report state:
 * open/close resources around display and pause, MESSAGE_SIZE after each removal. A receiver alive
 * from onCreate to onDestroy rebinds the list on NEWS_MESSAGE and closes an empty box after a sent
 * "hi".
 */
package fragment;

import action.IntentAction;

import activity.AcceptHiActivity;
import activity.MainActivity;
import activity.MapActivity;
import activity.MessagePhotoViewActivity;
import activity.WebViewActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.MapPosition;
import bean.UserProfile;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.daimajia.swipe.SwipeLayout;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.touchyo.R;

import divisionline.RecyclerViewItemDecoration;

import head.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import type.MessageType;

import uihelper.UIHelper;

import utils.CacheManager;
import utils.DisplayImageOptions;
import utils.MessageDataText;
import utils.MessagePosition;

/**
 * Must be built through newInstance, because the message list is only handed over by reference and
 * never written to the arguments Bundle.
 */
public class MessageBoxFragment extends NetworkFragment {
    private static final String TAG = "MessageBoxFragment";
    @ViewInject(R.id.recyclerView_MessageBoxFragment_MessageList_view_show)
    private RecyclerView recyclerView_MessageBoxFragment_MessageList_view_show;
    @ViewInject(R.id.linearLayout_MessageBoxFragment_MessageBack_view_show)
    private LinearLayout linearLayout_MessageBoxFragment_MessageBack_view_show;
    @ViewInject(R.id.textView_MessageBoxFragment_size_view)
    private TextView textView_MessageBoxFragment_size_view;
    @ViewInject(R.id.imageView_MessageBoxFragment_DeleteMessage_view_show)
    private ImageView imageView_MessageBoxFragment_DeleteMessage_view_show;
    @ViewInject(R.id.imageView_MessageBoxFragment_DimssMessage_view_show)
    private ImageView imageView_MessageBoxFragment_DimssMessage_view_show;
    //是否清空popupwindow
    @ViewInject(R.id.linearLayout_MessageBoxFragment_cancel_view_show)
    private LinearLayout linearLayout_MessageBoxFragment_cancel_view_show;
    @ViewInject(R.id.linearLayout_MessageBoxFragment_exit_view_show)
    private LinearLayout linearLayout_MessageBoxFragment_exit_view_show;
    /**
     * Shared by reference with the caller and with every adapter made in setMessageList; removals
     * mutate this one list, so indices in the adapter and here always agree.
     */
    private List<AVIMTypedMessage> list;
    private MessageDataText messageDataText;
    private BitmapUtils bitmapUtils;
    private int messageSize = 0;
    private StateMessageReceiver stateMessageReceiver;
    private RecyclerViewItemDecoration recyclerViewItemDecoration;
    private RecyclerViewAdapter recyclerViewAdapter;
    /**
     * Holds the most recent Message obtained in removeMessage; it is replaced on each call and
     * only read by the handler.
     */
    private Message message;
    private PopupWindow popupWindow;
    private ImageLoader imageLoader;
    private MapPosition mapPosition;
    /**
     * Content view of the clear-all popup, inflated in InitPopupwindow; it is also passed as the
     * parent when the popup is shown.
     */
    private View view;
    //Handler处理队列
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 0 is handled; arg1 carries the adapter position to remove, and any
            // other code is ignored.
            switch (msg.what) {
                case 0:
                    successMessageSee(msg.arg1);
                    break;
            }
        }
    };

    //清空留言弹窗 / 关闭留言框
    @OnClick(parentId = {R.id.imageView_MessageBoxFragment_DimssMessage_view_show, R.id.imageView_MessageBoxFragment_DeleteMessage_view_show},
            value = {R.id.imageView_MessageBoxFragment_DimssMessage_view_show, R.id.imageView_MessageBoxFragment_DeleteMessage_view_show})
    public void OnMessageClick(View v) {
        // The delete icon toggles the confirmation popup; the dismiss icon broadcasts
        // CLOSE_MESSAGE_BAR and leaves the box. The popup exists only after InitPopupwindow ran in
        // onViewCreated.
        switch (v.getId()) {
            case R.id.imageView_MessageBoxFragment_DeleteMessage_view_show:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    // Centered with zero x and y offsets.
                    popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.imageView_MessageBoxFragment_DimssMessage_view_show:
                EliminateMessage(IntentAction.CLOSE_MESSAGE_BAR);
                break;
        }
    }

    /**
     * No arguments Bundle is set, so the list survives only while this instance lives.
     */
    public static MessageBoxFragment newInstance(List<AVIMTypedMessage> messages) {
        MessageBoxFragment fragment = new MessageBoxFragment();
        fragment.list = messages;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These helpers need a Context, so they are created here, once the fragment has an
        // activity.
        messageDataText = new MessageDataText(getActivity());
        mapPosition = new MapPosition();
        bitmapUtils = new BitmapUtils(getActivity());
        // Registered here and unregistered in onDestroy, so the receiver outlives any view
        // recreation between the two.
        InitStateMessageReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_box_message, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        // Drawable alpha runs from 0 to 255, so 30 leaves the background at about 12% opacity.
        linearLayout_MessageBoxFragment_MessageBack_view_show.getBackground().setAlpha(30);
        recyclerView_MessageBoxFragment_MessageList_view_show.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewItemDecoration = new RecyclerViewItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        recyclerView_MessageBoxFragment_MessageList_view_show.addItemDecoration(recyclerViewItemDecoration);

        // A box the system restores (after a rotation or a restart) has lost its messages, which
        // no Bundle keeps: it shows none and closes.
        if (list == null) {
            list = new ArrayList<>();
            getFragmentManager().popBackStack();
        }
        // By this point list is non-null, since a restored instance got an empty list above.
        setMessageList(list);
        // Must follow the first inject: InitPopupwindow injects again from the popup layout, which
        // fills the cancel and exit fields that the fragment layout does not contain.
        InitPopupwindow();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stores the current count only when there is at least one message.
        if (list != null & !list.isEmpty()) {
            MessagePosition.setMessagePosition(getActivity(), String.valueOf(list.size()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Counterpart of the MESSAGE_OPEN_RESOURCES broadcast sent from setMessageList.
        senChangedMessage(IntentAction.MESSAGE_CLOSE_RESOURCES);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 初始化状态监听
     */
    public void InitStateMessageReceiver() {
        // Listens for two actions: a new message arrived, or a "hi" was sent successfully.
        stateMessageReceiver = new StateMessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(IntentAction.NEWS_MESSAGE);
        intentFilter.addAction(IntentAction.SENDMESSAGE_HI_SUCCESS);
        getActivity().registerReceiver(stateMessageReceiver, intentFilter);
    }

    /**
     * Sends the broadcast first, while getActivity is still attached, then pops the back stack;
     * used with CLOSE_MESSAGE_BAR from the close icon and MESSAGE_LIST_CLEAR after clearing.
     */
    public void EliminateMessage(String action) {
        //通知更改
        Intent intent = new Intent();
        intent.setAction(action);
        getActivity().sendBroadcast(intent);
        //删除界面
        getFragmentManager().popBackStack();
    }

    /**
     * The intent carries no extras; both removal paths store the new count through MessagePosition
     * before calling this.
     */
    public void messageEventChange() {
        //发送消息更改广播
        Intent messageintent = new Intent();
        messageintent.setAction(IntentAction.MESSAGE_SIZE);
        getActivity().sendBroadcast(messageintent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Called on view creation and on each NEWS_MESSAGE: it caches the size, builds a fresh adapter
     * over the same list so any change made to that list elsewhere shows, updates the count label
     * and broadcasts MESSAGE_OPEN_RESOURCES.
     */
    public void setMessageList(List<AVIMTypedMessage> list) {
        //缓存留言数量
        CacheManager.getInstance().cacheData(CacheManager.Type.MESSAGE_SIZE, String.valueOf(list.size()));
        //此处刷新数据
        //普通列表
        recyclerViewAdapter = new RecyclerViewAdapter(getActivity(), list);
        recyclerView_MessageBoxFragment_MessageList_view_show.setAdapter(recyclerViewAdapter);
        textView_MessageBoxFragment_size_view.setText(String.valueOf(list.size()));
        //消除标识
        senChangedMessage(IntentAction.MESSAGE_OPEN_RESOURCES);
    }

    /**
     * Pops the back stack without the broadcast that EliminateMessage sends.
     */
    public void dismiss() {
        getFragmentManager().popBackStack();
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so this has
     * to run exactly once per registration; onDestroy is where it runs.
     */
    public void CancelEventResources() {
        getActivity().unregisterReceiver(stateMessageReceiver);
    }

    public void InitPopupwindow() {
        // Inflated with a null root, so the popup layout keeps its own size and takes no parent
        // layout params.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.eliminate_all_message, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewUtils.inject(this, view);
        // The MATCH_PARENT sizes given to the constructor are replaced here, so the popup wraps
        // its content.
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);//宽
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);//高
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);

        linearLayout_MessageBoxFragment_cancel_view_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        linearLayout_MessageBoxFragment_exit_view_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shared list in place, so the caller's list empties too, then
                // broadcasts MESSAGE_LIST_CLEAR and pops before dismissing the popup.
                if (list != null) {
                    list.clear();
                    EliminateMessage(IntentAction.MESSAGE_LIST_CLEAR);
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Same broadcast as EliminateMessage without leaving the screen; the intent has only an
     * action.
     */
    public void senChangedMessage(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        CancelEventResources();
    }


    /**
     * 获取对应类型，调用加载方式
     */
    public void getMessageType(SimpleViewHolder viewHolder, AVIMTypedMessage message, int position) {
        // Sets the row's look by message type. Text rows get their click handler here through
        // LoadText or LoadLink, while image, audio and location rows get theirs in
        // onBindViewHolder. A text message whose Type attribute is neither Hi nor URI leaves the
        // row as its previous binding left it.
        switch (message.getMessageType()) {
            case MessageType.TextMessageType://文本类型
                AVIMTextMessage textMessage = (AVIMTextMessage) message;
                // Requires the attributes map to hold a Type entry; equals is called on the stored
                // value.
                if (textMessage.getAttrs().get(MessageType.Type).equals(MessageType.Hi)) {
                    LoadText(viewHolder, message, position);
                    viewHolder.imageView_item_MessagePic_view_show.setVisibility(View.GONE);
                    // String.valueOf turns a missing attribute into the text "null", which is what
                    // the title then shows.
                    viewHolder.textView_item_MessaeTitle_view_show.setText(String.valueOf(textMessage.getAttrs().get(MessageType.MESSAGE_NAME)));
                    setFromHead(viewHolder.imageView_item_MessageHead_view_show, String.valueOf(textMessage.getAttrs().get(MessageType.HEAD_PATH)));
                    viewHolder.imageView_item_messageMark_view_show.setImageResource(R.mipmap._hi_message);
                    viewHolder.imageView_item_MessageIcon_view_show.setImageResource(R.mipmap.hi_message);
                } else if (textMessage.getAttrs().get(MessageType.Type).equals(MessageType.URI)) {
                    LoadLink(viewHolder, message, position, textMessage.getText());
                    viewHolder.imageView_item_MessagePic_view_show.setVisibility(View.GONE);
                    setFromHead(viewHolder.imageView_item_MessageHead_view_show, String.valueOf(textMessage.getAttrs().get(MessageType.HEAD_PATH)));
                    viewHolder.textView_item_MessaeTitle_view_show.setText(String.valueOf(textMessage.getAttrs().get(MessageType.MESSAGE_NAME)));
                    viewHolder.imageView_item_messageMark_view_show.setImageResource(R.mipmap._connect_message);
                    viewHolder.imageView_item_MessageIcon_view_show.setImageResource(R.mipmap.connect_message);
                }
                break;
            // The picture itself is loaded in onBindViewHolder; here the row only switches to
            // picture mode, hiding the mark and the voice views.
            case MessageType.ImageMessageType://图片类型
                AVIMImageMessage imageMessage = (AVIMImageMessage) message;
                //加载title和fromid
                viewHolder.textView_item_MessaeTitle_view_show.setText(String.valueOf(imageMessage.getAttrs().get(MessageType.MESSAGE_NAME)));
                setFromHead(viewHolder.imageView_item_MessageHead_view_show, String.valueOf(imageMessage.getAttrs().get(MessageType.HEAD_PATH)));
                //隐藏地图标志
                viewHolder.imageView_item_messageMark_view_show.setVisibility(View.GONE);
                viewHolder.imageView_item_MessagePic_view_show.setVisibility(View.VISIBLE);
                viewHolder.imageView_item_MessageVoice_background_view_show.setVisibility(View.GONE);
                viewHolder.textView_item_MessageVoice_Time_view_show.setVisibility(View.GONE);
                //图像标识
                viewHolder.imageView_item_MessageIcon_view_show.setImageResource(R.mipmap.image_message);
                break;
            case MessageType.AudioMessageType://音频类型
                AVIMAudioMessage audioMessage = (AVIMAudioMessage) message;
                //加载title和fromid
                viewHolder.textView_item_MessaeTitle_view_show.setText(String.valueOf(audioMessage.getAttrs().get(MessageType.MESSAGE_NAME)));
                setFromHead(viewHolder.imageView_item_MessageHead_view_show, String.valueOf(audioMessage.getAttrs().get(MessageType.HEAD_PATH)));
                // The duration is concatenated with "s" before the conversion, so the label is the
                // duration followed by the unit.
                viewHolder.textView_item_MessageVoice_Time_view_show.setText(String.valueOf(audioMessage.getDuration() + "s"));
                //隐藏图片
                viewHolder.imageView_item_MessagePic_view_show.setVisibility(View.GONE);
                //隐藏地图标志
                viewHolder.imageView_item_messageMark_view_show.setVisibility(View.GONE);
                //扳回音频按钮
                viewHolder.relativeLayout_item_MessageFrame_background_view_show.setVisibility(View.VISIBLE);
                //图像标识
                viewHolder.imageView_item_MessageIcon_view_show.setImageResource(R.mipmap.voice_message);
                //语音留言
                viewHolder.imageView_item_MessageVoice_background_view_show.setVisibility(View.VISIBLE);
                viewHolder.textView_item_MessageVoice_Time_view_show.setVisibility(View.VISIBLE);
                break;

            // Location rows show the map mark and icon; the coordinates are read only when the row
            // is clicked, in LoadMap.
            case MessageType.LocationMessageType://位置类型
                AVIMLocationMessage locationMessage = (AVIMLocationMessage) message;
                //加载title和fromid
                viewHolder.imageView_item_MessagePic_view_show.setVisibility(View.GONE);
                viewHolder.textView_item_MessaeTitle_view_show.setText(String.valueOf(locationMessage.getAttrs().get(MessageType.MESSAGE_NAME)));
                setFromHead(viewHolder.imageView_item_MessageHead_view_show, String.valueOf(locationMessage.getAttrs().get(MessageType.HEAD_PATH)));
                viewHolder.imageView_item_messageMark_view_show.setImageResource(R.mipmap._map_message);
                viewHolder.imageView_item_MessageIcon_view_show.setImageResource(R.mipmap.map_message);

                break;
        }
    }

    /**
     * 加载头像
     *
     * @param view     头像
     * @param userPath 头像地址
     */
    public void setFromHead(ImageView view, String userPath) {
        // getInstance is static, so it is reached through the field's type whatever the field
        // holds; the same default head drawable is passed for both image arguments.
        imageLoader.getInstance().displayImage(userPath, view, DisplayImageOptions.getImageLoader(R.mipmap.login_pouxiang,
                R.mipmap.login_pouxiang));
    }

    /**
     * 加载留言图片
     */
    public void setMessagePic(ImageView view, String userPath) {
        // Same loader as setFromHead, with the message error drawable passed for both image
        // arguments.
        imageLoader.getInstance().displayImage(userPath, view, DisplayImageOptions.getImageLoader(R.mipmap.message_pic_error,
                R.mipmap.message_pic_error));
    }

    /**
     * 跳转留言板消息(链接消息)，并删除该留言
     */
    public void LoadLink(SimpleViewHolder viewHolder, final AVIMTypedMessage message, final int position, final String content) {
        // On a click the link, which is the message text, goes to WebViewActivity together with
        // sender name, head path, sender id and timestamp, then a removal is queued for the
        // bind-time position.
        viewHolder.linearLayout_item_MessageRead_view_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AVIMTextMessage textMessage = (AVIMTextMessage) message;
                Bundle bundle = new Bundle();
                bundle.putString(MessageType.CONTENT_UTL, content);
                bundle.putString(MessageType.CONTENT_NAME, String.valueOf(textMessage.getAttrs().get(MessageType.MESSAGE_NAME)));
                bundle.putString(MessageType.CONTENT_PATH, String.valueOf(textMessage.getAttrs().get(MessageType.HEAD_PATH)));
                bundle.putString(MessageType.CONTENT_FROMID, String.valueOf(textMessage.getFrom()));
                bundle.putString(MessageType.MESSAGE_TIMER, String.valueOf(textMessage.getTimestamp()));
                ShowActivity(WebViewActivity.class, bundle);
                removeMessage(position);
            }
        });
    }

    /**
     * 跳转留言板消息（打招呼消息），并删除该留言
     */
    public void LoadText(SimpleViewHolder viewHolder, final AVIMTypedMessage message, final int position) {
        viewHolder.linearLayout_item_MessageRead_view_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AVIMTextMessage textMessage = (AVIMTextMessage) message;
                Bundle bundle = new Bundle();
                bundle.putString(MessageType.PHOTO_USERID, textMessage.getFrom());
                bundle.putString(MessageType.PHOTO_USERPATH, String.valueOf(textMessage.getAttrs().get(MessageType.HEAD_PATH)));
                // Starts through UIHelper rather than this fragment's ShowActivity; only the
                // sender id and head path are passed.
                UIHelper.ShowActivity(getActivity(), AcceptHiActivity.class, bundle);
                removeMessage(position);
            }
        });
    }

    /**
     * 跳转留言板消息（图片消息），并删除该留言
     */
    public void LoadImage(SimpleViewHolder viewHolder, final AVIMTypedMessage message, final int position) {
        viewHolder.linearLayout_item_MessageRead_view_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo screen gets the file URL, sender name, head, id and timestamp; after
                // it starts, the removal is queued through the handler.
                AVIMImageMessage imageMessage = (AVIMImageMessage) message;
                Bundle bundle = new Bundle();
                bundle.putString(MessageType.PHOTO_NAME, String.valueOf(imageMessage.getAttrs().get(MessageType.MESSAGE_NAME)));
                bundle.putString(MessageType.PHOTO_USERPATH, String.valueOf(imageMessage.getAttrs().get(MessageType.HEAD_PATH)));
                bundle.putString(MessageType.PHOTO_PATH, imageMessage.getFileUrl());
                bundle.putString(MessageType.PHOTO_USERID, imageMessage.getFrom());
                //传递时间
                bundle.putString(MessageType.MESSAGE_TIMER, String.valueOf(imageMessage.getTimestamp()));
                ShowActivity(MessagePhotoViewActivity.class, bundle);
                removeMessage(position);
            }
        });
    }

    /**
     * 跳转留言板消息（语音消息），并删除该留言
     */
    public void LoadVoice(SimpleViewHolder viewHolder, final AVIMTypedMessage message, final int position) {
        // A voice row opens from its voice frame only; a recycled row drops the read handler of
        // the message it showed before.
        viewHolder.linearLayout_item_MessageRead_view_show.setOnClickListener(null);
        viewHolder.relativeLayout_item_MessageFrame_background_view_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showFragmentManager(new AcceptMessageFragment().newInstance(message));
                successMessage(position);
            }
        });
    }

    /**
     * 跳转留言板消息（位置消息），并删除该留言
     */
    public void LoadMap(SimpleViewHolder viewHolder, final AVIMTypedMessage message, final int position) {
        viewHolder.linearLayout_item_MessageRead_view_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //序列化配置（发送Marker）
                AVIMLocationMessage locationMessage = (AVIMLocationMessage) message;
                mapPosition.setUserName(String.valueOf(locationMessage.getAttrs().get(MessageType.MESSAGE_NAME)));
                mapPosition.setHeadPath(String.valueOf(locationMessage.getAttrs().get(MessageType.HEAD_PATH)));
                mapPosition.setLatitude(String.valueOf(locationMessage.getLocation().getLatitude()));
                mapPosition.setLongitude(String.valueOf(locationMessage.getLocation().getLongitude()));
                mapPosition.setMessageTimer(String.valueOf(message.getTimestamp()));
                mapPosition.setFromId(message.getFrom());
                Bundle bundle = new Bundle();
                bundle.putSerializable(MessageType.Location, mapPosition);
                ShowActivity(MapActivity.class, bundle);
                removeMessage(position);
            }
        });
    }

    /**
     * 删除消息处理队列
     */
    public void removeMessage(int position) {
        // Does not remove inline: the position is queued as what 0 and removed later by
        // successMessageSee on the handler's looper.
        if (list != null & !list.isEmpty()) {
            message = Message.obtain();
            message.what = 0;
            message.arg1 = position;
            handler.sendMessage(message);
        }
    }

    /**
     * 删除指定留言，刷新列表和数量，发送消息更改广播；列表为空时关闭界面
     */
    public void successMessageSee(int position) {
        // Removes the item, then notifyItemRangeChanged rebinds the rows after it so their click
        // handlers capture the shifted positions. Example: with three messages, removing 0 leaves
        // getItemCount at 2, so rows 0 and 1 are rebound and the former row 2 now removes index 1.
        if (list.size() != 0) {
            list.remove(position);
            recyclerViewAdapter.notifyItemRemoved(position);
            recyclerViewAdapter.notifyItemRangeChanged(position, recyclerViewAdapter.getItemCount());
            MessagePosition.setMessagePosition(getActivity(), String.valueOf(list.size()));
            textView_MessageBoxFragment_size_view.setText(String.valueOf(list.size()));
            messageEventChange();
            // Removing the last message closes the box directly, without the MESSAGE_LIST_CLEAR
            // broadcast.
            if (list.size() == 0) {
                list.clear();
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * 删除指定留言，刷新列表和数量，发送消息更改广播
     */
    public void successMessage(int position) {
        // Same steps as successMessageSee except that an emptied list leaves the box open; the
        // range size passed is the size after removal.
        if (list != null && list.size() != 0) {
            list.remove(position);
            recyclerViewAdapter.notifyItemRemoved(position);
            recyclerViewAdapter.notifyItemRangeChanged(position, list.size());
            textView_MessageBoxFragment_size_view.setText(String.valueOf(list.size()));
            //保存留言数量
            MessagePosition.setMessagePosition(getActivity(), String.valueOf(list.size()));
            messageEventChange();
        }
    }


    /**
     * 跳转到指定Activity
     */
    public void ShowActivity(Class<?> className, Bundle bundle) {
        // The bundle's entries become the intent's extras, and the activity starts from the host
        // activity's context.
        Intent intent = new Intent(getActivity(), className);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * Inner class so rows can call the fragment's binding and removal methods; it reads the
     * fragment's shared list and never copies it.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<SimpleViewHolder> {
        private Context context;
        private List<AVIMTypedMessage> messages;

        public RecyclerViewAdapter(Context context, List<AVIMTypedMessage> messages) {
            this.context = context;
            this.messages = messages;
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
            return new SimpleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final SimpleViewHolder viewHolder, final int position) {
            // The message is looked up with the bind position, and the click handlers below
            // capture that same value, which is why removals rebind the rows after them.
            final AVIMTypedMessage message = messages.get(position);
            getMessageType(viewHolder, message, viewHolder.getAdapterPosition());
            //加载TimeState时间戳
            viewHolder.textView_item_MessageTime_view_show.setText(messageDataText.getTimeFormat(message.getTimestamp()));
            //type
            switch (message.getMessageType()) {
                case MessageType.LocationMessageType:
                    LoadMap(viewHolder, message, position);
                    break;
                case MessageType.TextMessageType:
                    // Text rows already got their handlers and looks in getMessageType.
                    break;
                case MessageType.ImageMessageType:
                    AVIMImageMessage imageMessage = (AVIMImageMessage) message;
                    setMessagePic(viewHolder.imageView_item_MessagePic_view_show, imageMessage.getFileUrl());
                    LoadImage(viewHolder, message, position);
                    break;
                case MessageType.AudioMessageType:
                    LoadVoice(viewHolder, message, position);
                    break;
            }
            // LayDown keeps the delete view under the row, revealed as the row is swiped.
            viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            viewHolder.linearLayout_item_Delete_view_show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swipe delete removes directly, not through the handler, and closes the box
                    // when it removes the last message.
                    successMessageSee(position);
                }
            });

        }

        /**
         * Gives the swipe layout id from item_message, the same for every position.
         */
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }
    }

    class StateMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case IntentAction.NEWS_MESSAGE:
                    if (list != null) {
                        // Rebinds the whole list with a new adapter; the null check keeps a
                        // restored box from rebinding.
                        setMessageList(list);
                    }
                    break;
                case IntentAction.SENDMESSAGE_HI_SUCCESS:
                    // After a successful "hi", an already empty list closes the box with
                    // MESSAGE_LIST_CLEAR.
                    if (list.size() == 0)
                        EliminateMessage(IntentAction.MESSAGE_LIST_CLEAR);
                    break;
            }

        }
    }

    /**
     * Fields are filled by ViewUtils.inject in the constructor, matched by the ids in
     * item_message; user has no annotation and is not injected.
     */
    class SimpleViewHolder extends RecyclerView.ViewHolder {
        public static final String TAG = "MessageViewHolder";
        @ViewInject(R.id.textView_item_MessaeTitle_view_show)
        public TextView textView_item_MessaeTitle_view_show;
        @ViewInject(R.id.textView_item_MessageVoice_Time_view_show)
        public TextView textView_item_MessageVoice_Time_view_show;
        @ViewInject(R.id.imageView_item_messageMark_view_show)
        public ImageView imageView_item_messageMark_view_show;
        @ViewInject(R.id.imageView_item_MessageIcon_view_show)
        public ImageView imageView_item_MessageIcon_view_show;
        @ViewInject(R.id.imageView_item_MessageHead_view_show)
        public RoundImageView imageView_item_MessageHead_view_show;
        @ViewInject(R.id.imageView_item_MessagePic_view_show)
        public ImageView imageView_item_MessagePic_view_show;
        @ViewInject(R.id.textView_item_MessageTime_view_show)
        public TextView textView_item_MessageTime_view_show;
        @ViewInject(R.id.linearLayout_item_MessageRead_view_show)
        public LinearLayout linearLayout_item_MessageRead_view_show;
        @ViewInject(R.id.linearLayout_item_Delete_view_show)
        public LinearLayout linearLayout_item_Delete_view_show;
        @ViewInject(R.id.relativeLayout_item_MessageFrame_background_view_show)
        public RelativeLayout relativeLayout_item_MessageFrame_background_view_show;
        @ViewInject(R.id.imageView_item_MessageVoice_background_view_show)
        public ImageView imageView_item_MessageVoice_background_view_show;
        public UserProfile user;
        @ViewInject(R.id.swipe)
        public SwipeLayout swipeLayout;

        public SimpleViewHolder(View view) {
            super(view);
            ViewUtils.inject(this, view);
        }
    }
}
