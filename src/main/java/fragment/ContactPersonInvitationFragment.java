/*
 * Loads the current user's contacts from the server once the view exists and shows them in a
 * recycler list. onViewCreated injects the views, shows the loading indicator when a connection is
 * reported, and posts the user id. The Handler reply then takes one of two paths. On success it
 * caches the raw JSON and passes it through setFriendsListdData, which parses and sorts it and
 * hands the list to setFriends. On failure it swaps the content for a failed-load image. The list
 * field is the one object both the parse step and the adapter work on.
 */
package fragment;

import adapter.AddFriendsAdapter;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.AddFriends;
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
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import state.RequestState;

import type.Parameter;

import utils.CacheManager;
import utils.PinyinComparator;

/**
 * Lists the current user's contacts, fetched from the server and sorted with PinyinComparator, in
 * an AddFriendsAdapter. The loading indicator is shown only when NetworkHelper.checkNetState reports
 * a connection.
 */
public class ContactPersonInvitationFragment extends NetworkFragment {
    @ViewInject(R.id.recyclerView_constant_invitation_fragment)
    private RecyclerView recyclerView_constant_invitation_fragment;

    @ViewInject(R.id.progressBar_ContactPersonInvitation_Loading_view_show)
    private ProgressBar progressBar_ContactPersonInvitation_Loading_view_show;

    @ViewInject(R.id.textView_ContactPersonInvitation_Loading_view_show)
    private TextView textView_ContactPersonInvitation_Loading_view_show;

    private RecyclerViewItemDecoration recyclerViewItemDecoration;

    private AddFriendsAdapter addFriendsAdapter;

    private List<AddFriends> list;

    /**
     * Used only to reach currentUser(), whose userId is the one value sent in the request.
     */
    private UserProfile userProfile = new UserProfile();

    @ViewInject(R.id.frameLayout_Netwrok_view_show)
    private FrameLayout frameLayout_Netwrok_view_show;

    @ViewInject(R.id.imageView_FailedLoad_view_show)
    private ImageView imageView_FailedLoad_view_show;

    @ViewInject(R.id.relativaLayout_ContactPersonInvitation_Fragment)
    private RelativeLayout relativaLayout_ContactPersonInvitation_Fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, so setFriendsListdData can clear and refill this same
        // list object, which setFriends then gives to the adapter.
        list = new ArrayList<>();
        // Needs the activity, which is attached by onCreate; this one divider is added to the
        // recycler in onViewCreated.
        recyclerViewItemDecoration = new RecyclerViewItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contactpersoninvitation_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the @ViewInject fields from the inflated view; every later line that touches one
        // of those views depends on this running first.
        ViewUtils.inject(this, view);
        recyclerView_constant_invitation_fragment.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView_constant_invitation_fragment.addItemDecoration(recyclerViewItemDecoration);
        // Without a reported connection these views keep the visibility the layout declares, and
        // the request below is still sent.
        if (NetworkHelper.checkNetState(getActivity())) {
            frameLayout_Netwrok_view_show.setVisibility(View.GONE);
            progressBar_ContactPersonInvitation_Loading_view_show.setVisibility(View.VISIBLE);
            textView_ContactPersonInvitation_Loading_view_show.setVisibility(View.VISIBLE);
        }
        UserProfile user = userProfile.currentUser();
        String url = InterfaceAddress.returnUrl(InterfaceAddress.Api.Contact_Person_Invitation);
        POSTParams params = (POSTParams) new POSTParams().put(Parameter.USER_ID, user.userId);
        // The Handler is bound to this thread's looper, the main thread in onViewCreated, so
        // handleMessage can change views directly.
        NetworkDataHeleper.getInstance().open(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // REQUEST_SUCCESS：请求成功，REQUEST_FAILURE：加载失败
                switch (msg.what) {
                    // On success msg.obj is cast to a JSONObject; its text is cached under
                    // CONTACTS before the list is built, so the cache holds the same string that
                    // setFriendsListdData parses.
                    case RequestState.REQUEST_SUCCESS:
                        progressBar_ContactPersonInvitation_Loading_view_show.setVisibility(View.GONE);
                        textView_ContactPersonInvitation_Loading_view_show.setVisibility(View.GONE);
                        JSONObject json = (JSONObject) msg.obj;
                        CacheManager.getInstance().cacheData(CacheManager.Type.CONTACTS, json.toString());
                        setFriendsListdData(json.toString());
                        break;
                    // Failure hides the whole content layout and shows the network frame with the
                    // failed-load image in its place.
                    case RequestState.REQUEST_FAILURE:
                        relativaLayout_ContactPersonInvitation_Fragment.setVisibility(View.GONE);
                        frameLayout_Netwrok_view_show.setVisibility(View.VISIBLE);
                        imageView_FailedLoad_view_show.setImageResource(R.mipmap.failedload);
                        progressBar_ContactPersonInvitation_Loading_view_show.setVisibility(View.GONE);
                        textView_ContactPersonInvitation_Loading_view_show.setVisibility(View.GONE);
                        break;
                }
                // A message with any other what value changes no view.
                super.handleMessage(msg);
            }
        });
    }

    /**
     * Expects the full response text; the contact array is read from its EVT_OBJ member, not from
     * the top level.
     */
    public void setFriendsListdData(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // If JSONObject or Gson throws here, the catch below is reached before list.clear(),
            // so earlier contacts stay and setFriends is not called.
            AddFriends[] contacts = new Gson().fromJson(json.optString(Parameter.EVT_OBJ), AddFriends[].class);
            list.clear();
            list.addAll(Arrays.asList(contacts));
            // Sorting happens in place on the shared list, so the adapter built next sees the
            // contacts in PinyinComparator order.
            Collections.sort(list, new PinyinComparator());
            setFriends(list);
        } catch (Exception ex) {
        }
    }

    /**
     * Builds a fresh adapter on each call instead of updating an existing one. It also makes the
     * content layout visible again, undoing the hide done by the failure branch.
     */
    public void setFriends(List<AddFriends> list) {
        recyclerView_constant_invitation_fragment.setVisibility(View.VISIBLE);
        // The adapter receives the list object itself, plus the mail_list string resource as its
        // third argument.
        addFriendsAdapter = new AddFriendsAdapter(getActivity(), list, getResources().getString(R.string.mail_list));
        recyclerView_constant_invitation_fragment.setAdapter(addFriendsAdapter);
        relativaLayout_ContactPersonInvitation_Fragment.setVisibility(View.VISIBLE);
        frameLayout_Netwrok_view_show.setVisibility(View.GONE);
        progressBar_ContactPersonInvitation_Loading_view_show.setVisibility(View.GONE);
        textView_ContactPersonInvitation_Loading_view_show.setVisibility(View.GONE);
    }
}
