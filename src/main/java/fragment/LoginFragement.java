/*
 * Runs the phone-number login screen: the user picks a country zone, types an 11-digit number and
 * asks SMSSDK for a code, then submits a 4-character code. getPhoneNumer validates the number,
 * getVerificationInformation starts a 30-second countdown on the code button, and
 * getVerificationCode starts the login request in OnLogIn. On success the response's type field
 * goes through dismiss and UserStatus to MyHandler. MyHandler opens UserInfoActivity for type 0 or
 * MainActivity for type 1, and UserStatus also opens the IM client for the stored user.
 * countryCode, set by newInstance, is shared by the zone label, the SMS request and the login. The
 * SMS event handler is registered in onCreate and unregistered in onDestroy.
 */
package fragment;

import activity.CountryCodeActivity;
import activity.MainActivity;
import activity.UserInfoActivity;
import activity.UserProtocolActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import bean.UserProfile;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.touchyo.R;

import dialog.CreateLoadingDialog;

import http.NetworkDataHeleper;

import interfaceaddress.InterfaceAddress;
import interfaceaddress.POSTParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import network.NetworkHelper;

import org.json.JSONObject;

import senmessage.AVImClientManager;

import state.DownloadState;
import state.RequestState;

import type.MessageType;
import type.Parameter;

import uihelper.UIHelper;

import utils.CacheManager;
import utils.DeviceInfoUtils;
import utils.MyToast;
import utils.SettingsManager;
import utils.SystemUtils;

public class LoginFragement extends Fragment {
    @ViewInject(R.id.textView_LoginActivity_view_show)
    private TextView textView_LoginActivity_view_show;
    @ViewInject(R.id.editText_LoginActivity_VerificationCode_view_show)
    private EditText editText_LoginActivity_VerificationCode_view_show;
    @ViewInject(R.id.editText_LoginActivity_Phone_input_view_show)
    private EditText editText_LoginActivity_Phone_input_view_show;
    @ViewInject(R.id.scrollView_LoginActivity_view_show)
    private ScrollView scrollView_LoginActivity_view_show;
    @ViewInject(R.id.textView_LoginAcitvity_Obtain_Code_view_show)
    private TextView textView_LoginAcitvity_Obtain_Code_view_show;
    @ViewInject(R.id.textView_LoginAcitvity_LogIn_submit_view_show)
    private TextView textView_LoginAcitvity_LogIn_submit_view_show;
    @ViewInject(R.id.textView_LoginAcitvity_Userprotocol_view_show)
    private TextView textView_LoginAcitvity_Userprotocol_view_show;
    @ViewInject(R.id.checkBox_user_Agreement)
    private CheckBox checkBox_user_Agreement;
    /**
     * Required code length. The code field's watcher enables submit at this length,
     * getVerificationCode rejects any other length, and updateButton compares the text it is given
     * against it.
     */
    private int CAPTCHA_LEN = 4;
    private String phone_numer;
    private String Code;
    /**
     * Start value of mSecondsCountDown, reset on every code request; mDownCounter then ticks it
     * down once per second.
     */
    private static final int COUNT_DOWN_SECONDS = 30;
    /**
     * Matched against the integer type field of a successful login response: 0 leads to
     * UserInfoActivity and 1 to MainActivity, and any other value navigates nowhere.
     */
    private static final int Registered = 0;
    private static final int Signin = 1;
    private int mSecondsCountDown = COUNT_DOWN_SECONDS;
    private boolean isLogin;
    private String countryCode;
    private CreateLoadingDialog createLoadingDialog;
    private Message message;
    /**
     * Created with the fragment, so it posts to the looper of the thread that built the fragment;
     * UserStatus queues the navigation message on it.
     */
    private MyHandler myHandler = new MyHandler();
    private UserProfile userProfile;

    /**
     * countryCode is stored in a plain field rather than in the arguments Bundle, so it is set
     * only on instances built through this method.
     */
    public static LoginFragement newInstance(String code) {
        LoginFragement fragement = new LoginFragement();
        fragement.countryCode = code;
        return fragement;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the handler stays registered for the
        // fragment's whole lifetime, not just while its view exists.
        SMSSDK.registerEventHandler(eventHandler);
        userProfile = new UserProfile();
        createLoadingDialog = new CreateLoadingDialog(getActivity());
        isLogin = userProfile.currentUser() != null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the @ViewInject fields and binds the @OnClick method; setUserTag must run after
        // it, or every view field would still be null.
        ViewUtils.inject(this, view);
        setUserTag();
    }

    public void setUserTag() {
        // With no zone the label keeps its layout text; otherwise it shows the plus string
        // followed by the code.
        if (countryCode != null) {
            textView_LoginActivity_view_show.setText(
                    String.format("%s%s", getResources().getString(R.string.plus), countryCode));
        }

        // Runs on every layout pass, for example when the soft keyboard resizes the window, and
        // scrolls to the bottom so the lower fields and buttons stay in view.
        scrollView_LoginActivity_view_show.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView_LoginActivity_view_show.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        editText_LoginActivity_VerificationCode_view_show.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 11) {
                    editText_LoginActivity_VerificationCode_view_show.setFocusable(true);
                }
            }
        });
        editText_LoginActivity_VerificationCode_view_show.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once exactly CAPTCHA_LEN characters are typed, submit becomes enabled and the
                // keyboard is dismissed; shorter or longer text leaves submit as it was.
                if (s.toString().length() == CAPTCHA_LEN) {
                    editText_LoginActivity_Phone_input_view_show.setFocusable(true);
                    textView_LoginAcitvity_LogIn_submit_view_show.setEnabled(true);
                    //关闭软键盘
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard's state, so this hides it only when it is
                    // showing.
                    if (imm.isActive()) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
    }

    /**
     * xUtils routes clicks on these four views here; each case matches one of the ids.
     */
    @OnClick(value = {R.id.textView_LoginActivity_view_show, R.id.textView_LoginAcitvity_Obtain_Code_view_show, R.id.textView_LoginAcitvity_Userprotocol_view_show, R.id.textView_LoginAcitvity_LogIn_submit_view_show}, parentId = {R.id.textView_LoginActivity_view_show, R.id.textView_LoginAcitvity_Obtain_Code_view_show, R.id.textView_LoginAcitvity_Userprotocol_view_show, R.id.textView_LoginAcitvity_LogIn_submit_view_show})
    public void OnClickView(View view) {
        switch (view.getId()) {
            case R.id.textView_LoginActivity_view_show:
                Bundle bundle = new Bundle();
                // Tells CountryCodeActivity it was opened from login, using DownloadState.LOGIN as
                // the marker.
                bundle.putInt(MessageType.COUNTRAT_TYPE, DownloadState.LOGIN);
                UIHelper.ShowActivity(getActivity(), CountryCodeActivity.class, bundle);
                break;
            case R.id.textView_LoginAcitvity_Obtain_Code_view_show:
                getPhoneNumer();
                break;
            case R.id.textView_LoginAcitvity_LogIn_submit_view_show:
                getVerificationCode();
                break;
            case R.id.textView_LoginAcitvity_Userprotocol_view_show:
                UIHelper.ShowActivity(getActivity(), UserProtocolActivity.class);
                break;

        }
    }


    /**
     * Self-reposting tick on the code button. getVerificationInformation sets the count to 30 and
     * calls run directly, which shows 29 at once; each later tick lowers it by one, and the tick
     * that reaches 0 shows the resend text and enables the button.
     */
    private final Runnable mDownCounter = new Runnable() {
        @Override
        public void run() {
            // The tick after the count reaches 0 stops reposting, so the loop ends about 30
            // seconds after the request.
            if (mSecondsCountDown == 0) {
                textView_LoginAcitvity_Obtain_Code_view_show.removeCallbacks(mDownCounter);
            } else {
                mSecondsCountDown--;
                // Feeds the trimmed phone-field text to updateButton as the value checked against
                // CAPTCHA_LEN.
                String captcha = editText_LoginActivity_Phone_input_view_show.getText().toString().trim();
                updateButton(captcha);
                textView_LoginAcitvity_Obtain_Code_view_show.postDelayed(mDownCounter, 1000);
            }
        }
    };

    /**
     * Label precedence: text of exactly CAPTCHA_LEN characters shows the submit string, otherwise
     * a count of 0 shows resend, and otherwise the wait string with the seconds left. For example,
     * at count 12 with longer text, the button is disabled and shows the wait text for 12.
     */
    private void updateButton(String captcha) {
        boolean enough = captcha.length() == CAPTCHA_LEN;
        textView_LoginAcitvity_Obtain_Code_view_show.setEnabled(enough || mSecondsCountDown == 0);
        textView_LoginAcitvity_Obtain_Code_view_show.setText(
                enough ? getString(R.string.auth_submit) :
                        mSecondsCountDown == 0 ? getString(R.string.auth_resent) :
                                getString(R.string.auth_wait_seconds, mSecondsCountDown));
    }

    public void getPhoneNumer() {
        phone_numer = editText_LoginActivity_Phone_input_view_show.getText().toString().trim();
        // A number failing checkPhone only shows a toast; no SMS is requested and the countdown
        // does not start.
        if (checkPhone(phone_numer)) {
            editText_LoginActivity_VerificationCode_view_show.setFocusable(true);
            getVerificationInformation(phone_numer);
        } else {
            MyToast.isShow(getActivity(), R.string.phonenumberisnotcorrect);
        }
    }

    public void getVerificationCode() {
        Code = editText_LoginActivity_VerificationCode_view_show.getText().toString().trim();
        if (Code != null) {
            // Only exactly 4 characters go on. Failing the network check shows an error toast and
            // skips the loading dialog and request.
            if (Code.length() == CAPTCHA_LEN) {
                if (NetworkHelper.checkNetState(getActivity())) {
                    // Shown before the request; the handler in OnLogIn dismisses it on the failure
                    // path.
                    createLoadingDialog.show();
                    OnLogIn();//网络控制登陆
                } else {
                    MyToast.isShow(getActivity(), getResources().getString(R.string.netwrokerror));
                }
            } else {
                MyToast.isShow(getActivity(), R.string.verificationCode_length);
            }
        }
    }

    public void OnLogIn() {
        // Rereads both fields instead of using phone_numer and Code, so the login sends whatever
        // they hold at submit time.
        String phone = editText_LoginActivity_Phone_input_view_show.getText().toString().trim();
        String code = editText_LoginActivity_VerificationCode_view_show.getText().toString().trim();
        String url = InterfaceAddress.returnUrl(InterfaceAddress.Api.USER_LOGIN);
        POSTParams params = new POSTParams();
        params.put(Parameter.CLIENT_ID, DeviceInfoUtils.getIMEI());
        params.put(Parameter.TERMINAL, 3);
        params.put(Parameter.LOGIN_MOBILE, phone);
        params.put(Parameter.LOGIN_CODE, code);
        params.put(Parameter.ZONE, countryCode);
        // REQUEST_SUCCESS means success and REQUEST_FAILURE means failure. Any other what value only reaches super, and
        // only REQUEST_FAILURE dismisses the loading dialog here.
        NetworkDataHeleper.getInstance().open(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RequestState.REQUEST_SUCCESS:
                        JSONObject json = (JSONObject) msg.obj;
                        // Cached data is cleared before the new profile is stored, so nothing from
                        // an earlier account remains alongside it.
                        CacheManager.getInstance().clear();
                        SettingsManager.getInstance().completeVersion(SystemUtils.getActivity(), true);
                        JSONObject userJson = json.optJSONObject(Parameter.USERINFO);
                        CacheManager.getInstance().cacheData(CacheManager.Type.USER_PROFILE,
                                userJson.toString());//保存用户信息到本地
                        // Reloads the current user from the profile just cached, which UserStatus
                        // then reads for the IM user id.
                        userProfile.restoreCurrentUser();
                        dismiss(json);
                        break;
                    case RequestState.REQUEST_FAILURE:
                        createLoadingDialog.dismiss();
                        MyToast.isShow(getActivity(), R.string.login_failed);
                        break;
                }
                super.handleMessage(msg);
            }
        });
    }

    /**
     * Resets the countdown to COUNT_DOWN_SECONDS before the first tick, so repeated requests each
     * restart at 30.
     */
    public void getVerificationInformation(String phone_numer) {
        editText_LoginActivity_VerificationCode_view_show.setEnabled(true);
        textView_LoginAcitvity_Obtain_Code_view_show.setClickable(true);
        editText_LoginActivity_Phone_input_view_show.clearFocus();
        mSecondsCountDown = COUNT_DOWN_SECONDS;
        mDownCounter.run();
        // Asked for the zone shown, the same one the login sends.
        SMSSDK.getVerificationCode(countryCode, phone_numer);
        // Shown as soon as the request is issued; eventHandler only calls super, so no SMS SDK
        // result changes this message.
        MyToast.isShow(getActivity(), R.string.verificationcodeissent);
    }

    public boolean checkPhone(String phone) {
        // Exactly 11 ASCII digits and nothing else. A 10-digit string fails, as does one with a
        // leading plus or spaces, whatever zone is selected.
        String regexp = "^[0-9]{11}$";
        Pattern pattern = Pattern.compile(regexp);
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    private EventHandler eventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            super.afterEvent(event, result, data);
        }
    };

    /**
     * A null response does nothing. If the type field is absent or not an int, getInt throws, the
     * catch drops it, and the user stays on this screen.
     */
    public void dismiss(JSONObject json) {
        if (null != json) {
            try {
                int type = json.getInt(Parameter.TYPR);
                UserStatus(type);
            } catch (Exception e) {

            }
        }
    }

    public void UserStatus(int type) {
        final UserProfile user = userProfile.currentUser();
        // The navigation is queued rather than done inline, so it runs after this method returns,
        // once the IM open call has been issued.
        message = Message.obtain();
        message.what = DownloadState.LOGIN_USER;
        message.obj = type;
        myHandler.sendMessage(message);
        if(null != user) {
            // Opens the IM session under the user's numeric id as text; the callback ignores both
            // the client and any error.
            AVImClientManager.getInstance().open(String.valueOf(user.userId), new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {

                }
            });
        }
    }


    private class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloadState.LOGIN_USER:
                    // Unboxes the Integer type that UserStatus put in obj.
                    int type = (int)msg.obj;
                    switch (type) {
                        // New or incomplete account: opens the user-info screen marked as coming
                        // from login, then finishes the host activity so back does not return
                        // here.
                        case Registered:
                            Bundle bundle = new Bundle();
                            bundle.putString(MessageType.LOGIN_TYPE, MessageType.LOGIN);
                            UIHelper.ShowActivity(getActivity(), UserInfoActivity.class, bundle);
                            getActivity().finish();
                            super.handleMessage(msg);
                            break;
                        // Existing account: opens the main screen with the message list flag false
                        // and finishes the host activity.
                        case Signin:
                            Bundle bundle2 = new Bundle();
                            bundle2.putBoolean(MessageType.MESSAGE_LIST, false);
                            UIHelper.ShowActivity(getActivity(), MainActivity.class, bundle2);
                            getActivity().finish();
                            super.handleMessage(msg);
                            break;
                        // Other type values only reach the base handler, so no screen changes.
                        default:
                            super.handleMessage(msg);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown reposts itself on this view; it ends with the view.
        textView_LoginAcitvity_Obtain_Code_view_show.removeCallbacks(mDownCounter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the SMS SDK keeps no handler from this
        // fragment.
        SMSSDK.unregisterEventHandler(eventHandler);
    }
}
