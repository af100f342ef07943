/*
 * Runs an exact friend search by phone number and lists the matches. newInstance stores the code
 * and phone on the instance, onCreate builds the loading dialog, and onViewCreated injects the
 * RecyclerView and starts the request. The response handler parses the JSON into the shared list
 * and binds a new adapter to show it.
 */
package fragment;

import adapter.FriendsSearchAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bean.CheckFriends;
import bean.UserProfile;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.touchyo.R;

import dialog.CreateLoadingDialog;

import divisionline.RecyclerViewItemDecoration;

import http.SubmitRequester;

import interfaceaddress.InterfaceAddress;

import java.util.ArrayList;
import java.util.List;

import state.DownloadState;

import type.Parameter;

import utils.MyToast;

/**
 * 好友查询界面
 */
public class FriendsSearchFragment extends NetworkFragment{
    private static final String TAG="FriendsSearchFragment";
    @ViewInject(R.id.recyclerView_FriendsSearchFragment_FriendsList_view_show)
    private RecyclerView recyclerView_FriendsSearchFragment_FriendsList_view_show;

    private CreateLoadingDialog createLoadingDialog;
    private SubmitRequester submitRequester=new SubmitRequester();
    /**
     * Shared by every response: it is cleared and refilled on each COMPLETE_HTTP, then passed to a
     * fresh adapter.
     */
    private List<CheckFriends> list=new ArrayList<>();
    private RecyclerViewItemDecoration recyclerViewItemDecoration;
    private UserProfile userProfile =new UserProfile();
    /**
     * Set only by newInstance, directly on the instance rather than through fragment arguments,
     * and read when the request is built in onViewCreated.
     */
    private String code;
    private String phone;

    /**
     * Factory that copies both values onto the new fragment. Call it instead of the constructor so
     * the search has a phone number and code to send.
     */
    public static FriendsSearchFragment newInstance(String code,String phone)
    {
        FriendsSearchFragment friendsSearchFragment=new FriendsSearchFragment();
        friendsSearchFragment.code=code;
        friendsSearchFragment.phone=phone;
        return friendsSearchFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onViewCreated, since CheckFriends calls show() on it straight away.
        createLoadingDialog=new CreateLoadingDialog(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friends_search,container,false);
    }

    @Override
    public void onViewCreated(View view, @android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this,view);
        // Starts the search as soon as the views are injected. The layout manager and divider are
        // attached in the next steps.
        CheckFriends(phone);
        recyclerViewItemDecoration=new RecyclerViewItemDecoration(getActivity(),LinearLayoutManager.VERTICAL);
        recyclerView_FriendsSearchFragment_FriendsList_view_show.addItemDecoration(
                recyclerViewItemDecoration);
        recyclerView_FriendsSearchFragment_FriendsList_view_show.setLayoutManager(
                new LinearLayoutManager(getActivity()));
    }
    public void CheckFriends(String phone) {

        final CheckFriends checkFriends =new CheckFriends();
        // Only the user's userId is used, to build the ZONE value.
        UserProfile user = userProfile.currentUser();
        createLoadingDialog.show();
        String url = InterfaceAddress.returnUrl(InterfaceAddress.Api.ACCURATE_SEARCH);
        RequestParams params = new RequestParams();
        params.addBodyParameter(Parameter.MOBILE, phone);
        // ZONE joins the stored code and the userId. For example, code "86" and userId 42 give
        // "86_42".
        params.addBodyParameter(Parameter.ZONE, getParameter(String.valueOf(user.userId)));
        // The no-argument Handler binds to the looper of the thread that creates it, here the UI
        // thread. So handleMessage runs on the main thread and may update the dialog and views.
        submitRequester.submitNetworkResponse(params, url, new Handler() {

            @Override
            public void handleMessage(Message msg) {

                // START_HTTP comes before the request, COMPLETE_HTTP carries the JSON string in obj, and COMPLETE_ERRE
                // signals a failed call.
                switch (msg.what) {
                    case DownloadState.START_HTTP:
                        createLoadingDialog.show(); //网络请求之前显示加载对话框,
                        break;
                    case DownloadState.COMPLETE_HTTP:
                        String json = (String) msg.obj;
                        Log.e(TAG, String.valueOf(json)); // Log refuses a null message
                        createLoadingDialog.dismiss();
                        // Clearing first stops a repeated response from stacking onto earlier
                        // results. A null body leaves the list empty, so an empty adapter is
                        // bound.
                        list.clear();
                        if (json != null)
                            list.addAll(checkFriends.fromJson(json));
                        setFriendsList(list);
                        break;

                    case DownloadState.COMPLETE_ERRE:                                            //返回异常
                        createLoadingDialog.dismiss();
                        // On failure the list and the current adapter are left unchanged; only a
                        // toast is shown.
                        MyToast.isShow(getActivity(), R.string.fetch_friends_failed);
                        break;
                }
                super.handleMessage(msg);
            }
        });

    }
    /**
     * Builds the value as code, an underscore, then the userId. With a null code this yields
     * "null_42".
     */
    public String getParameter(String userId) {
        return code + "_" + userId;
    }
    /**
     * Binds a new adapter on every call instead of notifying an existing one. A null list keeps
     * whatever adapter is already set.
     */
    public void setFriendsList(List<CheckFriends> list)
    {
        if (list!=null)
        {
            FriendsSearchAdapter friendsSearchAdapter=new FriendsSearchAdapter(getActivity(),list);
            recyclerView_FriendsSearchFragment_FriendsList_view_show.setAdapter(friendsSearchAdapter);
        }
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
