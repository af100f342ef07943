/*
 * Lets the user choose male or female and saves the choice to the server. onCreate reads the
 * opening gender from the intent extras into both GENDER and USER_GENDER and shows the matching
 * check mark. Tapping a row only changes USER_GENDER and the mark. The submit tap posts
 * USER_GENDER through onModifiedSex. A successful reply starts Preservation, which re-fetches the
 * profile, broadcasts MODIF_USER_INFO, caches the USERINFO object and finishes the screen. One
 * loading dialog is shown at submit and is dismissed by whichever handler ends the flow.
 */
package activity;

import action.IntentAction;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

/**
 * desc    修改性别
 */
public class ModifiedSexActivity extends SwipeBackActivity {

    /**
     * These gender codes are the Parameter.GENDER value posted to the server and the cases in
     * InitUserGender. For example, tapping the male row stores 1 in USER_GENDER, and submit then
     * posts 1.
     */
    private static final int female = 0;
    private static final int male = 1;

    @ViewInject(R.id.textView_main_head_title)
    private TextView textView_main_head_title;

    @ViewInject(R.id.textView_head_back_view_show)
    private TextView textView_head_back_view_show;

    @ViewInject(R.id.textView_main_submit)
    private TextView textView_main_submit;

    /**
     * The two rows are the tap targets. The two image views act as check marks, and InitUserGender
     * shows one of them and hides the other.
     */
    @ViewInject(R.id.relativeLayout_ModifiedSexActivity_lable_male_view_show)
    private RelativeLayout relativeLayout_ModifiedSexActivity_lable_male_view_show;

    @ViewInject(R.id.relativeLayout_ModifiedSexActivity_lable_female_view_show)
    private RelativeLayout relativeLayout_ModifiedSexActivity_lable_female_view_show;

    @ViewInject(R.id.imageView_ModifiedSexActivity_lable_male_view_show)
    private ImageView imageView_ModifiedSexActivity_lable_male_view_show;

    @ViewInject(R.id.imageView_ModifiedSexActivity_lable_female_view_show)
    private ImageView imageView_ModifiedSexActivity_lable_female_view_show;


    private UserProfile userProfile = new UserProfile();

    /**
     * The gender the screen opened with. The REQUEST_FAILURE path restores it so the check mark falls back to
     * it.
     */
    private int GENDER;

    /**
     * The choice made on this screen and sent on submit. It starts at the opening gender.
     */
    private int USER_GENDER;

    private ObtainRequester requester = new ObtainRequester();


    /**
     * Built in onCreate and shared by onModifiedSex and Preservation, so one dialog spans both
     * requests.
     */
    private CreateLoadingDialog createLoadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modified_sex);

        // Injection has to come before InitViews and InitUserGender, which call methods on the
        // injected views and would throw a NullPointerException on null fields.
        ViewUtils.inject(this);

        //创建loading 提示框
        createLoadingDialog = new CreateLoadingDialog(this);

        // The launching intent must carry extras. Bundle.getInt returns 0 when Parameter.GENDER is
        // absent, and this screen treats 0 as female.
        Bundle bundle = getIntent().getExtras();
        USER_GENDER = GENDER = bundle.getInt(Parameter.GENDER);

        InitViews();

        InitUserGender(GENDER);

    }

    /**
     * 修改性别
     */
    public void onModifiedSex(final int gender) {

        // The dialog stays up across both requests. Only the REQUEST_FAILURE path here or a Preservation
        // handler dismisses it.
        createLoadingDialog.show();

        UserProfile user = userProfile.currentUser();

        String url = InterfaceAddress.returnUrl(InterfaceAddress.Api.USER_GENDER);
        POSTParams params = new POSTParams();
        params.put(Parameter.USER_ID, user.userId); //userId
        params.put(Parameter.GENDER, gender);

        // The no-argument Handler binds to the calling thread's looper. onModifiedSex runs from a
        // click listener, so handleMessage runs on the main thread and may touch the views and the
        // dialog.
        NetworkDataHeleper.getInstance().open(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // On REQUEST_SUCCESS with a body, the profile is reloaded and the new choice is shown.
                    // The dialog stays until Preservation finishes.
                    case RequestState.REQUEST_SUCCESS:

                        JSONObject json = (JSONObject) msg.obj;

                        if (json != null) {
                            Preservation();
                            // The new choice is marked at once, while the Preservation request is
                            // still in flight.
                            InitUserGender(gender);

                        }

                        break;

                    // On REQUEST_FAILURE the check mark is reset to the opening gender, undoing the tap on
                    // screen.
                    case RequestState.REQUEST_FAILURE:

                        createLoadingDialog.dismiss();

                        // Only the check mark is reset, and USER_GENDER keeps the tapped value.
                        // For example, with opening gender 0, tapping male and then failing shows
                        // the female mark, yet the next submit posts 1.
                        InitUserGender(GENDER);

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

        // Re-fetches the profile. On USER_DATA_SUCCESS it broadcasts the change, caches the USERINFO object,
        // reloads the current user and closes the screen. On USER_DATA_ERROR only the dialog closes and the
        // screen stays open.
        UserProfile user = userProfile.currentUser();

        requester.Preservation(String.valueOf(user.userId),
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case DownloadState.USER_DATA_SUCCESS:

                                JSONObject json = (JSONObject) msg.obj;

                                // optJSONObject returns null when USERINFO is missing or is not an
                                // object, so the cache is written only with a real USERINFO
                                // object.
                                if (json != null && json.optJSONObject(Parameter.USERINFO) != null) {
                                    // The broadcast goes out before the cache is written and
                                    // before restoreCurrentUser is called.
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
     * Sends a broadcast that carries only the MODIF_USER_INFO action and no extras.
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

        textView_main_head_title.setText(getResources().getText(R.string.modified_sex));

        textView_main_submit.setText(getResources().getText(R.string.Preservation));

        // All four clickable views share onClickListener, which dispatches on the view id.
        textView_head_back_view_show.setOnClickListener(onClickListener);
        textView_main_submit.setOnClickListener(onClickListener);

        relativeLayout_ModifiedSexActivity_lable_male_view_show.setOnClickListener(onClickListener);

        relativeLayout_ModifiedSexActivity_lable_female_view_show.setOnClickListener(onClickListener);

    }

    /**
     * 初始化性别
     *
     * @param gender
     */
    public void InitUserGender(int gender) {

        // A value other than 0 or 1 matches no case and leaves both check marks as they were.
        switch (gender) {
            case male:

                imageView_ModifiedSexActivity_lable_female_view_show.setVisibility(View.GONE);
                imageView_ModifiedSexActivity_lable_male_view_show.setVisibility(View.VISIBLE);

                break;

            case female:

                imageView_ModifiedSexActivity_lable_male_view_show.setVisibility(View.GONE);
                imageView_ModifiedSexActivity_lable_female_view_show.setVisibility(View.VISIBLE);

                break;
        }

    }

    /**
     * Assigned when the activity object is constructed, so it is already set when onCreate calls
     * InitViews.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textView_head_back_view_show:
                    finish();
                    break;

                case R.id.textView_main_submit:
                    // Sends the last tapped choice, else the opening gender.
                    onModifiedSex(USER_GENDER);
                    break;

                case R.id.relativeLayout_ModifiedSexActivity_lable_male_view_show:

                    // A tap only records the choice and moves the check mark. Nothing is sent
                    // until the submit view is tapped.
                    USER_GENDER = male;
                    InitUserGender(male);

                    break;

                case R.id.relativeLayout_ModifiedSexActivity_lable_female_view_show:

                    USER_GENDER = female;
                    InitUserGender(female);

                    break;
            }
        }
    };

}
