/*
 * Binds a list of friend-search rows to a RecyclerView, showing each user's avatar, name and a
 * status icon. A tap on a row becomes a follow request, an accept request or an SMS invite,
 * depending on that row's status. Each bound holder is stored as the tag of its clickable layout,
 * so the one shared click listener can recover the row's position at click time. Both network
 * calls post the current user's id and the target's id. On success they rewrite the row's status
 * string and redraw it, so getDrawableIdByStatus picks the matching new icon.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.CheckFriends;
import bean.UserProfile;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.touchyo.R;

import head.RoundImageView;

import http.NetworkDataHeleper;

import interfaceaddress.InterfaceAddress;
import interfaceaddress.POSTParams;

import java.util.List;

import network.NetworkHelper;

import state.RequestState;

import type.Parameter;

import utils.DisplayImageOptions;
import utils.MyToast;

public class FriendsSearchAdapter extends RecyclerView.Adapter<FriendsSearchAdapter.FriendsSearchHodler> {
    private Context context;
    /**
     * Used only to reach currentUser, which restores the signed-in user from the cache the first
     * time it is asked on this instance.
     */
    private UserProfile userProfile;
    private List<CheckFriends> list;

    public FriendsSearchAdapter(Context context, List<CheckFriends> list) {
        this.context = context;
        // The caller's list reference is kept, so the caller and this adapter read and change the
        // same row objects.
        this.list = list;
        userProfile = new UserProfile();

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public FriendsSearchHodler onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_friends_search, viewGroup, false);
        FriendsSearchHodler hodler = new FriendsSearchHodler(view);
        return hodler;
    }

    @Override
    public void onBindViewHolder(FriendsSearchHodler friendsSearchHodler, int i) {
        CheckFriends checkFriends = list.get(i);
        friendsSearchHodler.checkFriends = checkFriends;
        CheckFriends.Status status = checkFriends.getStatus();
        // The holder rides on the layout's tag so onClickListener can call getAdapterPosition when
        // the tap happens, instead of relying on the index i bound here.
        friendsSearchHodler.relativeLayout_FriendsSearchAdapter_view_show.setTag(friendsSearchHodler);
        friendsSearchHodler.imageView_item_FriendsSearchAdapter_AddAll_view_show.setImageResource(getDrawableIdByStatus(status));//按好友状态设置图标
        friendsSearchHodler.textView_item_FriendsSearchAdapter_Title_view_show.setText(checkFriends.username);
        friendsSearchHodler.relativeLayout_FriendsSearchAdapter_view_show.setOnClickListener(onClickListener);


        // The avatar URL is the touchyo.server system property, or the default host when the
        // property is unset, followed by the row's picid.
        ImageLoader.getInstance().displayImage(System.getProperty("touchyo.server", "http://api.sample.example") + checkFriends.picid, friendsSearchHodler.imageView_item_FriendsSearchAdapter_head_view_show, DisplayImageOptions.getImageLoader(R.mipmap.login_pouxiang, R.mipmap.login_pouxiang));
    }

    class FriendsSearchHodler extends RecyclerView.ViewHolder {
        @ViewInject(R.id.relativeLayout_FriendsSearchAdapter_view_show)
        public RelativeLayout relativeLayout_FriendsSearchAdapter_view_show;//全部布局点击事件
        @ViewInject(R.id.imageView_item_FriendsSearchAdapter_head_view_show)
        public RoundImageView imageView_item_FriendsSearchAdapter_head_view_show;//头像
        @ViewInject(R.id.textView_item_FriendsSearchAdapter_Title_view_show)
        public TextView textView_item_FriendsSearchAdapter_Title_view_show;//姓名
        @ViewInject(R.id.imageView_item_FriendsSearchAdapter_AddAll_view_show)
        public ImageView imageView_item_FriendsSearchAdapter_AddAll_view_show;//图标

        public CheckFriends checkFriends;//JavaBean

        public FriendsSearchHodler(View view) {
            super(view);
            ViewUtils.inject(this, view);
        }
    }

    private int getDrawableIdByStatus(CheckFriends.Status status) {
        // Starts from the unregistered icon, so NOT_ADDABLE, which has no case below, keeps that
        // icon.
        int drawableId = R.mipmap.friend_state_unreg;
        switch (status) {
            case TO_ADD:
                drawableId = R.mipmap.friend_state_to_add;
                break;
            case ADDED:
                drawableId = R.mipmap.icon_added;
                break;
            case ADDING:
                drawableId = R.mipmap.friend_state_adding;
                break;
            case ADDABLE:
                drawableId = R.mipmap.friend_state_addable;
                break;
        }
        return drawableId;
    }

    /**
     * Follows the user at position i. On reply REQUEST_SUCCESS the row's status becomes "4", which
     * getStatus maps to ADDING and the adding icon.
     */
    private void getfollowUser(final int i) {//添加用户
        UserProfile user = userProfile.currentUser();
        String url = InterfaceAddress.returnUrl(InterfaceAddress.Api.FRIENDS_FOLLOW);
        POSTParams params = new POSTParams();
        // FROM_USERID is the signed-in user and TO_USERID is row i's userid, so the request
        // follows the tapped user.
        params.put(Parameter.FROM_USERID, user.userId);
        String fromId = list.get(i).userid;//被添加用户ID
        params.put(Parameter.TO_USERID, fromId);
        // The Handler is created on the UI thread during the click, so handleMessage also runs
        // there and may update the adapter directly.
        NetworkDataHeleper.getInstance().open(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only REQUEST_SUCCESS is handled; any other reply leaves the row unchanged and shows
                // nothing.
                switch (msg.what) {
                    case RequestState.REQUEST_SUCCESS:
                        MyToast.isShow(context, R.string.add_friends_ok);
                        list.get(i).status = "4";//4已关注状态
                        notifyItemChanged(i);
                        notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        });
    }

    /**
     * Accepts a friend request. On REQUEST_SUCCESS the captured object is set to "3", which maps to ADDED and
     * the added icon, and row i is redrawn.
     */
    private void acceptUser(final CheckFriends checkFriends, final int i) {//添加好友
        UserProfile user = userProfile.currentUser();
        String url = InterfaceAddress.returnUrl(InterfaceAddress.Api.FRIENDS_EACH);
        POSTParams params = new POSTParams();
        // Unlike getfollowUser, the reply handler writes to the captured row object rather than
        // looking it up by index.
        params.put(Parameter.FROM_USERID, user.userId);//自己的ID
        params.put(Parameter.TO_USERID, checkFriends.userid);//对方用户的ID
        NetworkDataHeleper.getInstance().open(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only REQUEST_SUCCESS is handled; any other reply leaves the row unchanged and
                // shows no message.
                switch (msg.what) {
                    case RequestState.REQUEST_SUCCESS:
                        checkFriends.status = "3";
                        notifyItemChanged(i);
                        notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        });
    }

    private void inviteUser(CheckFriends checkFriends) {//邀请朋友
        // The row's username is used as the SMS recipient, and the message body is prefilled from
        // the invite_friend string resource.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + checkFriends.username));
        sendIntent.putExtra("sms_body", context.getString(R.string.invite_friend));
        context.startActivity(sendIntent);
    }

    /**
     * One listener instance is attached to every row by onBindViewHolder.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Only clicks from the row layout are handled. ADDED and ADDING have no case, so
            // tapping those rows does nothing.
            switch (v.getId()) {
                case R.id.relativeLayout_FriendsSearchAdapter_view_show:
                    FriendsSearchHodler hodler = (FriendsSearchHodler) v.getTag();
                    // Connectivity is checked before any action, so when offline even the SMS
                    // invite is skipped and a network-error toast appears instead.
                    if (NetworkHelper.checkNetState(context)) {
                        CheckFriends checkFriends = list.get(hodler.getAdapterPosition());
                        final int i = hodler.getAdapterPosition();
                        CheckFriends.Status status = checkFriends.getStatus();
                        switch (status) {
                            case ADDABLE:
                                getfollowUser(hodler.getAdapterPosition());//添加用户
                                break;
                            case NOT_ADDABLE://邀请好友
                                inviteUser(checkFriends);
                                break;
                            case TO_ADD://添加好友
                                acceptUser(checkFriends, i);
                                break;
                        }
                    } else {
                        MyToast.isShow(context, R.string.Network_error_pic);
                    }
                    break;
            }
        }
    };

}
