package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 用户协议: shows the page at the given URL; links open in the same view.
 */
public class UserProtocolFragment extends NetworkFragment {
    protected String url;
    protected WebView webView;

    public UserProtocolFragment newInstance(String url) {
        UserProtocolFragment fragment = new UserProtocolFragment();
        fragment.url = url;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return load(new WebView(getActivity()));
    }

    /** Shows the page at url in the view, which becomes webView. */
    protected WebView load(WebView view) {
        webView = view;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        return webView;
    }
}
