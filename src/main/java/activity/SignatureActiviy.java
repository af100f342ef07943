/*
 * Lets the user edit the personal signature and save it. onCreate puts the current text from the
 * Parameter.TITLE extra into the edit box. On submit the keyboard is toggled, the trimmed text is
 * checked for emptiness, and onClickSummaryEditor posts it with the user id to the USER_SUMMARY
 * address. A successful reply starts Preservation, which re-fetches the profile. Only the
 * re-fetch's success branch caches the new USERINFO, broadcasts MODIF_USER_INFO and finishes the
 * screen. The loading dialog spans both requests.
 */
package activity;

import action.IntentAction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import bean.UserProfile;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.touchyo.R;
import com.touchyo.SwipeBackActivity;

import dialog.CreateLoadingDialog;

import http.NetworkDataHeleper;
import http.ObtainRequester;

import interfaceaddress.InterfaceAddress;
import interfaceaddress.POSTParams;

import org.json.JSONObject;

import state.DownloadState;
import state.RequestState;

import type.Parameter;

import utils.CacheManager;
import utils.MyToast;

/**
 * desc    修改个性签名
 */
public class SignatureActiviy extends SwipeBackActivity {

    /**
     * Bound by ViewUtils.inject in onCreate, and null before that call.
     */
    @ViewInject(R.id.textView_main_head_title)
    private TextView textView_main_head_title;

    @ViewInject(R.id.textView_head_back_view_show)
    private TextView textView_head_back_view_show;

    @ViewInject(R.id.textView_main_submit)
    private TextView textView_main_submit;

    @ViewInject(R.id.editText_SignatureActiviy_Input_show)
    private EditText editText_SignatureActiviy_Input_show;

    private UserProfile userProfile = new UserProfile();

    /**
     * Used by Preservation for the profile re-fetch that follows a successful update.
     */
    private ObtainRequester requester = new ObtainRequester();


    private CreateLoadingDialog createLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_activiy);
        // Injection runs before InitViews and setUserSignature, both of which use the injected
        // views.
        ViewUtils.inject(this);

        //创建loading 提示框
        createLoadingDialog = new CreateLoadingDialog(this);

        InitViews();

        // The launching intent must carry extras. The signature text arrives under the
        // Parameter.TITLE key, the same key used to post it.
        Bundle bundle = getIntent().getExtras();
        setUserSignature(bundle.getString(Parameter.TITLE));

    }

    public void setUserSignature(String signature) {

        // A null string from the extras shows as an empty box, because TextView.setText treats
        // null as empty text.
        editText_SignatureActiviy_Input_show.setText(signature);
    }

    /**
     * 修改签名
     */
    public void ModifySignature() {

        // Trimming first means whitespace-only input is rejected as empty. For example, "  hello
        // " is posted as "hello".
        String summary = editText_SignatureActiviy_Input_show.getText().toString().trim();

        if (TextUtils.isEmpty(summary)) {
            MyToast.isShow(SignatureActiviy.this, R.string.content_no_null);
        } else {
            onClickSummaryEditor(summary);
        }

    }

    public void onClickSummaryEditor(String summary) {

        // The dialog stays up until a REQUEST_FAILURE result or a Preservation handler dismisses it.
        createLoadingDialog.show();

        UserProfile user = userProfile.currentUser();

        // The body carries the user id and the text under Parameter.TITLE.
        String url = InterfaceAddress.returnUrl(InterfaceAddress.Api.USER_SUMMARY);
        POSTParams params = new POSTParams();
        params.put(Parameter.USER_ID, user.userId);
        params.put(Parameter.TITLE, summary);

        // The no-argument Handler binds to the calling thread's looper. This runs from the click
        // listener, so results arrive on the main thread, where views may be touched.
        NetworkDataHeleper.getInstance().open(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // On REQUEST_SUCCESS with a body, the profile is reloaded. The screen closes only once
                    // that reload reports USER_DATA_SUCCESS.
                    case RequestState.REQUEST_SUCCESS:

                        JSONObject json = (JSONObject) msg.obj;

                        if (json != null) {
                            Preservation();

                        }

                        break;

                    case RequestState.REQUEST_FAILURE:

                        // A failure only closes the dialog, and the edited text stays in the box
                        // for another try.
                        createLoadingDialog.dismiss();

                        break;
                }

                super.handleMessage(msg);
            }

        });

    }

    /**
     * 获取保存的用户信息
     */
    public void Preservation() {

        // The user id is read again from the current profile and sent as a string.
        UserProfile user = userProfile.currentUser();

        requester.Preservation(String.valueOf(user.userId),
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            // On USER_DATA_SUCCESS the change is broadcast, the USERINFO object replaces the
                            // cached profile, the current user is reloaded and the screen closes.
                            // On USER_DATA_ERROR only the dialog closes.
                            case DownloadState.USER_DATA_SUCCESS:

                                JSONObject json = (JSONObject) msg.obj;

                                if (json != null && json.optJSONObject(Parameter.USERINFO) != null) {
                                    InitModify();
                                    JSONObject userJson = json.optJSONObject(Parameter.USERINFO);
                                    CacheManager
                                            .getInstance().cacheData(CacheManager.Type.USER_PROFILE, userJson.toString());
                                    createLoadingDialog.dismiss();
                                    userProfile.restoreCurrentUser();
                                    finish();
                                }

                                break;
                            case DownloadState.USER_DATA_ERROR:
                                createLoadingDialog.dismiss();
                                break;
                        }
                        super.handleMessage(msg);
                    }

                });
    }


    /**
     * The broadcast carries only the MODIF_USER_INFO action and no extras.
     */
    public void InitModify() {

        Intent intent = new Intent();
        intent.setAction(IntentAction.MODIF_USER_INFO);
        sendBroadcast(intent);

    }

    /**
     * 控件初始化
     */
    public void InitViews() {

        textView_main_head_title.setText(getResources().getText(R.string.ChangeSignature));

        textView_main_submit.setText(getResources().getText(R.string.Preservation));

        // Both views share onClickListener, which dispatches on the view id.
        textView_head_back_view_show.setOnClickListener(onClickListener);
        textView_main_submit.setOnClickListener(onClickListener);
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textView_head_back_view_show:
                    finish();
                    break;

                case R.id.textView_main_submit:

                    // The keyboard is handled before validation, so it is toggled even when the
                    // empty-text toast follows.
                    CloseKeyboard();

                    ModifySignature();

                    break;
            }
        }
    };
    /**
     * 关闭键盘
     */
    public void CloseKeyboard() {
        // toggleSoftInput flips the soft keyboard's state rather than hiding it outright. It runs
        // only while the input method reports itself active.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }
}
