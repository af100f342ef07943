/*
 * Collects free-text feedback on a swipe-back screen and posts it to the feedback endpoint. As the
 * user types, a watcher recomputes how many of the 400 allowed characters remain and shows that
 * count. Tapping submit trims the text, rejects it if empty, shows a loading dialog and sends the
 * content with the current user's id. The reply arrives as a message on a Handler, which closes
 * the screen on success or shows an error and keeps the screen open on failure.
 */
package activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import bean.UserProfile;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.touchyo.R;
import com.touchyo.SwipeBackActivity;

import dialog.CreateLoadingDialog;

import http.NetworkDataHeleper;

import interfaceaddress.InterfaceAddress;
import interfaceaddress.POSTParams;

import state.RequestState;

import type.Parameter;

import utils.MyToast;

/**
 * @readme 帮助反馈
 */
public class HelpFeedbackActivity extends SwipeBackActivity {
	//返回 
	@ViewInject(R.id.textView_head_back_view_show)
	private TextView textView_head_back_view_show;
	//主题
	@ViewInject(R.id.textView_main_head_title)
	private TextView textView_main_head_title;
	//输入  
	@ViewInject(R.id.editText_HelpFeedbackFragment_Input_show) 
	private EditText editText_HelpFeedbackFragment_Input_show;
	//提交
	@ViewInject(R.id.textView_main_submit)
	private TextView textView_main_submit;
	//字数
	@ViewInject(R.id.textView_HelpFeedbackActivity_NumberWords_view_show)
	private TextView textView_HelpFeedbackActivity_NumberWords_view_show;
	//用户信息
	private UserProfile userProfile = new UserProfile();
	//显示对话框
	private CreateLoadingDialog createLoadingDialog;
	//字数计数
	private int number;
	//总字数
	private int totalength = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_feedback);
		createLoadingDialog = new CreateLoadingDialog(this);
		// Injection must follow setContentView and come before InitViews and the listener setup,
		// because the annotated view fields stay null until it runs.
		ViewUtils.inject(this);
		InitViews();
		editTextOnclickListener();
		
		// These settings make the input a top-aligned, multi-line box that wraps text instead of
		// scrolling sideways.
		editText_HelpFeedbackFragment_Input_show.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);		
		editText_HelpFeedbackFragment_Input_show.setGravity(Gravity.TOP);
		editText_HelpFeedbackFragment_Input_show.setSingleLine(false);
		editText_HelpFeedbackFragment_Input_show.setHorizontallyScrolling(false);
	}
	/**
	 * 初始化控件
	 */
	public void InitViews(){
		textView_main_submit.setText(getResources().getString(R.string.setsing_submint));
		textView_main_head_title.setText(getResources().getString(R.string.Feedback_help));
		textView_head_back_view_show.setOnClickListener(onClickListener);
		textView_main_submit.setOnClickListener(onClickListener);
	}
	/**
	 * 监听EdtiText的输入框状态
	 */
	public void editTextOnclickListener(){
		editText_HelpFeedbackFragment_Input_show.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				//如果s字符串存在显示剩余的字数
				if (s != null) {
					// Runs after every edit, so the counter follows typing, pasting and deleting
					// alike.
					setNumberOfWords(getNumberOfWords(s.toString()));
				}
			}
		});
		
	}
	
	/**
	 * 字数剩余多少
	 * @param words
	 * @return
	 */
	public int getNumberOfWords(String words){
		if (words!=null) {
			// The remaining count is 400 minus the current length: 10 characters give 390. Over
			// 400 it goes negative, because nothing here caps the input. With null input the
			// previous value of number is returned, which is 0 before the first call.
			number = totalength-words.length();
		}
		return number;
	}
	
	/**
	 * 这里设置字数
	 * @param length
	 */
	public void setNumberOfWords(int length){
		// Puts the number directly before the localized words string, for example 390 followed by
		// that suffix.
		textView_HelpFeedbackActivity_NumberWords_view_show.setText(String.format("%s%s", length,getResources().getString(R.string.words)));
	}
	
    /**
     * 单击事件监听器
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
				case R.id.textView_head_back_view_show: // 返回
				    finish();
				    break;
				case R.id.textView_main_submit: // 提交
					// Trimming makes whitespace-only input count as empty, so it is rejected with
					// a toast instead of being sent.
					String content = editText_HelpFeedbackFragment_Input_show.getText().toString().trim();
					if (TextUtils.isEmpty(content)) {
						MyToast.isShow(HelpFeedbackActivity.this, R.string.content_no_null);
						return;
					}
					UserFeedback(content);
				    break;
				default:
				    break;
            }
        }
    };
    /**
     * 用户反馈
     */
    public void UserFeedback(String content){  
        // URL
        String Url = InterfaceAddress.returnUrl(InterfaceAddress.Api.FEEDBBACK);
        // The dialog is dismissed only in the success and failure branches below. Any other reply
        // code leaves it showing.
        createLoadingDialog.show();
        UserProfile user = userProfile.currentUser();
        POSTParams params = new POSTParams();
        params.put(Parameter.SUGGEST_CONTENT, content);
        params.put(Parameter.USERID, user.userId);
        // The Handler is created on the UI thread inside the click callback, so handleMessage runs
        // there and may dismiss the dialog, toast and finish the activity.
        NetworkDataHeleper.getInstance().open(Url,params, new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Only REQUEST_SUCCESS closes the screen; REQUEST_FAILURE shows an error and keeps the text so the user
				// can resubmit. Any other code is ignored.
				switch (msg.what) {
				case RequestState.REQUEST_SUCCESS:  
					createLoadingDialog.dismiss();
					MyToast.isShow(HelpFeedbackActivity.this, R.string.Submit);
					// On success the screen closes and the typed text is discarded.
					finish();
					break;
				case RequestState.REQUEST_FAILURE:         //提交失败     
					createLoadingDialog.dismiss();
					MyToast.isShow(HelpFeedbackActivity.this, R.string.submiterror);
					break;
				}
				super.handleMessage(msg);
			}
        	
        });
    
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

}
