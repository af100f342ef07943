package fragment;

import interfaceaddress.InterfaceAddress;

/**
 * The pages of the about screen, by line: 0 about, 1 user agreement, 2 score, 3 help.
 */
public class SettingWebViewFragment extends UserProtocolFragment {
    private static final String[] PAGES = {InterfaceAddress.HOST, InterfaceAddress.USER,
            InterfaceAddress.SCORE, InterfaceAddress.HELP};

    public static SettingWebViewFragment newInstance(int line) {
        SettingWebViewFragment fragment = new SettingWebViewFragment();
        fragment.url = PAGES[line];
        return fragment;
    }
}
