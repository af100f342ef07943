/*
 * Fills a RecyclerView from a list of AddFriends. Each null entry becomes an invite row and each
 * other entry becomes a contact row. Invite rows at positions 0 and 1 take a title from the
 * friends_title array and an icon from ic_launcher; tapping one opens the phone-contact invitation
 * screen or a WeChat share. Contact rows show a name, a number or nickname, an avatar and a status
 * icon. Tapping a contact row follows, accepts or texts that contact depending on its status, and
 * the hide button removes the row. Server replies arrive through Handlers that edit the shared
 * list or the bound AddFriends object and then redraw the whole list.
 */
package adapter;

import action.IntentAction;

import activity.ContactPersonInvitationActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.AddFriends;
import bean.UserProfile;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.daimajia.swipe.SwipeLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.touchyo.R;

import head.RoundImageView;

import http.NetworkDataHeleper;
import http.SubmitRequester;

import interfaceaddress.InterfaceAddress;
import interfaceaddress.POSTParams;

import java.util.List;

import state.DownloadState;
import state.RequestState;

import type.MessageType;
import type.Parameter;

import uihelper.UIHelper;

import utils.DisplayImageOptions;

public class AddFriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int MAILLIST = 0, WECHAT_INVITATIONECHAT = 1;
    /**
     * Used only to call currentUser(), which supplies the sender id for the hide, follow and
     * accept requests.
     */
    private UserProfile myuserProfile;
    private SubmitRequester requester;
    /**
     * Left null when the title matches the mail_list string; onBindViewHolder then skips invite
     * rows and leaves their views exactly as inflated.
     */
    private String[] friendsList;
    /**
     * Indexed by invite-row position. Entry 0 goes with the first friends_title string and the
     * contact-invitation branch of onclicklistener, and entry 1 goes with the WeChat share. Only
     * positions 0 and 1 have an icon here.
     */
    private int[] ic_launcher = {R.mipmap.phone_contact, R.mipmap.wechat_add};
    private Context context;
    private LayoutInflater inflater;
    private List<AddFriends> list;

    public AddFriendsAdapter(
            Context context,
            List<AddFriends> list,
            String title) {
        this.context = context;
        this.list = list;
        myuserProfile = new UserProfile();
        inflater = LayoutInflater.from(context);
        requester = new SubmitRequester();
        // The title must not be null, because equals is called on it.
        if (title.equals(context.getString(R.string.mail_list)))
            friendsList = null;
        else
            friendsList = context.getResources().getStringArray(R.array.friends_title);
    }

    @Override
    public int getItemCount() {
        // Null invite entries are counted too, so invite rows and contact rows share one index
        // space.
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null list entry marks an invite row (ITEM_TYPE_IMAGE). Any other entry is a contact
        // row (ITEM_TYPE_TEXT).
        return list.get(position) != null ? ITEM_TYPE.ITEM_TYPE_TEXT.ordinal() : ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are ITEM_TYPE ordinals. Reordering that enum would swap which layout each
        // kind of row gets.
        RecyclerView.ViewHolder viewHolder = viewType == ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal() ? new InvitefriendsViewHodler(
                inflater.inflate(R.layout.item_invite_friends, parent, false))
                : new AddFriendsViewHodler(inflater.inflate(R.layout.item_addfriends, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AddFriendsViewHodler) {
            final AddFriendsViewHodler addFriendsViewHodler = (AddFriendsViewHodler) holder;
            final AddFriends contact = list.get(position);
            final AddFriends.Status status = contact.getStatus();
            addFriendsViewHodler.swipe_item_addFriends_view_show.setShowMode(SwipeLayout.ShowMode.LayDown);
            addFriendsViewHodler.swipe_item_addFriends_view_show.setTag(addFriendsViewHodler);
            // Both texts pass through spliString, so a value wrapped as name:"..." is reduced to
            // its inner text before it is shown.
            addFriendsViewHodler.textView_item_AddFriendsFragment_Title_view_show.setText(spliString(contact.addressListName));
            addFriendsViewHodler.textView_item_AddFriendsFragment_Name_view_show.setText(spliString(contact.mobileNumber));
            addFriendsViewHodler.imageView_item_AddFriendsFragment_AddAll_view_show.setImageResource(getDrawableIdByStatus(status));
            ImageLoader.getInstance().displayImage(contact.getAvatarUrl(),
                    addFriendsViewHodler.imageView_item_AddFriendsFragment_head_view_show,
                    DisplayImageOptions.getImageLoader(R.mipmap.login_pouxiang, R.mipmap.login_pouxiang));
            // For any status other than NOT_ADDABLE, the number set above is replaced by the
            // nickname. NOT_ADDABLE rows keep the phone number and force that line visible.
            if (status != AddFriends.Status.NOT_ADDABLE) {
                addFriendsViewHodler.textView_item_AddFriendsFragment_Name_view_show.setText(spliString(contact.nickName));
            } else {
                addFriendsViewHodler.textView_item_AddFriendsFragment_Name_view_show.setVisibility(View.VISIBLE);
            }
            addFriendsViewHodler.relativeLayout_item_AddFriendsFragment_view_show.setTag(addFriendsViewHodler);
            // The view id carries the position at bind time into myOnClickListener, which hands it
            // to the follow and accept callbacks.
            addFriendsViewHodler.relativeLayout_item_AddFriendsFragment_view_show.setId(position);
            addFriendsViewHodler.relativeLayout_item_AddFriendsFragment_view_show.setOnClickListener(myOnClickListener);
            // position is captured when the row is bound. It stays correct after a removal only
            // because hideFriends triggers a full rebind.
            addFriendsViewHodler.textView_AddFriendsAdapter_view_show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideFriends(position);
                }
            });
        } else if (holder instanceof InvitefriendsViewHodler) {
            if (friendsList != null) {
                final InvitefriendsViewHodler invitefriendsViewHodler = (InvitefriendsViewHodler) holder;
                invitefriendsViewHodler.linearLayout_item_InvitefriendsViewHodler_view_show.setTag(invitefriendsViewHodler);
                // Titles and icons are read by adapter position, so invite rows must sit at
                // positions 0 and 1.
                invitefriendsViewHodler.textView_item_InvitefriendsViewHodler_Title_view_show.setText(friendsList[position]);
                invitefriendsViewHodler.imageView_item_InvitefriendsViewHodler_head_view_show.setImageResource(ic_launcher[position]);
                invitefriendsViewHodler.linearLayout_item_InvitefriendsViewHodler_view_show.setOnClickListener(onclicklistener);
            }
        }
    }

    /**
     * Extracts the quoted value from text such as {"name":"Tom"}. Splitting on ':' gives the
     * second piece "Tom"}, and dropping its first character and last two leaves Tom. Null, and
     * text without "name", come back unchanged. Text containing "name" needs a colon, and a second
     * piece of at least three characters.
     */
    private String spliString(String s) {
        if (s != null && s.contains("name")) {
            String[] sourceStrArray = s.split(":");
            s = sourceStrArray[1].substring(1, sourceStrArray[1].length() - 2);
        }
        return s;
    }

    /**
     * NOT_ADDABLE, and any status without its own case, fall through to the unregistered icon.
     */
    private int getDrawableIdByStatus(AddFriends.Status status) {
        switch (status) {
            case ADDABLE:
                return R.mipmap.friend_state_addable;
            case TO_ADD:
                // This lookup has a side effect: every bind of a TO_ADD row sends the broadcast,
                // including rebinds after scrolling or notifyDataSetChanged.
                AcceptingInvitations();
                return R.mipmap.friend_state_to_add;
            case ADDING:
                return R.mipmap.friend_state_adding;
            case ADDED:
                return R.mipmap.icon_added;
            default:
                return R.mipmap.friend_state_unreg;
        }
    }

    /**
     * Asks the server to hide this contact for the current user. The row is removed only on reply
     * COMPLETE_HTTP, and any other reply leaves the list unchanged.
     */
    public void hideFriends(final int pos) {
        AddFriends addFriends = list.get(pos);
        String url = InterfaceAddress.returnUrl(InterfaceAddress.Api.Hidden_Contact);
        UserProfile user = myuserProfile.currentUser();
        RequestParams params = new RequestParams();
        // The current user's id and the contact's id are sent as form body fields.
        params.addBodyParameter(Parameter.USERID, String.valueOf(user.userId));
        params.addBodyParameter(Parameter.OBJ_ID, String.valueOf(addFriends.userId));
        requester.submitNetworkResponse(params, url, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DownloadState.COMPLETE_HTTP:
                        // pos is the index captured when the row was bound. notifyDataSetChanged
                        // then rebinds every row, so each hide button picks up its shifted index.
                        list.remove(pos);
                        notifyItemChanged(pos);
                        AddFriendsAdapter.this.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        });
    }

    /**
     * Invite row. The container is tagged with this holder so onclicklistener can read its adapter
     * position.
     */
    public class InvitefriendsViewHodler extends RecyclerView.ViewHolder {
        @ViewInject(R.id.textView_item_InvitefriendsViewHodler_Title_view_show)
        TextView textView_item_InvitefriendsViewHodler_Title_view_show;
        @ViewInject(R.id.linearLayout_item_InvitefriendsViewHodler_view_show)
        LinearLayout linearLayout_item_InvitefriendsViewHodler_view_show;
        @ViewInject(R.id.imageView_item_InvitefriendsViewHodler_head_view_show)
        RoundImageView imageView_item_InvitefriendsViewHodler_head_view_show;

        public InvitefriendsViewHodler(View itemView) {
            super(itemView);
            // ViewUtils.inject fills the @ViewInject fields from the inflated layout. The bind
            // code reads those fields, so injection has to happen here in the constructor.
            ViewUtils.inject(this, itemView);
        }
    }

    /**
     * Contact row, holding the hide button, the clickable body and the swipe layout that
     * onBindViewHolder configures.
     */
    public class AddFriendsViewHodler extends RecyclerView.ViewHolder {
        @ViewInject(R.id.textView_AddFriendsAdapter_view_show)
        TextView textView_AddFriendsAdapter_view_show;
        @ViewInject(R.id.relativeLayout_item_AddFriendsFragment_view_show)
        RelativeLayout relativeLayout_item_AddFriendsFragment_view_show;
        @ViewInject(R.id.textView_item_AddFriendsFragment_Title_view_show)
        TextView textView_item_AddFriendsFragment_Title_view_show;
        @ViewInject(R.id.textView_item_AddFriendsFragment_Name_view_show)
        TextView textView_item_AddFriendsFragment_Name_view_show;
        @ViewInject(R.id.imageView_item_AddFriendsFragment_head_view_show)
        ImageView imageView_item_AddFriendsFragment_head_view_show;
        @ViewInject(R.id.imageView_item_AddFriendsFragment_AddAll_view_show)
        ImageView imageView_item_AddFriendsFragment_AddAll_view_show;
        @ViewInject(R.id.swipe_item_addFriends_view_show)
        SwipeLayout swipe_item_addFriends_view_show;

        public AddFriendsViewHodler(View itemView) {
            super(itemView);
            ViewUtils.inject(this, itemView);
        }
    }

    /**
     * Handles taps on invite rows. Position 0 opens ContactPersonInvitationActivity with country
     * code "86" in the bundle, position 1 starts the WeChat share, and any other position does
     * nothing.
     */
    public View.OnClickListener onclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final InvitefriendsViewHodler hodler = (InvitefriendsViewHodler) view.getTag();
            final int position = hodler.getAdapterPosition();
            switch (position) {
                case 0:
                    Bundle bundle = new Bundle();
                    bundle.putString(MessageType.COUNTRAT_CODE, "86");
                    UIHelper.ShowActivity(context, ContactPersonInvitationActivity.class, bundle);
                    break;
                case 1:
                    showShare();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Handles taps on contact rows. The contact is looked up by the holder's current adapter
     * position, but the position handed to the follow and accept callbacks is the id set on the
     * view at bind time. Statuses other than ADDABLE, TO_ADD and NOT_ADDABLE do nothing.
     */
    public View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AddFriendsViewHodler viewHolder = (AddFriendsViewHodler) v.getTag();
            AddFriends profile = list.get(viewHolder.getAdapterPosition());
            int position = v.getId();
            switch (profile.getStatus()) {
                case ADDABLE:
                    getfollowUser(profile, position);
                    break;
                case TO_ADD:
                    acceptUser(profile, position);
                    break;
                case NOT_ADDABLE:
                    inviteUser(profile);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds a one-key share aimed at WeChat, with title, link and invite text taken from
     * resources. It adds a custom entry that uses the app icon for both its enabled and disabled
     * states, with a click listener that does nothing, then shows the share.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(context.getResources().getString(R.string.wei_share));
        oks.setTitleUrl(context.getResources().getString(R.string.url));
        oks.setText(context.getResources().getString(R.string.invite_friend));
        oks.setPlatform(Wechat.NAME);
        Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Bitmap disabledBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        String label = context.getResources().getString(R.string.app_name);
        android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
            public void onClick(View v) {
            }
        };
        oks.setCustomerLogo(enableLogo, disabledBitmap, label, listener);
        oks.show(context);
    }

    /**
     * Broadcasts the accepting-invitations action with no extras. getDrawableIdByStatus calls it
     * while binding TO_ADD rows.
     */
    public void AcceptingInvitations() {
        Intent intent = new Intent();
        intent.setAction(IntentAction.ACCEPTIGNINVITATIONS);
        context.sendBroadcast(intent);
    }

    /**
     * Only reply REQUEST_SUCCESS changes the row: its raw status becomes 4 and the list is redrawn.
     */
    private void getfollowUser(final AddFriends contact, final int position) {
        String url = InterfaceAddress
                .returnUrl(InterfaceAddress.Api.FRIENDS_FOLLOW);
        UserProfile user = myuserProfile.currentUser();
        POSTParams params = new POSTParams();
        // The request carries a from/to user pair: the current user first, then the tapped
        // contact.
        params.put(Parameter.FROM_USERID, user.userId);
        params.put(Parameter.TO_USERID, contact.userId);
        NetworkDataHeleper.getInstance().open(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RequestState.REQUEST_SUCCESS:
                        // contact is the list element itself, so the redraw below shows the icon
                        // for its new status.
                        contact.status = 4;
                        notifyItemChanged(position);
                        AddFriendsAdapter.this.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        });
    }

    /**
     * Only reply REQUEST_SUCCESS changes the row: its raw status becomes 3 and the list is redrawn.
     */
    private void acceptUser(final AddFriends contact, final int position) {
        UserProfile user = myuserProfile.currentUser();
        String url = InterfaceAddress.returnUrl(InterfaceAddress.Api.FRIENDS_EACH);
        POSTParams params = new POSTParams();
        params.put(Parameter.FROM_USERID, user.userId);
        params.put(Parameter.TO_USERID, contact.userId);
        NetworkDataHeleper.getInstance().open(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RequestState.REQUEST_SUCCESS:
                        // As in getfollowUser, this mutates the shared list element, so the
                        // following redraw picks up the new status.
                        contact.status = 3;
                        notifyItemChanged(position);
                        AddFriendsAdapter.this.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        });
    }

    /**
     * Opens the SMS composer addressed to the contact's number, with the invite text prefilled. No
     * reply comes back to the adapter.
     */
    private void inviteUser(final AddFriends contact) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contact.mobileNumber));
        intent.putExtra("sms_body", context.getString(R.string.invite_friend));
        context.startActivity(intent);
    }

    /**
     * Order matters here, because getItemViewType and onCreateViewHolder compare ordinals rather
     * than the constants themselves.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_IMAGE,
        ITEM_TYPE_TEXT
    }
}
