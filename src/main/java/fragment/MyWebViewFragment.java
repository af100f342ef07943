/*
 * Shows a link a friend sent in a WebView and offers two actions: saving it to the server's
 * collection with the sender's id, or passing the URL to FriendsShareActivity. The URL sits in the
 * inherited url field and is handed to the inherited load method; saving reads the page title from
 * the inherited webView. getPreviousPage and previousPage let a host walk back through the page's
 * history.
 */
package fragment;

import action.IntentAction;

import activity.FriendsShareActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import bean.UserProfile;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.touchyo.R;

import http.NetworkDataHeleper;

import interfaceaddress.InterfaceAddress;
import interfaceaddress.POSTParams;

import state.RequestState;

import type.MessageType;
import type.Parameter;

import uihelper.UIHelper;

import utils.MyToast;

/**
 * 连接详情: the page of a link a friend sent (url), from that friend (name, headPath, fromId). It
 * can be saved to my saved links with its sender, or shared to friends.
 */
public class MyWebViewFragment extends UserProtocolFragment {
    @ViewInject(R.id.webView_MyWebViewFragment_view_show)
    private WebView webView_MyWebViewFragment_view_show;
    private String name;
    private String headPath;
    private String fromId;

    /**
     * Fills the fields of a new fragment, not of the instance it is called on, and returns that
     * new one.
     */
    public MyWebViewFragment newInstance(String url, String name, String headPath, String fromId) {
        MyWebViewFragment fragment = new MyWebViewFragment();
        fragment.url = url;
        fragment.name = name;
        fragment.headPath = headPath;
        fragment.fromId = fromId;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_web_view, container, false);
        // Injection must come first: it sets the @ViewInject WebView and wires onLinkClick before
        // load uses the view.
        ViewUtils.inject(this, view);
        load(webView_MyWebViewFragment_view_show);
        return view;
    }

    @OnClick(value = {R.id.textView_MyWebViewFragment_Save_view_show, R.id.textView_MyWebViewFragment_Share_view_show},
            parentId = {R.id.textView_MyWebViewFragment_Save_view_show, R.id.textView_MyWebViewFragment_Share_view_show})
    public void onLinkClick(View view) {
        switch (view.getId()) {
            case R.id.textView_MyWebViewFragment_Save_view_show: //收藏
                saveLink();
                break;
            case R.id.textView_MyWebViewFragment_Share_view_show: //分享给好友
                Bundle bundle = new Bundle();
                // Only the URL goes to the share screen; the sender's details stay here.
                bundle.putString(MessageType.URI, url);
                UIHelper.ShowActivity(getActivity(), FriendsShareActivity.class, bundle);
                break;
        }
    }

    /** Saves the link with the friend who sent it (objectid); the saved-links screen reloads on 0X…012. */
    public void saveLink() {
        POSTParams params = new POSTParams();
        params.put(Parameter.USERID, String.valueOf(new UserProfile().currentUser().userId));
        params.put(Parameter.HTTP_URI, url);
        params.put(Parameter.OBJECTID, fromId);
        // Before the page has a title, for example while it is still loading, the URL itself is
        // saved as the title.
        params.put("urlTitle", webView.getTitle() != null ? webView.getTitle() : url);
        params.put("urlContext", url);
        // The Handler is bound to the calling thread's looper, which is the UI thread for a click,
        // so the result callback can show toasts there.
        NetworkDataHeleper.getInstance().open(InterfaceAddress.returnUrl(InterfaceAddress.Api.COLLECTION), params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == RequestState.REQUEST_SUCCESS) {
                    MyToast.isShow(getActivity(), R.string.save_link_ok);
                    getActivity().sendBroadcast(new Intent(IntentAction.REFRESH_COLLECTION));
                } else {
                    // Any result code other than REQUEST_SUCCESS counts as a failure.
                    MyToast.isShow(getActivity(), R.string.save_link_error);
                }
            }
        });
    }

    /** Whether the page has history to go back to. */
    public boolean getPreviousPage() {
        // Returns false, not an exception, while webView is still null.
        return webView != null && webView.canGoBack();
    }

    /**
     * Call only after getPreviousPage returns true.
     */
    public void previousPage() {
        webView.goBack();
    }
}
