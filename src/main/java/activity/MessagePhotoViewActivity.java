/*
 * Displays a photo message: the header shows the sender's avatar, the photo name and the formatted
 * send time, and the photo itself is shown by a MessagePhotoViewFragment in the frame layout.
 * onCreate injects the views, fills the header from the intent extras, then builds the fragment
 * from the same five extras. The back button is wired by hand in InitView, and closing it finishes
 * the activity.
 */
package activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.touchyo.BaseFragmentActivity;
import com.touchyo.R;

import fragment.MessagePhotoViewFragment;

import head.RoundImageView;

import senmessage.ImTypeMessageEvent;

import type.MessageType;

import utils.DisplayImageOptions;
import utils.MessageDataText;

public class MessagePhotoViewActivity extends BaseFragmentActivity {
	
	/**
	 * 返回按钮
	 */
	@ViewInject(R.id.imageButton_MessagePhotoViewFragment_back_view_show)
	private ImageButton imageButton_MessagePhotoViewFragment_back_view_show;
	/**
	 * 标题
	 */
	@ViewInject(R.id.textView_MessagePhotoViewFragment_title_view_show)
	private TextView textView_MessagePhotoViewFragment_title_view_show;
	/**
	 * 发送消息的时间
	 */
	@ViewInject(R.id.textView_MessagePhotoViewFragment_MessageTimer_view_show)
	private TextView textView_MessagePhotoViewFragment_MessageTimer_view_show;
	/**
	 * 发送方的头像
	 */
	@ViewInject(R.id.imageView_MessagePhotoViewFragment_UserHead_view_show)
	private RoundImageView imageView_MessagePhotoViewFragment_UserHead_view_show;
	
	/**
	 * Created in onCreate before InitView, which uses it to format the send time.
	 */
	private MessageDataText messageDataText; // 快速存储当前Message 数据   
	
	/**
	 * The only case is the back button, which finishes the activity.
	 */
	public View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageButton_MessagePhotoViewFragment_back_view_show:
				finish();
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_photo_view);
		ViewUtils.inject(this);
		messageDataText = new MessageDataText(this);
		// The extras must hold every key that is read below; a missing MESSAGE_TIMER would make
		// Long.parseLong fail.
		Bundle bundle = getIntent().getExtras();
		InitView(bundle);
		// The fragment gets the photo name, time, photo path, user id and user head path from the
		// same bundle.
		showFragment(new MessagePhotoViewFragment().newInstance(bundle.getString(MessageType.PHOTO_NAME),
				bundle.getString(MessageType.MESSAGE_TIMER), bundle.getString(MessageType.PHOTO_PATH),
				bundle.getString(MessageType.PHOTO_USERID), bundle.getString(MessageType.PHOTO_USERPATH)));
	}

	/**
	 * Init View
	 */
	public void InitView(Bundle bundle) {
		// Shows the login_pouxiang image while the avatar loads and when it fails.
		ImageLoader.getInstance().displayImage(bundle.getString(MessageType.PHOTO_USERPATH), 
				imageView_MessagePhotoViewFragment_UserHead_view_show, DisplayImageOptions
				.getImageLoader(R.mipmap.login_pouxiang, R.mipmap.login_pouxiang));
		// The title is the localized label followed by the photo name.
		textView_MessagePhotoViewFragment_title_view_show.setText(String.format("%s%s",
						getResources().getString(R.string.photoname),bundle.getString(MessageType.PHOTO_NAME)));
		// The time extra is a string holding a long value, formatted by MessageDataText.
		textView_MessagePhotoViewFragment_MessageTimer_view_show.setText(messageDataText.
				getTimeFormat(Long.parseLong(bundle.getString(MessageType.MESSAGE_TIMER))));
		imageButton_MessagePhotoViewFragment_back_view_show.setOnClickListener(onClickListener);
	}

	/**
	 * 显示Fragment
	 */
	public void showFragment(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// replace swaps out any fragment already in frameLayout_messagePhotoView.
		transaction.replace(R.id.frameLayout_messagePhotoView, fragment);
		// Committing while allowing state loss means the transaction is not rejected if the
		// activity state was already saved.
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * 接受消息事件
	 */
	public void onEvent(final ImTypeMessageEvent imTypeMessageEvent) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		finish();
	}
}
