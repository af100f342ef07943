package fragment;

/**
 * 连接详情: the page of a link a friend sent (url), from that friend (name, headPath, fromId).
 */
public class MyWebViewFragment extends UserProtocolFragment {
    private String name;
    private String headPath;
    private String fromId;

    public MyWebViewFragment newInstance(String url, String name, String headPath, String fromId) {
        MyWebViewFragment fragment = new MyWebViewFragment();
        fragment.url = url;
        fragment.name = name;
        fragment.headPath = headPath;
        fragment.fromId = fromId;
        return fragment;
    }

    /** Whether the page has history to go back to. */
    public boolean getPreviousPage() {
        return webView != null && webView.canGoBack();
    }

    public void previousPage() {
        webView.goBack();
    }
}
