/*
 * Lists nearby users from a List<CityFriends>. Each row shows a nickname, an avatar, a rounded
 * distance label and a say-hi button. The button's shared click listener reads the holder from the
 * view tag and sends a text message from the current user to the user stored on that holder. The
 * title line shows the sending state and then the outcome, and a delayed notifyItemChanged rebinds
 * the row so the nickname returns. Each bind stores its CityFriends on the holder, which is how
 * sayHi finds the recipient.
 */
package adapter;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.CityFriends;
import bean.UserProfile;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.touchyo.R;

import head.RoundImageView;

import java.text.DecimalFormat;
import java.util.List;

import location.LocationNetworHelper;

import senmessage.SenMessage;

import state.DownloadState;

import utils.DisplayImageOptions;
import utils.MyToast;

public class CityFriendsAdapter extends RecyclerView.Adapter<CityFriendsAdapter.CityFriendsViewHolder> {
    private Context context;
    private List<CityFriends> list;
    /**
     * One sender shared by every row's say-hi request.
     */
    private SenMessage senMessage = new SenMessage();
    private UserProfile userProfile;
    private LocationNetworHelper locationNetworHelper;
    private Location location;

    public CityFriendsAdapter(Context context, List<CityFriends> list, UserProfile userProfile) {
        this.context = context;
        this.list = list;
        this.userProfile = userProfile;
        this.locationNetworHelper = new LocationNetworHelper(context);
    }

    class CityFriendsViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.imageView_item_CityFriendsFragment_headPic_view_show)
        public RoundImageView imageView_item_CityFriendsFragment_head_view_show;
        @ViewInject(R.id.textView_item_CityFriendsFragment_Title_view_show)
        public TextView textView_item_CityFriendsFragment_Title_view_show;
        @ViewInject(R.id.textView_item_CityFriendsFragment_Distance_view_show)
        public TextView textView_item_CityFriendsFragment_Distance_view_show;
        @ViewInject(R.id.relativeLayout_CityFriendsFragment_sayHi_view_show)
        public RelativeLayout relativeLayout_CityFriendsFragment_sayHi_view_show;
        /**
         * Reassigned on every bind, so it names whichever user this recycled row currently shows.
         */
        public CityFriends cityFriends;

        public CityFriendsViewHolder(View view) {
            super(view);
            ViewUtils.inject(this, view);
        }
    }


    /**
     * Waits one second on the calling thread's looper before rebinding the row. A status text set
     * just before stays visible for that second, and the rebind then restores the nickname.
     */
    public void RefreshingFriendsList(final int position) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(position);
            }
        }, 1000);
    }

    @Override
    public int getItemViewType(int position) {
        // Defers to the base adapter, which gives every row the same view type.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public CityFriendsViewHolder onCreateViewHolder(ViewGroup parent,
                                                    int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_cityfriends, parent, false);
        CityFriendsViewHolder viewHolder = new CityFriendsViewHolder(v);
        // The listener is attached once per holder rather than on every bind. The clicked holder
        // is found later through the tag that onBindViewHolder sets.
        viewHolder.relativeLayout_CityFriendsFragment_sayHi_view_show
                .setOnClickListener(onClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CityFriendsViewHolder holder,
                                 final int position) {
        CityFriends user = list.get(position);
        holder.cityFriends = user;
        // Both tags point at the holder, so a click on either view leads back to the bound
        // CityFriends.
        holder.itemView.setTag(holder);
        holder.relativeLayout_CityFriendsFragment_sayHi_view_show.setTag(holder);
        holder.textView_item_CityFriendsFragment_Title_view_show.setText(user.nickName);
        holder.textView_item_CityFriendsFragment_Distance_view_show
                .setText(getFriendsDistance(user));
        ImageLoader.getInstance().displayImage(user.getAvatarUrl(),
                holder.imageView_item_CityFriendsFragment_head_view_show,
                DisplayImageOptions.getImageLoader(
                        R.mipmap.login_pouxiang, R.mipmap.login_pouxiang));
    }

    /**
     * Sends a text message from the current user to the bound user and puts the sending text in
     * the title. Reply COMPLETE shows the success text and reply ERROR shows an error toast; both restore the
     * row a second later. Other replies leave the sending text in place.
     */
    private void sayHi(final CityFriendsViewHolder holder) {
        // The sender's id, nickname and avatar come from the current user. The recipient is the
        // CityFriends stored on the holder.
        UserProfile user = userProfile.currentUser();
        CityFriends from = holder.cityFriends;
        senMessage.sendMessageText(String.valueOf(user.userId),
                String.valueOf(from.userId), user.nickName,
                user.getAvatarUrl(), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case DownloadState.COMPLETE:
                                holder.textView_item_CityFriendsFragment_Title_view_show
                                        .setText(context.getResources()
                                                .getString(
                                                        R.string.succeed_to_say_hi));
                                // The position is read when the reply arrives, so the delayed
                                // rebind targets wherever the row sits at that moment.
                                RefreshingFriendsList(holder.getAdapterPosition());
                                break;
                            case DownloadState.ERROR:
                                MyToast.isShow(context,R.string.senderror);
                                RefreshingFriendsList(holder.getAdapterPosition());
                                break;
                        }
                        super.handleMessage(msg);
                    }
                });
        // The sending text stays until a COMPLETE or ERROR reply overwrites it, or a rebind
        // restores the nickname.
        holder.textView_item_CityFriendsFragment_Title_view_show.setText(
                context.getResources()
                        .getString(R.string.Issendinghi));
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Dispatches by view id. The listener is only attached to say-hi layouts, and any
            // other id is ignored.
            switch (v.getId()) {
                case R.id.relativeLayout_CityFriendsFragment_sayHi_view_show:
                    CityFriendsViewHolder holder = (CityFriendsViewHolder) v.getTag();
                    sayHi(holder);
                    break;
            }
        }
    };

    /**
     * Rounds the distance to one decimal. Below 1, the rounded text picks a fixed label: 0.73
     * becomes "0.7" and gives friends_m_seven, and anything from "0.0" to "0.5" gives
     * friends_m_five. Values of 1 or more, and values such as 0.96 whose text rounds up to "1.0",
     * get the number followed by the distance_in_range suffix.
     */
    public String getFriendsDistance(CityFriends cityFriends) {
        // 取1位小数
        DecimalFormat fnum = new DecimalFormat("##0.0");
        String dd = fnum.format((float) cityFriends.distance);
        // The integer part, truncated toward zero, decides the branch, while the label itself
        // comes from the rounded text.
        int _distance = (int) cityFriends.distance;
        if (_distance < 1) {
            return dd.equals("0.0") ? context.getResources().getString(R.string.friends_m_five) : dd
                    .equals("0.1") ? context.getResources().getString(R.string.friends_m_five) : dd
                    .equals("0.2") ? context.getResources().getString(R.string.friends_m_five) : dd
                    .equals("0.3") ? context.getResources().getString(R.string.friends_m_five) : dd
                    .equals("0.4") ? context.getResources().getString(R.string.friends_m_five) : dd
                    .equals("0.5") ? context.getResources().getString(R.string.friends_m_five) : dd
                    .equals("0.6") ? context.getResources().getString(R.string.friends_m_six) : dd
                    .equals("0.7") ? context.getResources().getString(R.string.friends_m_seven) : dd
                    .equals("0.8") ? context.getResources().getString(R.string.friends_m_eight) : dd
                    .equals("0.9") ? context.getResources().getString(R.string.friends_m_nine) : String.format("%s%s", dd,
                    context.getResources().getString(R.string.distance_in_range));
        } else
            return String.format("%s%s", dd, context.getResources().getString(R.string.distance_in_range));
    }
}
