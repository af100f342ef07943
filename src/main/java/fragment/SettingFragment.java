/*
 * Builds a settings screen with on/off switches for position and sound, links to cache-cleaning
 * and about screens, and a sign-out confirmation popup. Both switch states live in SoundFlag.
 * Their icons are redrawn from those stored flags by InitSound and InitPosition, both at start-up
 * and after each click. One shared click listener, keyed on view id, handles the screen's controls
 * and the popup's exit/cancel buttons. Toggling position also posts the new value to the server
 * through setPermissions. A successful reply there may redraw the position icon again.
 * onViewCreated builds the popup before attaching listeners, and its popup buttons are the only
 * views found with findViewById rather than injection.
 */
package fragment;

import activity.AboutTouchActivity;
import activity.CleanActivity;
import activity.SettingActivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import bean.UserProfile;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.touchyo.R;

import http.NetworkRequester;

import interfaceaddress.InterfaceAddress;
import interfaceaddress.POSTParams;

import org.json.JSONException;
import org.json.JSONObject;

import type.Parameter;

import uihelper.UIHelper;

import utils.SoundFlag;

public class SettingFragment extends NetworkFragment {

    @ViewInject(R.id.imageView_SettingFragment_Position_view_show)
    private ImageView imageView_SettingFragment_Position_view_show;

    @ViewInject(R.id.imageView_SettingFragment_Sound_view_show)
    private ImageView imageView_SettingFragment_Sound_view_show;

    @ViewInject(R.id.relativeLayout_SettingFragment_Cache_TouchYo_view_show)
    private RelativeLayout relativeLayout_SettingFragment_Cache_TouchYo_view_show;

    @ViewInject(R.id.relativeLayout_SettingFragment_About_TouchYo_view_show)
    private RelativeLayout relativeLayout_SettingFragment_About_TouchYo_view_show;

    @ViewInject(R.id.relativeLayout_SettingFragment_Exit_TouchYo_view_show)
    private RelativeLayout relativeLayout_SettingFragment_Exit_TouchYo_view_show;

    /**
     * These two views live in the popup layout, so InitPopupwindow looks them up by id instead of
     * relying on the fragment injection.
     */
    private LinearLayout linearLayout_SettingsFragment_exit_view_show;
    private LinearLayout linearLayout_SettingsFragment_cancel_view_show;

    private PopupWindow popupWindow;

    /**
     * Used only to obtain the current user whose id setPermissions sends.
     */
    private UserProfile userProfile;

    /**
     * PositionOff and PositionOn are the PARAM values sent by setPermissions.
     */
    private int PositionOff=0;

    private int PositionOn=1;

    /**
     * One requester instance is reused for every permission post this fragment makes.
     */
    private NetworkRequester networkRequester = new NetworkRequester();

    private View views;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userProfile = new UserProfile();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewUtils.inject(this, view);

        // PopupWindow
        InitPopupwindow();
        // 初始化声音
        InitSound();
        // 初始化位置
        InitPosition();
        // 初始化监听
        InitOnclickListener();

    }

    // 初始化声音状态
    @SuppressWarnings("deprecation")
    public void InitSound(){

        // Draws the icon from the stored flag alone; a click changes the flag first and then calls
        // this to redraw.
        if (SoundFlag.getSoundFlag(getActivity())){
            imageView_SettingFragment_Sound_view_show.setImageResource(R.mipmap.switch_on);
        }else{
            imageView_SettingFragment_Sound_view_show.setImageResource(R.mipmap.switch_off);
        }
    }

    // 初始化位置范围状态
    @SuppressWarnings("deprecation")
    public void InitPosition(){
        if (SoundFlag.getPositionFlag(getActivity())){
            imageView_SettingFragment_Position_view_show.setImageResource(R.mipmap.switch_on);
        }else{
            imageView_SettingFragment_Position_view_show.setImageResource(R.mipmap.switch_off);
        }
    }

    // 初始化弹出窗口 PopupWindow
    public void InitPopupwindow(){

       views = LayoutInflater.from(getActivity()).inflate(R.layout.exit_login, null);
       // The popup is created with MATCH_PARENT sizes, but the next two calls replace them, so it
       // ends up sized to its content.
       popupWindow = new PopupWindow(views, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
       popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
       popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
       popupWindow.setAnimationStyle(R.style.AnimBottom);
       // Taps outside the popup dismiss it.
       popupWindow.setOutsideTouchable(true);

        linearLayout_SettingsFragment_exit_view_show = (LinearLayout)views.findViewById(R.id.linearLayout_SettingsFragment_exit_view_show);
        linearLayout_SettingsFragment_cancel_view_show = (LinearLayout)views.findViewById(R.id.linearLayout_SettingsFragment_cancel_view_show);

        // The popup buttons share the fragment's listener, which tells them apart by id.
        linearLayout_SettingsFragment_exit_view_show.setOnClickListener(onClickListener);
        linearLayout_SettingsFragment_cancel_view_show.setOnClickListener(onClickListener);
    }

    // 初始化监听
    public void InitOnclickListener(){

        imageView_SettingFragment_Position_view_show.setOnClickListener(onClickListener);
        imageView_SettingFragment_Sound_view_show.setOnClickListener(onClickListener);
        relativeLayout_SettingFragment_Cache_TouchYo_view_show.setOnClickListener(onClickListener);
        relativeLayout_SettingFragment_About_TouchYo_view_show.setOnClickListener(onClickListener);
        relativeLayout_SettingFragment_Exit_TouchYo_view_show.setOnClickListener(onClickListener);
    }

    /**
     * Single dispatcher for every clickable view on the screen and in the popup; ids not listed
     * fall through and do nothing.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.linearLayout_SettingsFragment_cancel_view_show:
                    popupWindow.dismiss();
                    break;
                case R.id.linearLayout_SettingsFragment_exit_view_show:
                    popupWindow.dismiss();
                    ((SettingActivity) getActivity()).UserSignOut();
                    break;
                case R.id.imageView_SettingFragment_Position_view_show:

                    // The local flag and icon change at once through InitPosition. setPermissions
                    // may redraw the icon later from the server reply. Turning off sends PositionOff
                    // (0) and turning on sends PositionOn (1).
                    if (SoundFlag.getPositionFlag(getActivity())){
                        SoundFlag.setPositionFlag(getActivity(), false);
                        setPermissions(PositionOff);

                    }else{

                        setPermissions(PositionOn);
                        SoundFlag.setPositionFlag(getActivity(), true);
                    }
                    InitPosition();
                    break;
                case R.id.imageView_SettingFragment_Sound_view_show:

                    // The sound switch is purely local: it flips the stored flag and sends no
                    // request.
                    if (SoundFlag.getSoundFlag(getActivity())){
                        SoundFlag.setSoundFlag(getActivity(), false);
                    }else{
                        SoundFlag.setSoundFlag(getActivity(), true);
                    }

                    InitSound();
                    break;
                case R.id.relativeLayout_SettingFragment_Cache_TouchYo_view_show:

                    UIHelper.ShowActivity(getActivity(),CleanActivity.class);

                    break;
                case R.id.relativeLayout_SettingFragment_About_TouchYo_view_show:

                    UIHelper.ShowActivity(getActivity(),AboutTouchActivity.class);
                    break;
                case R.id.relativeLayout_SettingFragment_Exit_TouchYo_view_show:

                    // The exit row toggles the popup; while it is showing, a second tap hides it.
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        popupWindow.showAtLocation(views, Gravity.CENTER, 0, 0);
                    }
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * API ; 权限控制
     */
    private void setPermissions(final int param){

        // Needs a current user; its userId goes out with every request. TYPE is always sent as 0
        // here.
        UserProfile user = userProfile.currentUser();
        String url = InterfaceAddress.returnUrl(InterfaceAddress.Api.USER_PERMISSIONS);
        POSTParams params = new POSTParams();

        params.put(Parameter.USER_ID, user.userId);
        params.put(Parameter.PARAM,param);
        params.put(Parameter.TYPE,0);

        networkRequester.postRequest(url, params , new NetworkRequester.ResponseListener() {

            @Override
            public void onSuccessful(JSONObject json) {

                try {

                    // getBoolean throws JSONException if the key is missing or not a boolean. The
                    // catch then only prints the trace, and the icon keeps the state set by the
                    // click.
                    boolean code = json.getBoolean(Parameter.SETTINGS_DATA);

                    if (code) {
                        // The icon is changed only when the reply's SETTINGS_DATA is true. param 1
                        // shows switch_on and any other value shows switch_off.
                        if (param==1){
                            imageView_SettingFragment_Position_view_show.setImageResource(R.mipmap.switch_on);
                        }else {
                            imageView_SettingFragment_Position_view_show.setImageResource(R.mipmap.switch_off);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request leaves the stored flag and icon as the click set them; the server
            // value is not rolled back locally.
            @Override
            public void onFailed(String msg) {

            }
        });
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
