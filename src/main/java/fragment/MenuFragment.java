/*
 * Builds a side menu: a list whose header shows the current user's nickname and round avatar,
 * followed by rows pairing each string of a resource array with an icon from a fixed icon array.
 * Clicks are forwarded to the hosting MainActivity. A broadcast receiver, registered in onCreate
 * and unregistered in onDestroy, either toggles a static red-dot flag on the first row or reloads
 * the user profile. onCreateView must inflate and inject the views before onViewCreated attaches
 * the header, adapter and click handling. InitData refreshes the header on creation, on every
 * resume and on a profile-change broadcast.
 */
package fragment;

import action.IntentAction;

import activity.MainActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bean.UserProfile;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.touchyo.R;

import head.RoundImageView;
import head.Util;

import java.io.File;

import type.MessageType;

import utils.CacheManager;
import utils.ConstantUtil;
import utils.DisplayImageOptions;

public class MenuFragment extends NetworkFragment {

    @ViewInject(R.id.listView_MenuFragment_title_view_show)
    private ListView listView_MenuFragment_title_view_show;
    private String[] TITLE;
    private MenuAdapter menuAdapter;
    /**
     * Indexed by row position in getView, so it must have at least as many entries as the
     * menu_titles array (four here), or rendering throws ArrayIndexOutOfBoundsException.
     */
    private int[] ic_launcher = {R.mipmap.menu_add_friend, R.mipmap.menu_nearby,
            R.mipmap.menu_my, R.mipmap.menu_settings};
    private LinearLayout linearLayout;
    private TextView textView_MenuFragment_title_view_show;
    private RoundImageView imageView_MenuFragment_head_view_show;
    /**
     * Static, so the red-dot state is shared by every instance of this fragment and outlives
     * fragment recreation until a new broadcast changes it.
     */
    private static boolean isDisplay = false;
    private UserProfile myuserProfile;
    private FriendsNotice friendsNotice;
    private MainActivity mainActivity;
    private View view;

    public interface OnMenuItemClickListener {
        void onMenuClick(int item);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement OnMenuItemClickListener, or mainActivity stays null and the
        // click handler in onViewCreated has nothing to call.
        if (activity instanceof OnMenuItemClickListener) {
            mainActivity = (MainActivity) getActivity();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myuserProfile = new UserProfile();
        TITLE = getResources().getStringArray(R.array.menu_titles);
        // Registering here relies on getActivity(), which is already set because onAttach runs
        // before onCreate.
        InitfriendsNotice();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On older Android versions ListView only accepts header views added before setAdapter, so
        // this must stay ahead of the adapter assignment.
        listView_MenuFragment_title_view_show.addHeaderView(linearLayout);
        textView_MenuFragment_title_view_show = (TextView) linearLayout.findViewById(R.id.textView_MenuFragment_title_view_show);
        imageView_MenuFragment_head_view_show = (RoundImageView) linearLayout.findViewById(R.id.imageView_MenuFragment_head_view_show);
        menuAdapter = new MenuAdapter(getActivity(), TITLE);
        listView_MenuFragment_title_view_show.setAdapter(menuAdapter);
        InitData();
        listView_MenuFragment_title_view_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions here count the header as 0, so the first menu row arrives as 1 and is
                // passed on as 2; the header itself is passed as 1.
                mainActivity.onMenuClick(position + 1);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.menu_layout, container, false);
        ViewUtils.inject(this, view);
        // ViewUtils.inject above must run first so the list exists to act as parent. That parent
        // only supplies layout params, since attachToRoot is false; the header is attached later
        // in onViewCreated.
        linearLayout = (LinearLayout) inflater.inflate(R.layout.head_layout, listView_MenuFragment_title_view_show, false);
        return view;
    }


    class MenuAdapter extends BaseAdapter {
        /**
         * Holds whichever holder the last getView call used; each call reassigns it before use.
         */
        private ViewHolder viewHolder = null;
        private Context context;
        private String[] title;

        public MenuAdapter(Context context, String[] title) {
            this.context = context;
            this.title = title;
        }

        @Override
        public int getCount() {
            return title.length;
        }

        @Override
        public Object getItem(int position) {
            return title[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_title, parent, false);
                viewHolder.textView_item_MenuFragment_titel_view_show = (TextView) convertView.findViewById(R.id.textView_item_MenuFragment_titel_view_show);
                viewHolder.imageView_item_MenuFragment_icon_view_show = (ImageView) convertView.findViewById(R.id.imageView_item_MenuFragment_icon_view_show);
                viewHolder.imageView_MenuFragment_view_show = (ImageView) convertView.findViewById(R.id.imageView_MenuFragment_view_show);
                viewHolder.imageView_MenuFragment_Message_view_show = (ImageView) convertView.findViewById(R.id.imageView_MenuFragment_Message_view_show);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Adapter positions exclude the header, so position 0 is the first menu row, the only
            // row that can show the red dot.
            if (position == 0) {
                //显示红点
                if (isDisplay) {

                    viewHolder.imageView_MenuFragment_Message_view_show.setVisibility(View.VISIBLE);
                } else {

                    viewHolder.imageView_MenuFragment_Message_view_show.setVisibility(View.GONE);
                }
            } else {
                //隐藏红点
                viewHolder.imageView_MenuFragment_Message_view_show.setVisibility(View.GONE);
            }
            viewHolder.textView_item_MenuFragment_titel_view_show.setText(title[position]);
            viewHolder.imageView_item_MenuFragment_icon_view_show.setImageResource(ic_launcher[position]);
            return convertView;
        }

        class ViewHolder {
            public TextView textView_item_MenuFragment_titel_view_show;
            public ImageView imageView_item_MenuFragment_icon_view_show;
            public ImageView imageView_MenuFragment_view_show;
            public ImageView imageView_MenuFragment_Message_view_show;
        }
    }

    /**
     * 初始化广播接收器
     */
    public void InitfriendsNotice() {
        friendsNotice = new FriendsNotice();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(IntentAction.THEREISNEWNEWS);
        intentFilter.addAction(IntentAction.MODIF_USER_INFO);
        getActivity().registerReceiver(friendsNotice, intentFilter);
    }

    /**
     * 重新抽取数据
     */
    public void InitData() {
        // Read fresh on each call, so after restoreCurrentUser the header reflects the reloaded
        // profile.
        UserProfile user = myuserProfile.currentUser();
        textView_MenuFragment_title_view_show.setText(user.nickName);
        //读取本地圆形头像
        File file = new File(ConstantUtil.getAvatarsPath(String.valueOf(user.userId)));
        if (file.isFile()) {
            imageView_MenuFragment_head_view_show.setImageBitmap(Util.toRoundBitmap(getActivity(), file.getPath()));
        } else {
            String path = user.getAvatarUrl();
            // The same placeholder drawable is passed for both image options.
            ImageLoader.getInstance().displayImage(path, imageView_MenuFragment_head_view_show,
                    DisplayImageOptions.getImageLoader(R.mipmap.login_pouxiang, R.mipmap.login_pouxiang));
        }

    }

    /**
     * 重新刷新数据  接收到广播显示红点
     */
    class FriendsNotice extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The constant is the receiver of equals, so an intent with a null action skips this
            // branch. The else-if then calls equals on the action itself.
            if (IntentAction.THEREISNEWNEWS.equals(intent.getAction())) {
                // The flag comes from the cached add-friend notice value compared with
                // MessageType.NOTICE. notifyDataSetChanged makes getView run again so row 0 shows
                // or hides the dot.
                if (CacheManager.getInstance().getCachedData(CacheManager.Type.ADDFRIENDS_NOTICE).equals(MessageType.NOTICE)) {
                    isDisplay = true;
                    menuAdapter.notifyDataSetChanged();
                } else {
                    isDisplay = false;
                    menuAdapter.notifyDataSetChanged();
                }
            } else if (intent.getAction().equals(IntentAction.MODIF_USER_INFO)) {
                // Reloads the stored current user before InitData redraws the nickname and avatar
                // in the header.
                myuserProfile.restoreCurrentUser();
                InitData();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading on every resume keeps the header current even when a profile change happened
        // while no broadcast reached this fragment.
        InitData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in InitfriendsNotice, which runs in onCreate. Unregistering
        // here, while the fragment is still attached, keeps the activity from holding this
        // receiver after the fragment is gone.
        getActivity().unregisterReceiver(friendsNotice);
    }


}
