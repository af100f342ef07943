/*
 * Shows a linked page in a web fragment below a header with an avatar, a title and an optional
 * message time, all read from the launching intent's extras. The fragment is built from the URL,
 * name, avatar path and from-id extras and placed in the page's frame. The back key first steps
 * back through the fragment's history and closes the screen only when getPreviousPage reports
 * none; the header back button closes it at once.
 */
package activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.touchyo.BaseFragmentActivity;
import com.touchyo.R;

import fragment.MyWebViewFragment;

import head.RoundImageView;

import type.MessageType;

import utils.DisplayImageOptions;
import utils.MessageDataText;

/**
 * 显示连接详情
 */
public class WebViewActivity extends BaseFragmentActivity {


    @ViewInject(R.id.textView_webViewActivity_MessageTimer_view_show)
    private TextView textView_webViewActivity_MessageTimer_view_show; //时间


    @ViewInject(R.id.textView_webViewActivity_Title_view_show)
    private TextView textView_webViewActivity_Title_view_show; // 标题


    @ViewInject(R.id.imageView_webViewActivity_UserHead_view_show)
    private RoundImageView imageView_webViewActivity_UserHead_view_show; // 头像


    @ViewInject(R.id.imageButton_webViewActivity_back_view_show)
    private ImageButton imageButton_webViewActivity_back_view_show; //返回按钮


    /**
     * Held so onKeyDown can consult the fragment's history; assigned once in onCreate.
     */
    private MyWebViewFragment myWebViewFragment;

    private MessageDataText messageDataText;

    /**
     * Bound by ViewUtils.inject through the OnClick annotation, so no listener is set by hand.
     */
    @OnClick(R.id.imageButton_webViewActivity_back_view_show)
    public void OnclickListener(View view){
        switch (view.getId()){
            case R.id.imageButton_webViewActivity_back_view_show://返回按钮
                finish();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ViewUtils.inject(this);
        messageDataText = new MessageDataText(this);
        Bundle bundle = this.getIntent().getExtras();
        // newInstance is called on a throwaway instance; only its result is kept in the field and
        // shown.
        MyWebViewFragment myWebViewFragment = new MyWebViewFragment();

        this.myWebViewFragment = myWebViewFragment.newInstance(
                                                    bundle.getString(MessageType.CONTENT_UTL), // url
                                                    bundle.getString(MessageType.CONTENT_NAME), //名称
                                                    bundle.getString(MessageType.CONTENT_PATH), // 地址
                                                    bundle.getString(MessageType.CONTENT_FROMID));
        showFragemt(this.myWebViewFragment); // fragment

        // 头像
        ImageLoader.getInstance().displayImage(bundle.getString(MessageType.CONTENT_PATH),
                         imageView_webViewActivity_UserHead_view_show, DisplayImageOptions.getImageLoader(R.mipmap.login_pouxiang, R.mipmap.login_pouxiang));
        // The title is the Connect string followed directly by the name with no separator; a
        // missing name is printed by String.format as the text null.
        textView_webViewActivity_Title_view_show.setText(String.format("%s%s",getResources().getString(R.string.Connect),bundle.getString(MessageType.CONTENT_NAME)));

        // MESSAGE_TIMER arrives as a string holding a long and is parsed only when present; a
        // non-numeric value would throw NumberFormatException.
        if (bundle.getString(MessageType.MESSAGE_TIMER) != null){
            textView_webViewActivity_MessageTimer_view_show.setText(messageDataText.getTimeFormat(Long.parseLong(bundle.getString(MessageType.MESSAGE_TIMER)))
            );
        }



    }


    public void showFragemt(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_webViewActivity, fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When getPreviousPage reports true, back is handed to the fragment's previousPage
            // instead of closing the screen.
            if (myWebViewFragment.getPreviousPage()) {
                myWebViewFragment.previousPage();
            } else {
                finish();
                //掉用父方法结束当前页面;
            }
        }
        // Only back is consumed here; volume and every other key keep their default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, keyEvent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        finish();
    }


}
