/*
 * Binds a list of collection entries to RecyclerView rows, each showing an avatar, a title, a
 * time, content text, a source line and a link image. A flag switches the rows between two modes.
 * In normal mode a row click opens the entry's link in a web view screen. In multi-select mode a
 * click flips a per-position checked flag, shows a checkbox in place of the avatar and broadcasts
 * a selected or cancel action. Sparse arrays keyed by position hold the checked flags and the last
 * views bound there, so a toggle can restyle a row without rebinding it. A row's delete view sends
 * a removal request and, on success, drops the entry and refreshes the list.
 */
package adapter;

import action.IntentAction;

import activity.WebViewActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.Collection;

import com.daimajia.swipe.SwipeLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.touchyo.R;

import dialog.CreateLoadingDialog;

import eliminate.EliminateCollection;

import head.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import network.NetworkHelper;

import state.DownloadState;

import type.MessageType;

import uihelper.UIHelper;

import utils.DisplayImageOptions;
import utils.MyToast;

/**
 * 收藏数据适配器
 */
public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionViewHodler> {
    private Context context; //数据连接上下文
    /**
     * The caller's list reference is kept as is, so removals made after a delete also change the
     * caller's list.
     */
    private List<Collection> list; //收藏数据集
    private CreateLoadingDialog createLoadingDialog; //加载动画
    private EliminateCollection eliminateCollection = new EliminateCollection(); //删除操作
    /**
     * Filled in onBindViewHolder and read by toggleSelect, so a position must have been bound
     * before it can be toggled.
     */
    private SparseArray<CheckBox> listbox; //多选键
    private SparseArray<RoundImageView> imageView; //图片显示
    /**
     * Positions with no stored entry read as false through get(position, false).
     */
    private SparseArray<Boolean> ischeck; //条目选中状态
    /**
     * True means multi-select mode; read by the click listener and by updateSelectCellShow.
     */
    private boolean whether = false; //是否处于编辑模式，判定条件

    private ImageLoader imageLoader; //图片加载

    public CollectionAdapter(Context context, List<Collection> list) {
        this.list = list;
        this.context = context;
        ischeck = new SparseArray<Boolean>();
        listbox = new SparseArray<CheckBox>();
        imageView = new SparseArray<RoundImageView>();
        // One loading dialog is created here and reused for every delete request.
        createLoadingDialog = new CreateLoadingDialog(context);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public CollectionViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false takes layout params from the parent but leaves
        // attaching the view to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_collection_layout, parent, false);
        CollectionViewHodler hodler = new CollectionViewHodler(view);
        //条目实现点击
        hodler.linearLayout_CollectionFragment_item_Onclick_view_show.setOnClickListener(onClickListener);
        //实现条目删除
        hodler.linearLayout_CollectionAdapter_delete_view_show.setOnClickListener(onClickListener);
        return hodler;
    }

    @Override
    public void onBindViewHolder(CollectionViewHodler holder, int position) {
        // The holder records its entry and position, and both clickable views are tagged with the
        // holder, so a click can be traced back to this row.
        holder.collection = list.get(position);
        holder.position = position;
        holder.linearLayout_CollectionFragment_item_Onclick_view_show.setTag(holder);
        holder.linearLayout_CollectionAdapter_delete_view_show.setTag(holder);
        /*******
         * 收藏数据填充
         *****/
        holder.textView_item_ColletionFragment_title_view_show.setText(list.get(position).username);
        holder.textView_CollectionFragment_Time_view.setText(list.get(position).dateTime);
        holder.textView_CollectionFragment_Content_view.setText(list.get(position).urlContext);
        // The source line is the localized prefix string followed directly by the link title, with
        // no separator between them.
        holder.textView_CollectionFragment_from_view.setText(String.format("%s%s", context.getResources().getString(R.string.colletion_content), list.get(position).urlTitle));
        //用户头像
        imageLoader.getInstance().displayImage(System.getProperty("touchyo.server", "http://api.sample.example") + list.get(position).picid, holder.roundImageView_CollectionFragment_UserHead_view, DisplayImageOptions.getImageLoader(R.mipmap.message_pic_error, R.mipmap.message_pic_error));
        //url链接图片
        imageLoader.getInstance().displayImage(list.get(position).urlImage, holder.imageView_CollectionFragment_ContentPic_view, DisplayImageOptions.getImageLoader(R.mipmap.item_gridview_backgrunf, R.mipmap.item_gridview_backgrunf));

        //更新选中的图片
        updateSelectCellShow(holder.checkBox_MyCollectionAdapter_check_view, holder.roundImageView_CollectionFragment_UserHead_view, ischeck.get(position, false));
        //实现选中事件的存储和回收
        listbox.put(position, holder.checkBox_MyCollectionAdapter_check_view);
        // Each bind overwrites the checkbox and avatar stored for this position, which
        // toggleSelect later restyles directly.
        imageView.put(position, holder.roundImageView_CollectionFragment_UserHead_view);
    }

    //发送广播
    public void InitFocusBroadcast(String intentString) {
        // The broadcast carries only an action and no extras, so receivers learn only whether a
        // row was selected or cleared.
        Intent intent = new Intent();
        intent.setAction(intentString);
        context.sendBroadcast(intent);
    }

    //进入详情页面进行查看
    public void seeDetails(Collection collection) {
        // The details screen gets the link URL, an avatar URL built from the server base plus
        // picid, and a localized title.
        Bundle bundle = new Bundle();
        bundle.putString(MessageType.CONTENT_UTL, collection.url);
        bundle.putString(MessageType.CONTENT_PATH, System.getProperty("touchyo.server", "http://api.sample.example") + collection.picid);
        bundle.putString(MessageType.CONTENT_NAME, context.getResources().getString(R.string.collection));
        UIHelper.ShowActivity(context, WebViewActivity.class, bundle);
    }

    //条目点击监听事件
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.linearLayout_CollectionFragment_item_Onclick_view_show: //点击事件
                    CollectionViewHodler collectionViewHodler = (CollectionViewHodler) v.getTag();
                    // In multi-select mode a click only flips the selection; in normal mode it
                    // opens the entry's details.
                    if (getWhether()) {//多选模式
                        toggleSelect(collectionViewHodler.position);
                    } else {
                        seeDetails(collectionViewHodler.collection); //单选模式直接点击查看详情
                    }
                    break;
                case R.id.linearLayout_CollectionAdapter_delete_view_show: //删除事件
                    CollectionViewHodler hodler = (CollectionViewHodler) v.getTag();
                    // Row deletes always pass false for allType, removing one entry by its id at
                    // the holder's bound position.
                    deleteCollectionData(false, hodler.collection.id, hodler.position);
                    break;
            }

        }
    };

    /**
     * 删除收藏链接
     *
     * @param allType      是否删除所有收藏数据
     * @param collectionId 该条数据的收藏ID
     * @param position     删除该条数据的顺序
     */
    public void deleteCollectionData(boolean allType, String collectionId, final int position) {
        // Without network no request is sent; the row is refreshed and a network-error toast is
        // shown.
        if (NetworkHelper.checkNetState(context)) {
            //开启动画
            createLoadingDialog.show();
            //开启删除操作
            eliminateCollection.eliminateHelper(allType, collectionId, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case DownloadState.ELIMINTAE_COLLECTION_OK: //删除成功
                            createLoadingDialog.dismiss();
                            MyToast.isShow(context, R.string.delete_ok);
                            // Removes by the position captured at click time; for example,
                            // deleting the row at position 3 removes list index 3 and then all
                            // rows rebind.
                            list.remove(position);
                            notifyItemChanged(position,getItemCount());
                            notifyDataSetChanged();
                            break;
                        // On failure the dialog closes and the list is refreshed, but no toast is
                        // shown and the entry stays.
                        case DownloadState.ELIMINTAE_COLLECTION_ERROR: //删除失败
                            createLoadingDialog.dismiss();
                            notifyDataSetChanged();
                            break;
                    }
                    super.handleMessage(msg);
                }
            });
        } else {
            notifyItemChanged(position);
            MyToast.isShow(context, R.string.netwrokerror);
        }
    }

    /**
     * 多选模式下执行该方法
     */
    public void toggleSelect(int position) {
        // The first toggle of a position reads the default false and stores true; the next one
        // stores false.
        ischeck.put(position, !ischeck.get(position, false));
        // The views used here are the ones stored for this position at bind time.
        updateSelectCellShow(listbox.get(position), imageView.get(position), ischeck.get(position, false));
    }

    //get,set方法
    public boolean getWhether() {
        return whether;
    }

    /**
     * Changing the mode refreshes every row, so each visible row rebinds and swaps its avatar and
     * checkbox.
     */
    public void setWhether(boolean whether) {
        this.whether = whether;
        notifyItemChanged();
    }

    /**
     * 刷新展示页面
     */
    public void notifyItemChanged() {
        if (getWhether()) {
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * 刷新选中cell 图片
     */
    public void updateSelectCellShow(CheckBox checkBox, RoundImageView imageView, boolean isShow) {
        if (getWhether()) {
            imageView.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(isShow);
            if (isShow) {
                InitFocusBroadcast(IntentAction.FOCUS_SELECTED);
                checkBox.setBackgroundResource(R.mipmap.checkbox_check);
            } else {
                InitFocusBroadcast(IntentAction.CANCEL_SELECTED);
                checkBox.setBackgroundResource(R.mipmap.checkbox_empty);
            }
        } else {
            imageView.setVisibility(View.VISIBLE);//显示头像
            checkBox.setVisibility(View.GONE);//不显示复选框
        }
    }

    /**
     * 返回选中的条目
     */
    public List<Collection> getSelectList() {
        // Positions 0 to count-1 are scanned in order; for example, with four entries and flags
        // set at 0 and 2, entries 0 and 2 are returned in that order. If nothing is checked, a new
        // empty list is returned.
        List<Collection> tempList = new ArrayList<Collection>();
        if (tempList != null) {
            int length = getItemCount();
            for (int count = 0; count < length; count++)
                if (ischeck.get(count, false)) {
                    tempList.add(list.get(count));
                }
        }
        return tempList;
    }

    /**
     * 使用内部类实现ViewHodle操作
     */
    class CollectionViewHodler extends RecyclerView.ViewHolder {

        @ViewInject(R.id.roundImageView_CollectionFragment_UserHead_view)
        private RoundImageView roundImageView_CollectionFragment_UserHead_view;
        @ViewInject(R.id.textView_CollectionFragment_from_view)
        private TextView textView_CollectionFragment_from_view;
        @ViewInject(R.id.imageView_CollectionFragment_ContentPic_view)
        private ImageView imageView_CollectionFragment_ContentPic_view;

        @ViewInject(R.id.textView_item_ColletionFragment_title_view_show)
        private TextView textView_item_ColletionFragment_title_view_show;
        @ViewInject(R.id.textView_CollectionFragment_Time_view)
        private TextView textView_CollectionFragment_Time_view;
        @ViewInject(R.id.textView_CollectionFragment_Content_view)
        private TextView textView_CollectionFragment_Content_view;

        @ViewInject(R.id.swipelayoyt_collection_item_container)
        private SwipeLayout swipelayoyt_collection_item_container;

        @ViewInject(R.id.checkBox_MyCollectionAdapter_check_view)
        private CheckBox checkBox_MyCollectionAdapter_check_view;

        @ViewInject(R.id.linearLayout_CollectionAdapter_delete_view_show)
        private LinearLayout linearLayout_CollectionAdapter_delete_view_show;
        @ViewInject(R.id.linearLayout_CollectionFragment_item_Onclick_view_show)
        private LinearLayout linearLayout_CollectionFragment_item_Onclick_view_show;

        /**
         * Set in onBindViewHolder and read by the click listener to open details or delete by id.
         */
        private Collection collection;

        /**
         * Position at the last bind; it is used as the key for the selection arrays and as the
         * removal index.
         */
        private int position;

        public CollectionViewHodler(View itemView) {
            super(itemView);
            // Injection fills the annotated view fields from itemView, and it must run before
            // onCreateViewHolder attaches listeners to them.
            ViewUtils.inject(this, itemView);
        }
    }
}
