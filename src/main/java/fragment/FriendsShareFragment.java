/*
 * Shows the current user's friends as a checkable list, lets the user filter them by nickname and
 * pick some or all, then sends the `content` text to the picked friends. The friend JSON comes
 * from the `CacheManager` cache when it has any; otherwise it is fetched from the server and
 * cached. Every parse rebuilds the list and a fresh adapter. The fragment's `list` is the same
 * object the adapter displays, and the `selectedState` flag is shared by both. Row taps and
 * select-all/clear change the adapter's check map, and `setResponseState` then recolours the
 * header and send labels from how many rows are checked.
 */
package fragment;

import action.IntentAction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.UserProfile;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.touchyo.R;

import dialog.CreateLoadingDialog;

import divisionline.RecyclerViewItemDecoration;

import http.NetworkDataHeleper;

import interfaceaddress.InterfaceAddress;
import interfaceaddress.POSTParams;

import interfacehandler.FriendSelector;

import java.util.ArrayList;
import java.util.List;

import network.NetworkHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import senmessage.SenMessage;

import state.DownloadState;
import state.RequestState;

import type.Parameter;

import utils.CacheManager;
import utils.DisplayImageOptions;
import utils.MyToast;
import utils.StorageSystemUserId;

/**
 * 分享好友列表
 */
public class FriendsShareFragment extends NetworkFragment {

    private static final String TAG = "FriendsShareFragment";

    /**
     * Search box; the `TextWatcher` added in `getFriends` re-filters the list on every edit.
     */
    @ViewInject(R.id.editText_Search_Content_view_show)//搜索内容
    private EditText editText_Search_Content_view_show;
    /**
     * Select-all/clear toggle; `setResponseState` also switches its text between Select and
     * cancel.
     */
    @ViewInject(R.id.textView_Search_Event_Response_view_show)//多选好友
    private TextView textView_Search_Event_Response_view_show;

    @ViewInject(R.id.recyclerView_FriendsShareFragment_FriendsList_view_show)//分享好友列表
    private RecyclerView recyclerView_FriendsShareFragment_FriendsList_view_show;

    @ViewInject(R.id.linearLayout_FriendsShareFragment_send_view_show)
    private LinearLayout linearLayout_FriendsShareFragment_send_view_show;//发送
    @ViewInject(R.id.textView_FriendsShareFragment_SendMessage_view_show)
    private TextView textView_FriendsShareFragment_SendMessage_view_show;//发送消息

    @ViewInject(R.id.progressBar_FriendsShareFragment_Loading_view_show)
    private ProgressBar progressBar_FriendsShareFragment_Loading_view_show;
    @ViewInject(R.id.textView_FriendsShareFragment_Loading_view_show)
    private TextView textView_FriendsShareFragment_Loading_view_show;

    /**
     * Holds the friend list; shown by `setFriendsList` and hidden while there is no cached data.
     */
    @ViewInject(R.id.linearLayout_FriendsShareFragment_view_show)
    private LinearLayout linearLayout_FriendsShareFragment_view_show;
    /**
     * Network frame, shown while the list is fetched or after a failure; tapping it retries
     * through `FailedAttempt`.
     */
    @ViewInject(R.id.frameLayout_Netwrok_view_show)
    private FrameLayout frameLayout_Netwrok_view_show;
    @ViewInject(R.id.imageView_FailedLoad_view_show)
    private ImageView imageView_FailedLoad_view_show;
    @ViewInject(R.id.linearLayout_Search_Event_view_show)
    private LinearLayout linearLayout_Search_Event_view_show;

    /**
     * Shown while a message is sent and dismissed by the send handler.
     */
    private CreateLoadingDialog createLoadingDialog;

    /**
     * Replaced by a new instance each time `addFriendsList` gets a non-empty list, so checks never
     * survive a reload.
     */
    private FriendsShareAdapter friendsShareAdapter;
    private RecyclerViewItemDecoration recyclerViewItemDecoration;
    /**
     * Used here only to call `currentUser()` and `fromJson`; its own fields are never read.
     */
    private UserProfile userProfile;
    private SenMessage senMessage;
    private FriendSelector friendSelector;

    /**
     * Set by `setResponseState` (true only when every row is checked) and by the toggle tap.
     */
    private boolean isType = false;// 单选、全选Bottom

    /**
     * The adapter keeps this same object as its data, so clearing or refilling it here changes
     * what the adapter shows.
     */
    private List<UserProfile> list = new ArrayList<UserProfile>();

    /**
     * Shared with the adapter: while false, `SetSelectedState` draws nothing, and a row tap or
     * select-all/clear sets it to true.
     */
    private boolean selectedState = false;
    /**
     * Text to share; set only through `newInstance`.
     */
    private String content;

    /**
     * The xUtils annotation wires both the send row and the select toggle to this one handler.
     */
    @OnClick(parentId = {R.id.linearLayout_FriendsShareFragment_send_view_show,
            R.id.textView_Search_Event_Response_view_show},
            value = {R.id.linearLayout_FriendsShareFragment_send_view_show,
                    R.id.textView_Search_Event_Response_view_show})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearLayout_FriendsShareFragment_send_view_show:
                try {
                    // Non-empty selection only; an empty list or a thrown exception just leaves
                    // the tap without effect.
                    List<UserProfile> massList = friendsShareAdapter.getSelectedData();

                    boolean flag = massList != null;
                    flag &= !massList.isEmpty();
                    if (flag)
                        sendMessage(massList);
                } catch (Exception e) {
                }
                break;
            case R.id.textView_Search_Event_Response_view_show:
                try {
                    if (!list.isEmpty()) {
                        // isType is true only while every row is checked, so this tap clears
                        // them.
                        if (isType) {
                            friendsShareAdapter.unselectAll();
                            isType = false;
                        } else {
                            isType = true;
                            friendsShareAdapter.selectAll();
                        }
                    }
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the text on the field directly rather than in arguments.
     */
    public static FriendsShareFragment newInstance(String content) {

        FriendsShareFragment friendsShareFragment = new FriendsShareFragment();
        friendsShareFragment.content = content;
        return friendsShareFragment;
    }

    /**
     * Builds the helpers that live across view re-creation; the views themselves are bound later
     * in `onViewCreated`.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userProfile = new UserProfile();
        senMessage = new SenMessage();

        // Starts each fragment with an empty list, which the adapter will later share.
        list = new ArrayList<>();

        createLoadingDialog = new CreateLoadingDialog(getActivity());

        recyclerViewItemDecoration = new RecyclerViewItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates without attaching; the framework adds the view to the container.
        return inflater.inflate(R.layout.friends_share_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the `@ViewInject` fields and the `@OnClick` handler; every view access below
        // depends on this running first.
        ViewUtils.inject(this, view);

        //初始化布控  只能做一次
        recyclerView_FriendsShareFragment_FriendsList_view_show.setLayoutManager(
                new LinearLayoutManager(getActivity()));
        recyclerView_FriendsShareFragment_FriendsList_view_show.addItemDecoration(
                recyclerViewItemDecoration);

        textView_Search_Event_Response_view_show.setText(getResources().getString(R.string.Select));

        // Attaches the search watcher before any data is shown.
        getFriends();

        FailedAttempt();

        // Loads last, after the listeners are in place.
        getFriendsList();
    }

    /**
     * An empty cache string means nothing was cached, so the list is hidden and a fetch starts. A
     * non-empty string is parsed straight away.
     */
    public void getFriendsList() {

        String json = CacheManager.getInstance().getCachedData(CacheManager.Type.FRIENDS_LIST);
        if (!json.isEmpty()) {
            setFriendsList(json);
        } else {
            linearLayout_FriendsShareFragment_view_show.setVisibility(View.GONE);
            frameLayout_Netwrok_view_show.setVisibility(View.VISIBLE);
            getfetchFriends();
        }
    }

    /**
     * Stores the listener; `onDestroyView` clears it.
     */
    public void setSelectionListener(FriendSelector friendSelector) {
        this.friendSelector = friendSelector;
    }

    /**
     * Retry path: tapping the network frame hides it and runs `getFriendsList` again, which
     * fetches anew while the cache is still empty.
     */
    public void FailedAttempt() {

        //请求网络失败按钮点击事件
        frameLayout_Netwrok_view_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hidden first; `getFriendsList` shows it again if it must fetch.
                frameLayout_Netwrok_view_show.setVisibility(View.GONE);
                getFriendsList();
            }
        });

    }

    /**
     * Registers the search filter; only `afterTextChanged` does work.
     */
    public void getFriends() {

        editText_Search_Content_view_show.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                // Clearing the search restores the full cached list and a fresh, unchecked
                // adapter.
                if (s.toString().length() == 0) {
                    setFriendsList(CacheManager.getInstance().getCachedData(CacheManager.Type.FRIENDS_LIST));
                } else {
                    // Filters the whole cached friend list, so a changed term brings back the
                    // friends an earlier one hid.
                    setFriendsList(CacheManager.getInstance().getCachedData(CacheManager.Type.FRIENDS_LIST));
                    // Filters `list`, which the previous line has just refilled from the cache.
                    List<UserProfile> userList = SearchFormulationUser(s.toString(), list);
                    if (userList != null) {
                        // `SearchFormulationUser` always returns a new `ArrayList`, so clearing
                        // `list` here does not empty `userList`.
                        list.clear();
                        list.addAll(userList);
                        // The adapter setFriendsList just built shows this same list, so it only
                        // needs to learn that the list is now filtered.
                        if (friendsShareAdapter != null) {
                            friendsShareAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

    }

    /**
     * 当前用户的好友信息数据  根据条件检索相应用户
     */
    public List<UserProfile> SearchFormulationUser(String userName, List<UserProfile> list) {

        // Returns a new list holding the friends whose `nickName` contains `userName` as a
        // case-sensitive substring, in their original order. A null name yields an empty list.
        List<UserProfile> listall = new ArrayList<UserProfile>();
        if (userName != null) {
            for (int i = 0, len = list.size(); i < len; i++) {
                // For example, "an" matches "Jane" but not "Andy", because `indexOf` compares
                // case.
                if (list.get(i).nickName.indexOf(userName) > -1) {
                    listall.add(list.get(i));
                }
            }
        }
        return listall;

    }


    /**
     * Posts the current user's id to the friends-list endpoint. The reply arrives through a
     * `Handler` bound to the calling thread's looper.
     */
    private void getfetchFriends() {

        UserProfile user = userProfile.currentUser();

        String url = InterfaceAddress.returnUrl(InterfaceAddress.Api.FRIENDS_LIST);

        POSTParams params = new POSTParams();
        // The server picks whose friends to return from this id alone.
        params.put(Parameter.USER_ID, user.userId);

        NetworkDataHeleper.getInstance().open(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    // REQUEST_SUCCESS carries the response JSONObject; REQUEST_FAILURE shows the failure image and the
                    // retry frame.
                    case RequestState.REQUEST_SUCCESS:
                        JSONObject json = (JSONObject) msg.obj;
                        // Cached as the main screen does, for the search to filter.
                        CacheManager.getInstance().cacheData(CacheManager.Type.FRIENDS_LIST, json.toString());
                        setFriendsList(json.toString());
                        break;
                    case RequestState.REQUEST_FAILURE:
                        // Leaves the retry frame visible with the failure image and hides the
                        // loading indicators. The list stays hidden.
                        imageView_FailedLoad_view_show.setImageResource(R.mipmap.failedload);
                        frameLayout_Netwrok_view_show.setVisibility(View.VISIBLE);
                        progressBar_FriendsShareFragment_Loading_view_show.setVisibility(View.GONE);
                        textView_FriendsShareFragment_Loading_view_show.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

                super.handleMessage(msg);
            }
        });
    }


    /**
     * Parses a JSON object whose `FRIEND_LIST` array holds one friend per element, rebuilds
     * `list`, hands it to `addFriendsList`, then swaps the loading views for the list. Any
     * exception is swallowed, so bad input leaves the views as they were.
     */
    public void setFriendsList(String data) {
        try {
            // Cleared before parsing, so a parse failure still leaves the shared list empty.
            list.clear();
            JSONObject json = new JSONObject(data);

            JSONArray friends = json.optJSONArray(Parameter.FRIEND_LIST);
            for (int i = 0, len = friends.length(); i < len; i++) {
                // Each element is read back as a string and decoded by `fromJson`.
                UserProfile user = userProfile.fromJson(friends.optString(i));
                list.add(user);
            }

            addFriendsList(list);

            // Visibility changes run only after `addFriendsList` returns without throwing.
            progressBar_FriendsShareFragment_Loading_view_show.setVisibility(View.GONE);
            textView_FriendsShareFragment_Loading_view_show.setVisibility(View.GONE);
            linearLayout_FriendsShareFragment_view_show.setVisibility(View.VISIBLE);
            frameLayout_Netwrok_view_show.setVisibility(View.GONE);

            // When the list was empty, `addFriendsList` built no adapter, so this call throws and
            // is caught by the empty handler.
            friendsShareAdapter.notifyDataSetChanged();

        } catch (Exception e) {
        }
    }

    /**
     * Removes the signed-in user or the system account from the friends, then builds and attaches
     * a new adapter with no checks. Does nothing for a null or empty list.
     */
    public void addFriendsList(List<UserProfile> list) {

        boolean flag = list != null;
        flag &= !list.isEmpty();

        if (flag) {
            UserProfile user = userProfile.currentUser();

            for (int i = 0, len = list.size(); i < len; i++) {
                String userId = String.valueOf(list.get(i).userId);
                // The non-short-circuit `|` evaluates both comparisons; a match on either id
                // qualifies the entry.
                if (StorageSystemUserId.getSystemUserId().equals(userId) | String.valueOf(user.userId).equals(userId)) {
                    // The `break` stops after the first match. For example, if both the system
                    // account and the current user appear, only the earlier one is removed.
                    list.remove(i);
                    break;
                }
            }


            // The adapter receives this list itself, so the fragment and adapter share one object
            // from now on.
            friendsShareAdapter = new FriendsShareAdapter(getActivity(), list);
            recyclerView_FriendsShareFragment_FriendsList_view_show.setAdapter(friendsShareAdapter);

            // Resets `selectedState` to false and clears any checks before the first draw.
            friendsShareAdapter.setIsMulChoice(false);
        }

    }

    /**
     * Sends `content` to every friend in the list in one call, using the ids as strings plus the
     * sender's id, nickname and avatar. When the network check fails, it only shows a toast.
     */
    public void sendMessage(List<UserProfile> list) {

        if (NetworkHelper.checkNetState(getActivity())) {

            // Callers pass a non-empty list; `onClick` checks this before calling.
            int len = list.size();

            List<String> fromlist = new ArrayList<String>();
            fromlist.clear();

            for (int i = 0; i < len; i++) {
                fromlist.add(String.valueOf(list.get(i).userId));
            }
            // Sender details come from the stored current user, not from the list.
            UserProfile user = userProfile.currentUser();

            // Dismissed only on message COMPLETE or ERROR; any other code leaves the dialog showing.
            createLoadingDialog.show();

            senMessage.sendMessageContentAll(
                    String.valueOf(user.userId),
                    fromlist,
                    user.nickName,
                    user.getAvatarUrl(),
                    content,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {

                            switch (msg.what) {
                                // COMPLETE means sent: broadcast state 0, then close the host activity. ERROR
                                // means failed: broadcast state 1 and stay open.
                                case DownloadState.COMPLETE:

                                    shareState(0);//分享成功

                                    createLoadingDialog.dismiss();
                                    // Closing the host activity ends the share screen after a
                                    // successful send.
                                    getActivity().finish();
                                    break;
                                case DownloadState.ERROR:
                                    shareState(1);//分享失败

                                    createLoadingDialog.dismiss();
                                    break;
                                default:
                                    break;
                            }

                            super.handleMessage(msg);
                        }
                    });

        } else {
            MyToast.isShow(getActivity(), R.string.Network_error_pic);
        }

    }

    /**
     * Broadcasts a `MEESAGE_ENTRY` intent with the outcome under `SHARE_STATE`: 0 after a
     * successful send, 1 after a failed one.
     */
    public void shareState(int state) {

        Intent intent = new Intent();
        intent.setAction(IntentAction.MEESAGE_ENTRY);
        Bundle bundle = new Bundle();
        bundle.putInt(Parameter.SHARE_STATE, state);
        intent.putExtras(bundle);
        getActivity().sendBroadcast(intent);// 发送广播
    }

    /**
     * Recomputes the header from the checked count. None checked gives Select in
     * `company_name_color`; some gives Select in `fragment_header`; all gives cancel and sets
     * `isType`. Posted to the UI thread so adapter callbacks can call it from anywhere.
     */
    public void setResponseState() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    int lenghts = list.size();
                    // With one friend or none, the labels are left as they are. For example, a
                    // single friend's check never changes the header.
                    if (lenghts > 1) {
                        int checkedCount = 0;
                        for (int i = 0; i < lenghts; i++) {
                            // Counts positions 0 to size-1 in the adapter's map; positions never
                            // stored count as unchecked.
                            if (friendsShareAdapter.ischeck.get(i, false)) {
                                checkedCount++;
                            }
                        }
                        if (checkedCount == 0) {
                            isType = false;

                            textView_Search_Event_Response_view_show.setText(
                                    getResources().getString(R.string.Select));
                            textView_Search_Event_Response_view_show.setTextColor(
                                    getResources().getColor(R.color.company_name_color));

                            textView_FriendsShareFragment_SendMessage_view_show.setTextColor(
                                    getResources().getColor(R.color.company_name_color));


                        } else if (checkedCount < lenghts & checkedCount > 0) {
                            // Partial selection, for example 2 of 3 checked: `isType` goes false,
                            // so the next toggle tap selects all.
                            isType = false;

                            textView_FriendsShareFragment_SendMessage_view_show.setTextColor(
                                    getResources().getColor(R.color.fragment_header));

                            textView_Search_Event_Response_view_show.setTextColor(
                                    getResources().getColor(R.color.fragment_header));

                            textView_Search_Event_Response_view_show.setText(
                                    getResources().getString(R.string.Select));

                        } else if (checkedCount == lenghts) {
                            // Every row is checked, so the toggle now reads cancel and its next
                            // tap clears them all.
                            isType = true;

                            textView_Search_Event_Response_view_show.setTextColor(
                                    getResources().getColor(R.color.fragment_header));

                            textView_Search_Event_Response_view_show.setText(
                                    getResources().getString(R.string.cancel));

                            textView_FriendsShareFragment_SendMessage_view_show.setTextColor(
                                    getResources().getColor(R.color.fragment_header));
                        }

                    }
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * Adds nothing beyond the superclass.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Drops the selector reference once the views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        friendSelector = null;
    }


    /**
     * Binds each friend to a row with an avatar, nickname and checkbox. Check state lives in
     * `ischeck`, keyed by position, rather than in the recycled views.
     */
    private class FriendsShareAdapter extends RecyclerView.Adapter<FriendsShareAdapter.FriendsShareViewhodler> {

        /**
         * Same object as the fragment's `list`, so filtering there changes what this adapter
         * counts and binds.
         */
        private List<UserProfile> list;
        private Context context;

        /**
         * Position to checked; a missing key reads as unchecked through `get(position, false)`.
         */
        private SparseArray<Boolean> ischeck;
        /**
         * Position to the checkbox last bound there. Because views are recycled, an entry can
         * point to a view now showing another row.
         */
        private SparseArray<CheckBox> listbox;
        /**
         * Filled only by `getSelectedData`.
         */
        private List<UserProfile> selectedlist;

        public FriendsShareAdapter(Context context, List<UserProfile> list) {
            this.context = context;

            this.list = list;

            ischeck = new SparseArray<Boolean>();
            listbox = new SparseArray<CheckBox>();
            selectedlist = new ArrayList<UserProfile>();
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public FriendsShareViewhodler onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.item_friends_share, parent, false);
            FriendsShareViewhodler friendsShareViewhodler = new FriendsShareViewhodler(view);
            return friendsShareViewhodler;
        }

        /**
         * 列表数据配置
         */
        @Override
        public void onBindViewHolder(FriendsShareViewhodler holder, int position) {

            // Position doubles as the row's view id, which the click listener reads back.
            holder.textView_item_FriendsShareFragment_RecyclierView_Name_view_show.setText(list.get(position).nickName);

            holder.relativeLayout_item_RecyclcierView_container_view_show.setId(position);
            // The tag holds the `UserProfile` for the row.
            holder.relativeLayout_item_RecyclcierView_container_view_show.setTag(list.get(position));//点击按钮存储数据
            //加载图片
            ImageLoader.getInstance().displayImage(
                    list.get(position).getAvatarUrl(),
                    holder.imagView_item_FriendsShareFragment_RecyclierView_Head_view_show,
                    DisplayImageOptions.getImageLoader(R.mipmap.login_pouxiang, R.mipmap.login_pouxiang));

            //默认选中状态
            SetSelectedState(
                    holder.checkBox_item_FriendsShareFragment_Multiselect_view_show,
                    ischeck.get(position, false));

            // Records this row's checkbox so taps and select-all/clear can redraw it without
            // rebinding.
            listbox.put(position, holder.checkBox_item_FriendsShareFragment_Multiselect_view_show);

            // One listener instance serves every row and tells rows apart by view id.
            holder.relativeLayout_item_RecyclcierView_container_view_show.setOnClickListener(myOnClickListener);
        }

        /**
         * Toggles the tapped position, redraws its checkbox and refreshes the header.
         */
        public View.OnClickListener myOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 条目的 id 即其位置
                int position = v.getId();

                // Set first so that `SetSelectedState` below actually draws the box.
                setIsSelectedState(true);
                if (ischeck == null) {
                    ischeck.put(position, true);
                } else {
                    if (!ischeck.get(position, false))
                        ischeck.put(position, true);
                    else
                        ischeck.put(position, false);
                }
                // Redraws the box recorded for this position in `listbox`.
                SetSelectedState(listbox.get(position), ischeck.get(position));

                setResponseState();
            }
        };

        /**
         * Sets the box's checked state and swaps its background between the checked and empty
         * images. Does nothing while `selectedState` is false.
         */
        public void SetSelectedState(CheckBox checkBox, boolean checked) {

            if (getIsSelectedState()) {
                checkBox.setChecked(checked);//选中状态
                if (checked) {
                    checkBox.setBackgroundResource(R.mipmap.checkbox_check);
                } else {
                    checkBox.setBackgroundResource(R.mipmap.checkbox_empty);
                }
            }
        }

        /**
         * Reads the fragment-wide flag; the adapter has no copy of its own.
         */
        public boolean getIsSelectedState() {
            return selectedState;
        }

        public void setIsSelectedState(boolean state) {
            selectedState = state;
        }

        /**
         * Passing false clears every check and the last selection; either way the whole list is
         * redrawn.
         */
        public void setIsMulChoice(boolean mulChoice) {
            selectedState = mulChoice;

            if (!selectedState) {
                ischeck.clear();
                selectedlist.clear();
            }

            this.notifyDataSetChanged();//刷新列表
        }

        /**
         * 获取选中的好友
         */
        public List<UserProfile> getSelectedData() {

            // Rebuilds the same `selectedlist` object on each call, so a caller must use the
            // result before calling again. Rows appear in list order.
            if (selectedlist != null) {
                selectedlist.clear();
                int len = list.size();

                if (len > 0) {

                    for (int i = 0; i < len; i++) {
                        if (ischeck.get(i, false))
                            selectedlist.add(list.get(i));
                    }

                }
            }
            return selectedlist;

        }

        /**
         * Replaces the map so that each position from 0 to size-1 is checked, redrawing the boxes
         * it can reach.
         */
        public void selectAll() {
            try {
                setIsSelectedState(true);
                if (getIsSelectedState()) {

                    int length = list.size();

                    ischeck.clear();
                    for (int i = 0; i < length; i++) {
                        ischeck.put(i, true);
                        setResponseState();
                        // Only keys below `listbox`'s entry count are redrawn here; other rows
                        // pick up the new state from `ischeck` when they are next bound.
                        if (i < listbox.size()) {
                            SetSelectedState(listbox.get(i), ischeck.get(i));
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Stores false for each position rather than leaving keys absent; both read as unchecked.
         */
        public void unselectAll() {
            try {
                setIsSelectedState(true);
                if (getIsSelectedState()) {

                    ischeck.clear();
                    int length = list.size();

                    for (int i = 0; i < length; i++) {
                        ischeck.put(i, false);
                        if (i < listbox.size()) {
                            SetSelectedState(listbox.get(i), ischeck.get(i));
                        }
                    }
                    // Refreshes the header once, after every row is cleared.
                    setResponseState();
                }
            } catch (Exception e) {
            }
        }


        /**
         * Holds one row's views, filled by xUtils injection in the constructor.
         */
        class FriendsShareViewhodler extends RecyclerView.ViewHolder {

            @ViewInject(R.id.checkBox_item_FriendsShareFragment_Multiselect_view_show)
            public CheckBox checkBox_item_FriendsShareFragment_Multiselect_view_show;//选中状态按钮
            @ViewInject(R.id.imagView_item_FriendsShareFragment_RecyclierView_Head_view_show)
            public ImageView imagView_item_FriendsShareFragment_RecyclierView_Head_view_show;//头像
            @ViewInject(R.id.textView_item_FriendsShareFragment_RecyclierView_Name_view_show)
            public TextView textView_item_FriendsShareFragment_RecyclierView_Name_view_show;//姓名
            @ViewInject(R.id.relativeLayout_item_RecyclcierView_container_view_show)
            public RelativeLayout relativeLayout_item_RecyclcierView_container_view_show;//点击选中事件

            public FriendsShareViewhodler(View view) {
                super(view);
                ViewUtils.inject(this, view);
            }

        }
    }
}
