package fragment;

import activity.CountryCodeActivity;
import activity.FriendsSearch;

import adapter.AddFriendsAdapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.AddFriends;
import bean.CheckFriends;
import bean.UserProfile;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.touchyo.R;

import dialog.CreateLoadingDialog;

import divisionline.RecyclerViewItemDecoration;

import http.NetworkDataHeleper;
import http.SubmitRequester;

import interfaceaddress.InterfaceAddress;
import interfaceaddress.POSTParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import state.DownloadState;
import state.RequestState;

import type.MessageType;
import type.Parameter;

import uihelper.UIHelper;

import utils.CacheManager;
import utils.ContactsUtils;
import utils.MyToast;
import utils.PinyinComparator;

/**
 * Lists friends built from the uploaded phone contacts and lets the user search for a phone number
 * under the chosen country code. The last fetched list is cached for offline use.
 */
public class AddFriendsFragment extends NetworkFragment {
    @ViewInject(R.id.relativaLayout_AddFriendsFragment_Netwrok_view_show)
    private RelativeLayout relativaLayout_AddFriendsFragment_Netwrok_view_show;
    @ViewInject(R.id.textView_FriendsSearchFragment_view_show)
    private TextView textView_FriendsSearchFragment_view_show;
    @ViewInject(R.id.textView_FriendsSearchFragment_countray_view_show)
    private TextView textView_FriendsSearchFragment_countray_view_show;
    @ViewInject(R.id.editText_FriendsSearchFragment_Input_show)
    private EditText editText_FriendsSearchFragment_Input_show;
    @ViewInject(R.id.textView_Dividingline_view_show)
    private TextView textView_Dividingline_view_show;
    @ViewInject(R.id.frameLayout_Netwrok_view_show)
    private FrameLayout frameLayout_Netwrok_view_show;
    @ViewInject(R.id.imageView_FailedLoad_view_show)
    private ImageView imageView_FailedLoad_view_show;
    @ViewInject(R.id.progressBar_AddFriendsFragment_Loading_view_show)
    private ProgressBar progressBar_AddFriendsFragment_Loading_view_show;               //进度条
    @ViewInject(R.id.textView_AddFriendsFragment_Loading_view_show)
    private TextView textView_AddFriendsFragment_Loading_view_show;                      //正在加载
    @ViewInject(R.id.recyclerView_AddFriendsFragment_FriendsList_view_show)
    private RecyclerView recyclerView_AddFriendsFragment_FriendsList_view_show;           //好友列表
    private AddFriendsAdapter addFriendsAdapter;                                           //好友列表的适配器
    private RecyclerViewItemDecoration recyclerViewItemDecoration;                         //分割线
    private List<AddFriends> list;                                                         //好友列表
    /**
     * Holds the same items as list, in the same order, but without the two leading null rows.
     * ContactFilter searches this list.
     */
    private List<AddFriends> listadd;                                                      //存放原数据的List
    private UserProfile myuserProfile;                                                     //用户类
    private String code;                                                                   //区号
    private String[] friendsList;   //请求数据列表
    private CreateLoadingDialog createLoadingDialog;                                       //自定义加载对话框
    private List<CheckFriends> list_check = new ArrayList<CheckFriends>();                 //被选中的item
    private ContactFilter contactFilter = new ContactFilter();                             //过滤器
    private UserProfile userProfile = new UserProfile();                        //用户类
    private SubmitRequester submitRequester = new SubmitRequester();                       //网络请求类

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ArrayList<AddFriends>();
        listadd = new ArrayList<AddFriends>();
        myuserProfile = new UserProfile();
        recyclerViewItemDecoration = new RecyclerViewItemDecoration(getActivity(), LinearLayoutManager
                .VERTICAL);
        createLoadingDialog = new CreateLoadingDialog(getActivity());
    }

    public static AddFriendsFragment newInstance(String code) {
        AddFriendsFragment addFriendsFragment = new AddFriendsFragment();
        // code is shown with a leading plus sign and is passed on to FriendsSearch.
        addFriendsFragment.code = code;
        return addFriendsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        return inflater.inflate(R.layout.addfriends_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        FailedAttempt();
        textView_FriendsSearchFragment_countray_view_show.setText(String.format("%s%s", getResources()
                .getString(R.string.plus), code));
        textView_FriendsSearchFragment_countray_view_show.setOnClickListener(onClickListener);            //区号
        textView_FriendsSearchFragment_view_show.setOnClickListener(onClickListener);                     //点击后到搜索好友界面
        recyclerView_AddFriendsFragment_FriendsList_view_show.setLayoutManager(new LinearLayoutManager
                (getActivity()));
        recyclerView_AddFriendsFragment_FriendsList_view_show.addItemDecoration(recyclerViewItemDecoration);
        editText_FriendsSearchFragment_Input_show.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The search row and its divider show only while the input is non-empty.
                if (s.toString().length() != 0) {
                    textView_Dividingline_view_show.setVisibility(View.VISIBLE);
                    textView_FriendsSearchFragment_view_show.setVisibility(View.VISIBLE);
                } else {
                    textView_Dividingline_view_show.setVisibility(View.GONE);
                    textView_FriendsSearchFragment_view_show.setVisibility(View.GONE);
                }
            }
        });
        // When online, the contact upload and the list fetch start together, and neither waits for
        // the other.
        if (network.NetworkHelper.checkNetState(getActivity())) {
            frameLayout_Netwrok_view_show.setVisibility(View.GONE);
            progressBar_AddFriendsFragment_Loading_view_show.setVisibility(View.VISIBLE);
            textView_AddFriendsFragment_Loading_view_show.setVisibility(View.VISIBLE);
            checkContacts();
            getNetWordNormal();
        } else {
            // Offline, this falls back to the last cached fetch response. It is stored as the raw
            // JSON text, so the same parser handles both cases.
            String json = CacheManager.getInstance().getCachedData(CacheManager.Type.CONTACTS);
            if (!json.isEmpty()) {
                setFriendsListdData(json);
            } else {
                relativaLayout_AddFriendsFragment_Netwrok_view_show.setVisibility(View.GONE);
                progressBar_AddFriendsFragment_Loading_view_show.setVisibility(View.GONE);
                textView_AddFriendsFragment_Loading_view_show.setVisibility(View.GONE);
                frameLayout_Netwrok_view_show.setVisibility(View.VISIBLE);
            }
        }
    }

    public void FailedAttempt() {
        // Tapping the failure view shows the loading state again and repeats only the list fetch,
        // not the contact upload.
        frameLayout_Netwrok_view_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativaLayout_AddFriendsFragment_Netwrok_view_show.setVisibility(View.VISIBLE);
                progressBar_AddFriendsFragment_Loading_view_show.setVisibility(View.VISIBLE);
                textView_AddFriendsFragment_Loading_view_show.setVisibility(View.VISIBLE);
                getNetWordNormal();
            }
        });
    }

    public void getNetWordNormal() {
        // The Handler is bound to the calling thread, so the fetch starts about 100 ms later on
        // that same thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getAddFriendsData();
            }
        }, 100);
    }

    /**
     * 上传手机通讯录名称和号码
     */
    private void checkContacts() {
        ContactsUtils.getMobileContacts(new ContactsUtils.Listener() {
            @Override
            public void contacts(JSONObject contactList) {
                uploadContacts(contactList);
            }
        });
    }

    private void uploadContacts(final JSONObject contactList) {
        // The JSON array is built on a background thread. The continuation then runs on the UI
        // thread, where the upload is sent.
        Task.callInBackground(new Callable<JSONArray>() {

            @Override
            public JSONArray call() throws Exception {
                JSONArray array = new JSONArray();
                for (Iterator<String> itr = contactList.keys(); itr
                        .hasNext(); ) {
                    // Contact keys are sent as PHONE and their values as PHONE_USER.
                    String key = itr.next();
                    String name = contactList.optString(key);
                    array.put(new JSONObject().put(Parameter.PHONE_USER,
                            name).put(Parameter.PHONE, key));
                }
                return array;
            }
        }).continueWith(new Continuation<JSONArray, Object>() {
            @Override
            public Void then(Task<JSONArray> task) throws Exception {
                UserProfile user = myuserProfile.currentUser();
                JSONArray contacts = task.getResult();
                String url = InterfaceAddress
                        .returnUrl(InterfaceAddress.Api.UPLOAD_CONTACTS);
                POSTParams params = (POSTParams) new POSTParams()
                        .put(Parameter.USER_ID, user.userId).put(
                                Parameter.CONTACTS_JSON, contacts.toString());
                // The upload response is ignored, so a failed upload leaves the screen unchanged.
                NetworkDataHeleper.getInstance().open(url, params,
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                            }
                        });
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 获取添加好友列表
     */
    public void getAddFriendsData() {
        UserProfile user = myuserProfile.currentUser();
        String url = InterfaceAddress
                .returnUrl(InterfaceAddress.Api.FETCH_CONTACTS);
        POSTParams params = (POSTParams) new POSTParams().put(
                Parameter.USER_ID, user.userId);
        NetworkDataHeleper.getInstance().open(url, params,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            // REQUEST_SUCCESS carries a JSONObject in msg.obj. Its text is cached before
                            // parsing, so the offline path reads exactly what this path parsed.
                            case RequestState.REQUEST_SUCCESS:
                                JSONObject json = (JSONObject) msg.obj;
                                CacheManager.getInstance().cacheData(CacheManager.Type.CONTACTS, json.toString());
                                setFriendsListdData(json.toString());
                                break;
                            // REQUEST_FAILURE hides the list area and shows the tap-to-retry view.
                            case RequestState.REQUEST_FAILURE:
                                relativaLayout_AddFriendsFragment_Netwrok_view_show.setVisibility(View.GONE);
                                frameLayout_Netwrok_view_show.setVisibility(View.VISIBLE);
                                imageView_FailedLoad_view_show.setImageResource(R.mipmap.failedload);
                                progressBar_AddFriendsFragment_Loading_view_show.setVisibility(View.GONE);
                                textView_AddFriendsFragment_Loading_view_show.setVisibility(View.GONE);
                                break;

                            default:
                                break;
                        }
                        super.handleMessage(msg);
                    }
                });
    }

    public void setFriendsListdData(String data) {
        try {
            JSONObject json = new JSONObject(data);
            AddFriends[] contacts = new Gson().fromJson(
                    json.optString(Parameter.EVT_OBJ),
                    AddFriends[].class);
            // The lists are cleared only after Gson has parsed the data. If parsing throws, the
            // previous contents stay.
            list.clear();
            listadd.clear();
            list.addAll(Arrays.asList(contacts));
            listadd.addAll(list);
            Collections.sort(list, new PinyinComparator());
            // Both lists are sorted the same way, so index i refers to the same item in each. The
            // moves below depend on that.
            Collections.sort(listadd, new PinyinComparator());

                //把等待验证的排列顺序改为最前
                    int len = list.size();
                    // Moving item i to the front shifts only earlier items, so every item is
                    // visited exactly once. Example: [A(NOT_ADDABLE), B, C] becomes [B, A, C] at
                    // i=1 and then [C, B, A] at i=2. Addable items end up first in reverse sorted
                    // order, and NOT_ADDABLE items keep their order after them.
                    for (int i = 0; i < len; i++) {
                        AddFriends.Status c = list.get(i).getStatus();
                        if (c != AddFriends.Status.NOT_ADDABLE) {
                            list.add(0, list.remove(i));
                            // The same move is applied to listadd to keep the two lists parallel.
                            listadd.add(0, listadd.remove(i));
                        }
                    }
            // Positions 0 and 1 are null rows placed ahead of the data. Any code walking list must
            // expect these two nulls.
            list.add(0, null);
            list.add(1, null);
            setFriends(list);
        } catch (Exception e) {
            // An unreadable reply ends the loading and offers the tap-to-retry view.
            frameLayout_Netwrok_view_show.setVisibility(View.VISIBLE);
            progressBar_AddFriendsFragment_Loading_view_show.setVisibility(View.GONE);
            textView_AddFriendsFragment_Loading_view_show.setVisibility(View.GONE);
        }
    }


    public void setFriends(List<AddFriends> list) {
        recyclerView_AddFriendsFragment_FriendsList_view_show.setVisibility(View.VISIBLE);
        // A new adapter is built on every load, using the list field passed in by the callers.
        addFriendsAdapter = new AddFriendsAdapter(getActivity(),
                list, getResources().getString(R.string.cancel));
        recyclerView_AddFriendsFragment_FriendsList_view_show.setAdapter(addFriendsAdapter);
        relativaLayout_AddFriendsFragment_Netwrok_view_show.setVisibility(View.VISIBLE);
        frameLayout_Netwrok_view_show.setVisibility(View.GONE);
        progressBar_AddFriendsFragment_Loading_view_show.setVisibility(View.GONE);
        textView_AddFriendsFragment_Loading_view_show.setVisibility(View.GONE);
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textView_FriendsSearchFragment_view_show:
                    String phone = editText_FriendsSearchFragment_Input_show.getText()
                            .toString().trim();
                    // Only leading and trailing whitespace is trimmed. Inner spaces cause the
                    // check below to fail.
                    if (TextUtils.isEmpty(phone)) {
                        MyToast.isShow(getActivity(), R.string.phonerCantbEmpty);
                        break;
                    }
                    if (checkPhone(phone)) {
                        Bundle bundle2 = new Bundle();
                        bundle2.putString(MessageType.COUNTRAT_CODE, code);
                        bundle2.putString(MessageType.MessageType_Phone_Num, phone);
                        UIHelper.ShowActivity(getActivity(),
                                FriendsSearch.class, bundle2);
                        CloseKeyboard();
                    } else {
                        MyToast.isShow(getActivity(), R.string.phonenumberisnotcorrect);
                    }
                    break;
                case R.id.textView_FriendsSearchFragment_countray_view_show:
                    Bundle bundle = new Bundle();
                    // The host activity is finished right after CountryCodeActivity opens, so this
                    // screen is not returned to.
                    bundle.putInt(MessageType.COUNTRAT_TYPE, DownloadState.ACCURATE);
                    UIHelper.ShowActivity(getActivity(),
                            CountryCodeActivity.class, bundle);
                    getActivity().finish();
                    break;
            }
        }
    };

    public boolean checkPhone(String phone) {
        // Exactly 11 ASCII digits. "13800138000" passes, but "+8613800138000" and "1380013800"
        // fail.
        String regexp = "^[0-9]{11}$";
        Pattern pattern = Pattern.compile(regexp);
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    public void CloseKeyboard() {
        // 得到InputMethodManager的实例
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive only decides whether to make the call. toggleSoftInput flips whatever state the
        // keyboard is in.
        if (imm.isActive()) {
            // 如果开启
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private class ContactFilter extends Filter {
        /**
         * Android's Filter runs this off the UI thread and then delivers publishResults on the UI
         * thread.
         */
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Matching is a case-insensitive substring test against each item's toString().
            String filter = constraint.toString().toLowerCase();
            if (!TextUtils.isEmpty(filter)) {
                ArrayList<AddFriends> filteredItems = new ArrayList<AddFriends>();
                for (AddFriends i : listadd) {
                    if (i != null) {
                        if (i.toString().toLowerCase().contains(filter)) {
                            filteredItems.add(i);
                        }
                    }
                }
                results.count = filteredItems.size();
                results.values = filteredItems;
            } else {
                synchronized (this) {
                    results.count = listadd.size();
                    // An empty constraint returns listadd itself, with no copy, so publishResults
                    // reads it directly.
                    results.values = listadd;
                }
            }
            return results;
        }

        protected void publishResults(CharSequence c,
                                      FilterResults results) {
            // list is replaced in place. It is the list that setFriends handed to the adapter.
            list.clear();
            list.addAll((ArrayList<AddFriends>) results.values);

            addFriendsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
