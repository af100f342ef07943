package fragment;

import adapter.CityFriendsAdapter;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import bean.CityFriends;
import bean.UserProfile;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.touchyo.R;

import divisionline.RecyclerViewItemDecoration;

import network.NetworkHelper;

import http.NetworkDataHeleper;

import interfaceaddress.InterfaceAddress;
import interfaceaddress.POSTParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import location.LocationNetworHelper;

import org.json.JSONObject;

import state.RequestState;

import type.Parameter;

import utils.LocationHelper;

/**
 * Lists nearby users from the server and also sends the device's current position.
 */
public class CityFriendsFragment extends NetworkFragment {
    @ViewInject(R.id.recyclerView_CityFriendsFragment_view_show)
    private RecyclerView recyclerView_CityFriendsFragment_view_show;                 //城市朋友列表
    @ViewInject(R.id.frameLayout_Netwrok_view_show)
    private FrameLayout frameLayout_Netwrok_view_show;
    @ViewInject(R.id.imageView_FailedLoad_view_show)
    private ImageView imageView_FailedLoad_view_show;
    @ViewInject(R.id.progressBar_CityFriendsFragment_Loading_view_show)
    private ProgressBar progressBar_CityFriendsFragment_Loading_view_show;            //进度条
    @ViewInject(R.id.textView_CityFriendsFragment_Loading_view_show)
    private TextView textView_CityFriendsFragment_Loading_view_show;                   //正在加载
    private CityFriendsAdapter cityFriendsAdapter;                                    //城市朋友适配器
    private List<CityFriends> list;                                                 //城市好友列表
    private UserProfile userProfile = new UserProfile();                        //用户类
    private RecyclerViewItemDecoration recyclerViewItemDecoration;                    //分割线
    private LocationNetworHelper locationNetworHelper;                                //定位帮助类
    private Location mlocation;                                                       //位置信息
    /**
     * Sent as the search range with every nearby request. No unit is applied here.
     */
    private final int DISTANCE = 999999;                 //查询附近好友的距离


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ArrayList<CityFriends>();
        recyclerViewItemDecoration = new RecyclerViewItemDecoration(getActivity(), LinearLayoutManager
                .VERTICAL);
        locationNetworHelper = new LocationNetworHelper(getActivity());
        new LocationHelper().init(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        FailedAttempt();
        recyclerView_CityFriendsFragment_view_show.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView_CityFriendsFragment_view_show.addItemDecoration(recyclerViewItemDecoration);
        if (NetworkHelper.checkNetState(getActivity())) {
            progressBar_CityFriendsFragment_Loading_view_show.setVisibility(View.VISIBLE);
            textView_CityFriendsFragment_Loading_view_show.setVisibility(View.VISIBLE);
            getNetWordNormal();
        } else {
            frameLayout_Netwrok_view_show.setVisibility(View.VISIBLE);
            progressBar_CityFriendsFragment_Loading_view_show.setVisibility(View.GONE);
            textView_CityFriendsFragment_Loading_view_show.setVisibility(View.GONE);
        }
    }

    public void FailedAttempt() {
        frameLayout_Netwrok_view_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNetWordNormal();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cityfriends_fragment, container, false);
    }

    public void getNetWordNormal() {
        new Handler().postDelayed(new Runnable() {
            // Runs 100 ms after posting. It resets the view to the loading state and hides the
            // retry frame before fetching.
            @Override
            public void run() {
                progressBar_CityFriendsFragment_Loading_view_show.setVisibility(View.VISIBLE);
                textView_CityFriendsFragment_Loading_view_show.setVisibility(View.VISIBLE);
                // The failure image is set here as well as in the REQUEST_FAILURE branch, so the retry frame
                // is already prepared.
                imageView_FailedLoad_view_show.setImageResource(R.mipmap.failedload);
                frameLayout_Netwrok_view_show.setVisibility(View.GONE);
                getCityFriends();
            }
        }, 100);
    }

    /**
     * 获取城市朋友列表
     */
    public void getCityFriends() {
        UserProfile user = userProfile.currentUser();
        // Without a current user, nothing is requested and the view stays in its loading state.
        if (user != null) {

            // The device location, when there is one, is the nearby query's position; each axis
            // reading exactly 0, or no reading at all, falls back to the profile's value.
            mlocation = locationNetworHelper.getLocation();
            double latitude = mlocation == null || mlocation.getLatitude() == 0 ? user.profile.latitude
                    : mlocation.getLatitude();
            double longitude = mlocation == null || mlocation.getLongitude() == 0 ? user.profile.longitude
                    : mlocation.getLongitude();

            String url = InterfaceAddress
                    .returnUrl(InterfaceAddress.Api.FRIENDS_NEARBY);
            POSTParams params = (POSTParams) new POSTParams().put(
                    Parameter.USER_ID, user.userId)
                    .put(Parameter.LATITUDE, latitude)
                    .put(Parameter.LONGITUDE, longitude)
                    .put(Parameter.DISTANCE, DISTANCE);
            NetworkDataHeleper.getInstance().open(url, params,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                // REQUEST_SUCCESS carries a JSONObject in msg.obj whose EVT_OBJ field holds
                                // the user array. A new adapter is built on every successful load.
                                case RequestState.REQUEST_SUCCESS:
                                    JSONObject json = (JSONObject) msg.obj;
                                    CityFriends[] users = new Gson().fromJson(
                                            json.optString(Parameter.EVT_OBJ),
                                            CityFriends[].class);
                                    list.clear();
                                    // A reply without the user array shows no one.
                                    if (users != null) {
                                        list.addAll(Arrays.asList(users));
                                    }
                                    cityFriendsAdapter = new CityFriendsAdapter(
                                            getActivity(), list, userProfile);
                                    recyclerView_CityFriendsFragment_view_show.setAdapter(cityFriendsAdapter);
                                    cityFriendsAdapter.notifyDataSetChanged();
                                    progressBar_CityFriendsFragment_Loading_view_show.setVisibility(View.GONE);
                                    textView_CityFriendsFragment_Loading_view_show.setVisibility(View.GONE);
                                    frameLayout_Netwrok_view_show.setVisibility(View.GONE);
                                    break;
                                // REQUEST_FAILURE stops the loading indicator and shows the retry frame.
                                case RequestState.REQUEST_FAILURE:
                                    progressBar_CityFriendsFragment_Loading_view_show.setVisibility(View.GONE);
                                    textView_CityFriendsFragment_Loading_view_show.setVisibility(View.GONE);
                                    frameLayout_Netwrok_view_show.setVisibility(View.VISIBLE);
                                    imageView_FailedLoad_view_show.setImageResource(R.mipmap.failedload);
                                    break;

                                default:
                                    break;
                            }
                            super.handleMessage(msg);
                        }
                    });
            // The position update is sent whether or not the nearby request succeeds, and the two
            // calls are not ordered. Each axis reading exactly 0 is replaced by the profile's
            // value. For example, a device reading of (0, 121.5) with a profile of (31.2, 121.4)
            // sends (31.2, 121.5).
            if (mlocation != null) {
                updataUserCoordinate(String.valueOf(user.userId), latitude, longitude);
            }

        }
    }

    /**
     * 刷新用户地图地理位置
     */
    public void updataUserCoordinate(String userId, double latitude, double longitude) {
        // Coordinates are sent as decimal strings. The response is ignored.
        String url = InterfaceAddress
                .returnUrl(InterfaceAddress.Api.UPDATA_USER_POSITION);
        POSTParams params = new POSTParams();
        params.put(Parameter.USER_ID, userId);
        params.put(Parameter.LATITUDE, String.valueOf(latitude));
        params.put(Parameter.LONGITUDE, String.valueOf(longitude));
        NetworkDataHeleper.getInstance().open(url, params,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
