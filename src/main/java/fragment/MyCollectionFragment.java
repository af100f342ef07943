/*
 * Shows the current user's collection items in a list, with a search box, pull-to-refresh and an
 * edit mode for deleting entries. After the view is created, a network check either schedules a
 * fetch by user id or loads the last cached response. Every response goes through
 * setCollectionData, which caches the raw JSON, parses it, sorts it and rebuilds the adapter. It
 * then posts a message to the shared handler, which switches the loading, failure and list panels.
 * A broadcast receiver is registered with the host activity in onCreate and removed in onDestroy.
 * Its broadcasts trigger refetches or change the label of the edit/delete button.
 */
package fragment;

import action.IntentAction;

import adapter.CollectionAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.Collection;
import bean.UserProfile;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.touchyo.R;

import dialog.CreateLoadingDialog;

import divisionline.RecyclerViewItemDecorationCollection;

import eliminate.EliminateCollection;

import http.NetworkDataHeleper;

import interfaceaddress.InterfaceAddress;
import interfaceaddress.POSTParams;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import network.NetworkHelper;

import org.json.JSONObject;

import state.DownloadState;
import state.RequestState;

import type.Parameter;

import utils.CacheManager;
import utils.MyToast;
import utils.TimeCompartor;

/*用户收藏业务fragment*/
public class MyCollectionFragment extends NetworkFragment {

    @ViewInject(R.id.imageView_FailedLoad_view_show)
    private ImageView imageView_FailedLoad_view_show;//失败
    @ViewInject(R.id.textView_MyCollectionFragment_Loading_view_show)
    private TextView textView_MyCollectionFragment_Loading_view_show;//加载
    @ViewInject(R.id.progressBar_MyCollectionFragment_Loading_show)
    private ProgressBar progressBar_MyCollectionFragment_Loading_show;//加载动画
    /**
     * Failure panel; it is made visible only by a failed fetch, and a tap on it starts a new
     * fetch.
     */
    @ViewInject(R.id.frameLayout_Netwrok_view_show)
    private FrameLayout frameLayout_Netwrok_view_show;
    @ViewInject(R.id.recyclerView_MyCollectionFragment_view_show)
    private RecyclerView recyclerView_MyCollectionFragment_view_show;
    @ViewInject(R.id.textView_main_submit)
    private TextView textView_main_submit;
    @ViewInject(R.id.textView_main_head_title)
    private TextView textView_main_head_title;
    @ViewInject(R.id.textView_head_back_view_show)
    private TextView textView_head_back_view_show;
    @ViewInject(R.id.linearLayout_MyCollectionFragment_Net_View_show)
    private LinearLayout linearLayout_MyCollectionFragment_Net_View_show;//搜索框的父控件
    /**
     * Loading panel; shown when the view is created and on each retry, and hidden when the handler
     * gets message 0 or 4 or when a fetch fails.
     */
    @ViewInject(R.id.relativeLayout_MyCollectionFragment_Network_interrupt_view_show)
    private RelativeLayout relativeLayout_MyCollectionFragment_Network_interrupt_view_show;

    @ViewInject(R.id.editText_CollectionFragment_Input_show)
    private EditText editText_CollectionFragment_Input_show;//搜索框
    @ViewInject(R.id.swipeRefreshLayout_CollectionFragment_Layout_view_show)
    private SwipeRefreshLayout swipeRefreshLayout_CollectionFragment_Layout_view_show;
    /**
     * Holds the items on display: the full parsed response after a fetch, or the filtered subset
     * while searching. The submit button reads it to decide whether edit mode can start.
     */
    private List<Collection> list;

    private SoftReference<Context> mContext;

    private CollectionAdapter collectionAdapter;
    private CreateLoadingDialog createLoadingDialog;

    /**
     * user is read from userProfile in onViewCreated and supplies the id sent with every fetch, so
     * getCollectionData needs onViewCreated to have run first.
     */
    private UserProfile user,userProfile;
    private EliminateCollection eliminateCollection=new EliminateCollection();
    private RefreshCollection refreshCollection=new RefreshCollection();
    private RecyclerViewItemDecorationCollection recyclerViewItemDecorationCollection;
    private Collection collection=new Collection();
    /**
     * Reused by getHanderRefresh; each send takes a fresh instance from Message.obtain, so an
     * earlier queued message is not changed.
     */
    private Message message;
    /**
     * Created on the main thread, so panel changes queued with getHanderRefresh run there after
     * the current callback returns.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Case 0 follows data being shown and reveals the list panel; case 4 is the offline
            // start-up path and tries the cache first. Other codes are ignored.
            switch (msg.what){
                case 0://判断返回消息处理事件
                    finishRefreshing();
                    frameLayout_Netwrok_view_show.setVisibility(View.GONE);
                    linearLayout_MyCollectionFragment_Net_View_show.setVisibility(View.VISIBLE);
                    relativeLayout_MyCollectionFragment_Network_interrupt_view_show.setVisibility(View.GONE);
                    break;
                case 4://判断返回消息处理事件
                    finishRefreshing();
                    // If the cache holds data, setCollectionData queues message 0, which is
                    // handled after this case hides everything, so the list panel ends up visible.
                    // With a null cache all three panels stay hidden.
                    setCollectionData(CacheManager.getInstance().getCachedData(CacheManager.Type.COLLECTIONLIST));
                    linearLayout_MyCollectionFragment_Net_View_show.setVisibility(View.GONE);
                    relativeLayout_MyCollectionFragment_Network_interrupt_view_show.setVisibility(View.GONE);
                    frameLayout_Netwrok_view_show.setVisibility(View.GONE);
                    break;
            }
        }
    };
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment and attached to the RecyclerView in onViewCreated.
        recyclerViewItemDecorationCollection=new RecyclerViewItemDecorationCollection(getActivity(),LinearLayoutManager.VERTICAL);
        InitRefreshCollection();//收藏广播
        list=new ArrayList<>();
        mContext=new SoftReference<>(getActivity());
        userProfile=new UserProfile();
        createLoadingDialog=new CreateLoadingDialog(getActivity());}
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.information_fragment,container,false);
    }

    @Override
    public void onStart() {
        super.onStart();}
    @Override
    public void onResume() {
        super.onResume();}
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the @ViewInject fields; every later step in this method uses those views, so this
        // call must come first.
        ViewUtils.inject(this, view);
        InitViews();//初始化控件事件
        RequestFailureData();//请求接口失败之后继续调用请求时间处理
        pullDownRefresh();
        finishRefreshing();
        user=userProfile.currentUser();//获取当前用户
        recyclerView_MyCollectionFragment_view_show.addItemDecoration(recyclerViewItemDecorationCollection);
        recyclerView_MyCollectionFragment_view_show.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Start-up state is "loading": the list is hidden and the loading panel is visible until a
        // handler message or a failed fetch changes it.
        linearLayout_MyCollectionFragment_Net_View_show.setVisibility(View.GONE);
        relativeLayout_MyCollectionFragment_Network_interrupt_view_show.setVisibility(View.VISIBLE);
        // With a network, the fetch runs after the 100 ms delay in FailedAttempt and the search
        // listener is installed. Without one, message 4 falls back to cached data and the search
        // box gets no listener.
        if(NetworkHelper.checkNetState(getActivity())){//判断是否有网络

            FailedAttempt();
            EventSeare();//搜索事件处理
        }else{
            getHanderRefresh(4);}
    }

    public void pullDownRefresh(){
        // The three colours cycle in the pull-to-refresh spinner; a refresh reuses the same fetch
        // as start-up.
        swipeRefreshLayout_CollectionFragment_Layout_view_show.setColorSchemeResources(R.color.fragment_header, R.color.pager_tab_strip_color, R.color.blue_light);
        swipeRefreshLayout_CollectionFragment_Layout_view_show.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh without a network shows a toast and stops the spinner.
                if(NetworkHelper.checkNetState(getActivity())){
                    getCollectionData();//收藏数据
                }else{
                    finishRefreshing();
                    MyToast.isShow(getContext(),R.string.netwrokerror);}
            }
        });
    }
    //结束刷新状态
    public void finishRefreshing() {
        // The null check allows calls before view injection, or after the view is gone.
        if (swipeRefreshLayout_CollectionFragment_Layout_view_show != null) {
            swipeRefreshLayout_CollectionFragment_Layout_view_show.setRefreshing(false);}
    }
    /**
     * Returns a new list of the items whose username, urlTitle or urlContext contains title as a
     * case-sensitive substring. For example "ab" matches a username "xaby". The else-if chain adds
     * an item at most once even when several fields match, and an empty input gives an empty
     * result.
     */
    public List<Collection> getCollectionList(String title,List<Collection> list){
        List<Collection> listall=new ArrayList<>();
        if(list!=null&!list.isEmpty()){
            int len=list.size();
            for (int i=0;i<len;i++){
                if(list.get(i).username.indexOf(title)>-1){
                    listall.add(list.get(i));
                }else if(list.get(i).urlTitle.indexOf(title)>-1){
                    listall.add(list.get(i));
                }else if(list.get(i).urlContext.indexOf(title)>-1){
                    listall.add(list.get(i));}
            }
            return listall;
        }else{
            return listall;}
    }
    /**
     * 延时请求收藏数据
     */
    public void FailedAttempt() {
        // Handler() binds to the calling thread's looper, which is the main thread for both
        // callers here. The 100 ms delay runs the request after the current UI pass.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                frameLayout_Netwrok_view_show.setVisibility(View.GONE);
                getCollectionData();
            }
        }, 100);
    }

    /**
     * 请求接口之后，给失败的界面添加一个点击事件，重新调用请求数据
     */
    public void RequestFailureData() {

        // The retry shows the loading views again before the delayed fetch, so a tap gives
        // feedback at once.
        frameLayout_Netwrok_view_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeLayout_MyCollectionFragment_Network_interrupt_view_show.setVisibility(View.VISIBLE);
                progressBar_MyCollectionFragment_Loading_show.setVisibility(View.VISIBLE);
                textView_MyCollectionFragment_Loading_view_show.setVisibility(View.VISIBLE);
                FailedAttempt();//再次请求数据
            }
        });
    }
    /*注册广播接受者*/
    public void InitRefreshCollection(){
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(IntentAction.REFRESH_COLLECTION);//更改收藏列表事件标记
        intentFilter.addAction(IntentAction.FOCUS_SELECTED);//用户点击隐藏响应事件标记
        intentFilter.addAction(IntentAction.CANCEL_SELECTED);/*用户点击全选*/
        // Registered with the activity, not the fragment, and unregistered in onDestroy. The two
        // calls must stay paired, or the receiver outlives the fragment or is removed twice.
        getActivity().registerReceiver(refreshCollection,intentFilter);
    }
    /**
     * 请求网络数据
     */
    public void getCollectionData() {
        String url= InterfaceAddress.returnUrl(InterfaceAddress.Api.COLLECTION_API);
        POSTParams params=new POSTParams();
        // The request carries only the current user's id.
        params.put(Parameter.USERID,user.userId);
        NetworkDataHeleper.getInstance().open(url,params, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RequestState.REQUEST_SUCCESS:
                        JSONObject json = (JSONObject) msg.obj;
                        // A success with a null body changes nothing, and the panels and spinner
                        // keep their current state.
                        if (json != null) {
                            setCollectionData(json.toString());
                        }
                        break;
                    case RequestState.REQUEST_FAILURE:
                        // On failure the spinner stops, the loading and list panels are hidden and
                        // the tappable failure panel is shown in their place.
                        finishRefreshing();
                        relativeLayout_MyCollectionFragment_Network_interrupt_view_show.setVisibility(View.GONE);
                        linearLayout_MyCollectionFragment_Net_View_show.setVisibility(View.GONE);
                        frameLayout_Netwrok_view_show.setVisibility(View.VISIBLE);
                        imageView_FailedLoad_view_show.setImageResource(R.mipmap.failedload);
                        break;
                }
                super.handleMessage(msg);
            }
        });
    }

    /**
     * 设置网络数据
     *
     * @param response response
     */
    public void setCollectionData(String response) {
        // A null response, such as an empty cache, is ignored, so the list and adapter keep their
        // previous contents.
        if (response != null) {
            list.clear();
            // The raw JSON is cached before parsing, so that the search filter and the offline
            // path can parse it again later.
            CacheManager.getInstance().cacheData(CacheManager.Type.COLLECTIONLIST, response);
            list.addAll(collection.fromJson(response));
            updateListViewShow(list);//更新数据
            // updateListViewShow has just replaced collectionAdapter, so edit mode is turned off
            // on the new adapter and any earlier selection is gone.
            collectionAdapter.setWhether(false);
            getHanderRefresh(0);
        }
    }
    public void getHanderRefresh(int flag){
        // Only flags 0 and 4 send anything; any other value is a no-op.
        switch (flag){
            case 0:
                message=Message.obtain();
                message.what=0;
                handler.sendMessage(message);break;
            case 4:
                message=Message.obtain();
                message.what=4;
                handler.sendMessage(message);break;}
    }
    /*搜索事件*/
    public void EventSeare(){
        editText_CollectionFragment_Input_show.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box reloads the full cached list through setCollectionData. That
                // also re-caches the same string and leaves edit mode.
                if(s.toString().length()==0){
                    setCollectionData(CacheManager.getInstance().getCachedData(CacheManager.Type.COLLECTIONLIST));
                    return;
                }else{
                    // Filtering runs on the whole cached list, so a changed term brings back what
                    // an earlier one hid, and a term with no match shows an empty list.
                    list.clear();
                    list.addAll(collection.fromJson(CacheManager.getInstance().getCachedData(CacheManager.Type.COLLECTIONLIST)));
                    // If the cache parses to nothing, the list is left cleared but the adapter is
                    // not rebuilt, so the screen keeps its last rows.
                    if(!list.isEmpty()){
                        List<Collection> listdata=getCollectionList(s.toString(),list);
                        list.clear();
                        list.addAll(listdata);
                        updateListViewShow(list);
                    }else{
                        return;}
                }
            }
        });
    }
    /**
     * 初始化控件
     */
    public void InitViews() {
        textView_main_submit.setText(getResources().getString(R.string.collection_fragment_title_edit));
        textView_main_head_title.setText(getResources().getText(R.string.Information));
        textView_head_back_view_show.setOnClickListener(onClickListener);
        textView_main_submit.setOnClickListener(onClickListener);
    }
    /**
     * 初始化事件
     */
    public View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back label closes the whole host activity, not just this fragment.
            switch (v.getId()){
                case R.id.textView_head_back_view_show:
                    getActivity().finish();break;
                case R.id.textView_main_submit://编辑状态切换与删除
                    // The button does nothing while the list is empty, so edit mode cannot start
                    // with no items.
                    if(list!=null&!list.isEmpty()){//判断收藏列表是否有数据
                        // Three states. Outside edit mode, a tap enters it and the label becomes
                        // cancel. In edit mode with items selected, a tap deletes them. In edit
                        // mode with nothing selected, a tap leaves edit mode and the label returns
                        // to edit.
                        if(collectionAdapter.getWhether()){
                            if(!collectionAdapter.getSelectList().isEmpty()){//当用户在选择要删除的数据
                                textView_main_submit.setText(getResources().getString(R.string.Delete));
                                collectionAdapter.setWhether(true);
                                DeleteCollectionData(collectionAdapter.getSelectList(),collectionAdapter.getWhether());//删除数据
                            }else{
                                textView_main_submit.setText(getResources().getString(R.string.collection_fragment_title_edit));
                                collectionAdapter.setWhether(false);}
                        }else{
                            textView_main_submit.setText(getResources().getString(R.string.cancel));
                            collectionAdapter.setWhether(true);}
                    }
                    break;}
        }};

    /*删除收藏的数据*/
    public void DeleteCollectionData(List<Collection> deleteList,boolean isDelete){
        // Non-null lists and isDelete true are required. The onClickListener always passes true
        // here, because it calls setWhether(true) just before.
        if(isDelete&(deleteList!=null&list!=null)){
            int selectedLen=deleteList.size();
            // One request is sent per selected item. With three items selected, three requests
            // run, each showing the dialog, and each success triggers its own refetch and toast.
            for(int i=0;i<selectedLen;i++){
                DeleteSingle(false,deleteList.get(i).id);//逐个删除数据
            }
        }
    }
    /*删除数据*/
    public void DeleteSingle(boolean isType, final String id){
        // The network check is repeated for each item, so a connection lost partway through skips
        // only the remaining deletes.
        if(NetworkHelper.checkNetState(getContext())){//判断是否有网络
            createLoadingDialog.show();//显示加载框
            // The handler runs once per request result and must dismiss the dialog it showed,
            // which both known result codes do.
            eliminateCollection.eliminateHelper(isType, id, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what){
                        // On ELIMINTAE_COLLECTION_OK the list is refetched. On ELIMINTAE_COLLECTION_ERROR
                        // only the adapter is redrawn.
                        // Both reset the button to the edit label.
                        case DownloadState.ELIMINTAE_COLLECTION_OK:
                            getCollectionData();
                            MyToast.isShow(getActivity(),R.string.delete_ok);
                            textView_main_submit.setText(getResources().getString(R.string.collection_fragment_title_edit));
                            createLoadingDialog.dismiss();break;
                        case DownloadState.ELIMINTAE_COLLECTION_ERROR:
                            collectionAdapter.notifyDataSetChanged();
                            textView_main_submit.setText(getResources().getString(R.string.collection_fragment_title_edit));
                            createLoadingDialog.dismiss();break;
                    }
                    super.handleMessage(msg);
                }});
        }else{
            // Offline, no request is made; the adapter is told to redraw and a network-error toast
            // is shown.
            collectionAdapter.notifyItemChanged();
            MyToast.isShow(getContext(),R.string.netwrokerror);
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();}
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate; onCreate and onDestroy are each called once
        // for a fragment instance.
        getActivity().unregisterReceiver(refreshCollection);}
    // 更新数据
    public void updateListViewShow(List<Collection> list) {
        TimeCompartor timeCompartor=new TimeCompartor();
        // Sorts the passed list in place with TimeCompartor. When called with the field, this
        // reorders the shared list itself.
        Collections.sort(list,timeCompartor);
        // A new adapter is built on each update instead of notifying the old one. Selection and
        // edit state held by the previous adapter are dropped.
        collectionAdapter=new CollectionAdapter(getActivity(),list);
        recyclerView_MyCollectionFragment_view_show.setAdapter(collectionAdapter);
    }
    //处理收藏相关的广播
    class RefreshCollection extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
                // REFRESH_COLLECTION refetches the list; FOCUS_SELECTED and CANCEL_SELECTED only
                // change the submit button label.
                if(IntentAction.REFRESH_COLLECTION.equals(intent.getAction())){
                    getCollectionData();//用户取消收藏重新获取数据
                }else if(IntentAction.FOCUS_SELECTED.equals(intent.getAction())){
                    textView_main_submit.setText(getResources().getString(R.string.Delete));//广播更新用户点击后，删除按钮显示
                }else if(IntentAction.CANCEL_SELECTED.equals(intent.getAction())){//用户点击全选
                    // The label shows Delete while any item is selected and cancel otherwise,
                    // matching the onClickListener's edit-mode states.
                    if(!collectionAdapter.getSelectList().isEmpty()){
                        textView_main_submit.setText(getResources().getString(R.string.Delete));
                    }else{
                        textView_main_submit.setText(getResources().getString(R.string.cancel));}
                }
        }
    }

}
