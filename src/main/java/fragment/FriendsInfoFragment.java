/*
 * Shows a friend's profile, passed in through newInstance, and lets the user remove that friend.
 * onCreate reads the profile from the arguments, and onViewCreated fills the views and builds a
 * confirmation popup. Tapping the avatar opens the full picture, back finishes the host, and the
 * delete text opens or closes the popup. Confirming there sends a cancel request. On success the
 * fragment sends a fixed-action broadcast, closes the loading dialog and finishes the host
 * activity. On failure it shows a toast.
 */
package fragment;

import action.IntentAction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import bean.FromProfile;
import bean.UserProfile;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.touchyo.PhotoViewActivity;
import com.touchyo.R;

import dialog.CreateLoadingDialog;

import head.RoundImageView;

import http.NetworkDataHeleper;

import interfaceaddress.InterfaceAddress;
import interfaceaddress.POSTParams;

import state.RequestState;

import type.MessageType;
import type.Parameter;

import uihelper.UIHelper;

import utils.DisplayImageOptions;
import utils.MyToast;
import utils.SystemUtils;

public class FriendsInfoFragment extends NetworkFragment {

    private final static String TAG = "FriendsInfoFragment";

    @ViewInject(R.id.textView_back_view_show)
    private TextView textView_back_view_show;

    @ViewInject(R.id.textView_title_view_show)
    private TextView textView_title_view_show;

    @ViewInject(R.id.imageView_FriendsInfoFragment_IndividualHead_view_show)
    private RoundImageView imageView_FriendsInfoFragment_IndividualHead_view_show;

    @ViewInject(R.id.imageView_UserRegisteredFragment_userBackground_view_show)
    private ImageView imageView_UserRegisteredFragment_userBackground_view_show;

    @ViewInject(R.id.textView_FriendsInfoFragment_from_Nickname_view_show)
    private TextView textView_FriendsInfoFragment_from_Nickname_view_show;

    @ViewInject(R.id.textView_FriendsInfoFragment_from_Gender_view_show)
    private TextView textView_FriendsInfoFragment_from_Gender_view_show;

    @ViewInject(R.id.textView_FriendsInfoFragment_from_phone_view_show)
    private TextView textView_FriendsInfoFragment_from_phone_view_show;

    @ViewInject(R.id.textView_FriendsInfoFragment_from_Personalitysignature_view_show)
    private TextView textView_FriendsInfoFragment_from_Personalitysignature_view_show;

    @ViewInject(R.id.textView_FriendsInfoFragment_deleteFriends_view_show)
    private TextView textView_FriendsInfoFragment_deleteFriends_view_show;

    @ViewInject(R.id.linearLayout_FriendsInfoFragment_cancel_view_show)
    private LinearLayout linearLayout_FriendsInfoFragment_cancel_view_show;

    @ViewInject(R.id.linearLayout_FriendsInfoFragment_exit_view_show)
    private LinearLayout linearLayout_FriendsInfoFragment_exit_view_show;

    /**
     * Read in onCreate from the arguments newInstance sets, and used in onViewCreated and in the
     * click handlers.
     */
    private FromProfile from;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Built in InitPopupwindow during onViewCreated; the delete click handler expects it to exist.
     */
    private PopupWindow popupWindow;
    /**
     * Holds the popup's content view, not the fragment's root, and serves as the anchor for
     * showAtLocation; the view parameter of onViewCreated shadows it.
     */
    private View view;

    /**
     * Used only to reach currentUser() for the sender id of the cancel request.
     */
    private UserProfile userProfile;

    private ImageLoader imageLoader;

    /**
     * Created with the activity in onCreate and shown while the cancel request is pending.
     */
    private CreateLoadingDialog createLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments that newInstance sets; the cast expects a FromProfile stored
        // under FROM_TYPE.
        from = (FromProfile) getArguments().getSerializable(MessageType.FROM_TYPE);
        userProfile = new UserProfile();
        createLoadingDialog = new CreateLoadingDialog(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friends_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection must come before updateProfileView, which writes to the injected views.
        ViewUtils.inject(this, view);
        updateProfileView(from);
        // InitPopupwindow runs a second injection against the popup layout, which supplies the
        // exit and cancel rows.
        InitPopupwindow();
    }

    public static FriendsInfoFragment newInstance(FromProfile from) {
        FriendsInfoFragment friendsInfoFragment = new FriendsInfoFragment();
        // Kept in the arguments, so a fragment the system restores still has its profile.
        Bundle arguments = new Bundle();
        arguments.putSerializable(MessageType.FROM_TYPE, from);
        friendsInfoFragment.setArguments(arguments);
        return friendsInfoFragment;
    }

    public void updateProfileView(FromProfile from) {
        textView_title_view_show.setText(getResources().getString(R.string.Personalinformation));
        // getInstance is static in Universal Image Loader, so the value of the imageLoader field
        // plays no part in this call.
        imageLoader.getInstance().displayImage(from.getHeadPath(), imageView_FriendsInfoFragment_IndividualHead_view_show, DisplayImageOptions.getImageLoader(R.mipmap.login_pouxiang, R.mipmap.login_pouxiang));
        textView_FriendsInfoFragment_from_Nickname_view_show.setText(from.getUserName());
        // male() picks the label; every profile for which it returns false shows the female label.
        textView_FriendsInfoFragment_from_Gender_view_show.setText(from.male() ? getString(R.string.label_male) : getString(R.string.lable_female));
        textView_FriendsInfoFragment_from_phone_view_show.setText(from.getUserPhone());
        textView_FriendsInfoFragment_from_Personalitysignature_view_show.setText(from.getUserSignature());
        // All three views share onClickListener, which dispatches on the clicked view's id.
        imageView_FriendsInfoFragment_IndividualHead_view_show.setOnClickListener(onClickListener);
        textView_FriendsInfoFragment_deleteFriends_view_show.setOnClickListener(onClickListener);
        textView_back_view_show.setOnClickListener(onClickListener);
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageView_FriendsInfoFragment_IndividualHead_view_show:
                    OnViewAvatar(from.getHeadPath(), from.getUserId());
                    break;
                case R.id.textView_FriendsInfoFragment_deleteFriends_view_show:
                    // The same text both opens and closes the confirmation popup.
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        // Gravity.CENTER with zero offsets centres the popup in the window that
                        // holds the anchor view.
                        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                    }
                    break;
                case R.id.textView_back_view_show:
                    getActivity().finish();
                    break;
            }
        }
    };

    /**
     * 点击查看原图
     */
    public void OnViewAvatar(String url, String name) {
        // The avatar URL goes under PHOTO_PATH and the friend's user id under PHOTO_NAME.
        Bundle bundle = new Bundle();
        bundle.putString(MessageType.PHOTO_PATH, url);
        bundle.putString(MessageType.PHOTO_NAME, name);
        UIHelper.ShowActivity(getActivity(), PhotoViewActivity.class, bundle);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 删除好友
     */
    private void cancelFollow() {
        // The loading dialog is closed in both outcomes: through dismiss() on REQUEST_SUCCESS and directly on
        // REQUEST_FAILURE.
        createLoadingDialog.show();
        UserProfile user = userProfile.currentUser();
        String url = InterfaceAddress.returnUrl(InterfaceAddress.Api.FRIENDS_CANCEL);
        // The request names the current user as FROM_USERID and the friend being shown as
        // TO_USERID.
        POSTParams params = new POSTParams();
        params.put(Parameter.FROM_USERID, user.userId);
        params.put(Parameter.TO_USERID, from.getUserId());
        // Bound to the calling thread's looper, which is the main thread because the call comes
        // from a click.
        NetworkDataHeleper.getInstance().open(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // REQUEST_SUCCESS：请求成功，REQUEST_FAILURE：请求失败
                switch (msg.what) {
                    case RequestState.REQUEST_SUCCESS:
                        // dismiss() below sends the broadcast, closes the dialog and finishes the
                        // host, in that order.
                        dismiss();
                        break;
                    case RequestState.REQUEST_FAILURE:
                        createLoadingDialog.dismiss();
                        // The application context: the user may have left the screen meanwhile.
                        MyToast.isShow(SystemUtils.getAppContext(), R.string.delete_error);
                        break;
                }
                super.handleMessage(msg);
            }
        });
    }

    /**
     * Reached from the success branch of cancelFollow.
     */
    public void dismiss() {
        // The broadcast is sent before the activity check, so it goes out even when the activity
        // is already gone.
        deleteFrineds();
        createLoadingDialog.dismiss();
        // Null once the user has left the screen before the answer.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Sends a broadcast with this fixed action string. Only receivers registered for the identical
     * string are notified. It goes through the application context, so it also goes when the user
     * has left the screen before the answer.
     */
    public void deleteFrineds() {
        Intent intent = new Intent();
        intent.setAction(IntentAction.MESSAGESENDINGSUCCESS);
        SystemUtils.getAppContext().sendBroadcast(intent);
    }

    public void InitPopupwindow() {
        // Inflated without a parent, so the root's layout params from the XML are not applied; the
        // popup sets its own size below.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.delete_friends_list_view, null);
        // A second injection into this fragment, from the popup layout, which supplies the exit
        // and cancel rows that get listeners below.
        ViewUtils.inject(this, view);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The MATCH_PARENT size given to the constructor is replaced by WRAP_CONTENT before the
        // popup is ever shown.
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.setOutsideTouchable(true);
        linearLayout_FriendsInfoFragment_exit_view_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the request starts, so only the loading dialog is
                // visible while it runs.
                popupWindow.dismiss();
                cancelFollow();
            }
        });
        linearLayout_FriendsInfoFragment_cancel_view_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }
}
