/*
 * Shows the About screen: it inflates the layout, injects the annotated views, shows the app
 * version and sends taps on four rows to other activities. onViewCreated injects the views before
 * getVersionNumber and the listener setup run, because both use the injected fields. The score and
 * agreement rows open AboutActivity with a Bundle holding a type string and a line number. The
 * function and feedback rows open their own activities with no extras.
 */
package fragment;

import activity.AboutActivity;
import activity.FunctionActivity;
import activity.HelpFeedbackActivity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.touchyo.R;

import uihelper.UIHelper;

public class AboutTouchFragment extends NetworkFragment {
    /**
     * ViewUtils.inject fills each annotated field in onViewCreated from the id in its annotation;
     * the fields are null before that.
     */
    @ViewInject(R.id.relativeLayout_SettingFragment_Score_view_show)
    private RelativeLayout relativeLayout_SettingFragment_Score_view_show;

    @ViewInject(R.id.relativeLayout_SettingFragment_UserAgreement_view_show)
    private RelativeLayout relativeLayout_SettingFragment_UserAgreement_view_show;

    @ViewInject(R.id.relativeLayout_SettingFragment_Function_view_show)
    private RelativeLayout relativeLayout_SettingFragment_Function_view_show;

    @ViewInject(R.id.relativeLayout_SettingFragment_WithHelpOfFeedback_view_show)
    private RelativeLayout relativeLayout_SettingFragment_WithHelpOfFeedback_view_show;

    @ViewInject(R.id.textView_AboutTouchFragment_Edition_View_show)
    private TextView textView_AboutTouchFragment_Edition_View_show;

    private PackageManager packageManager;
    private PackageInfo info;
    /**
     * Values passed to AboutActivity as the "line" extra.
     */
    private int About = 0;
    private int Agreement = 1;
    private int Score = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_touch, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must run before the calls below; without it the injected fields are null and
        // setText or setOnClickListener would throw NullPointerException.
        ViewUtils.inject(this, view);
        getVersionNumber();
        relativeLayout_SettingFragment_Score_view_show.setOnClickListener(onClickListener);
        relativeLayout_SettingFragment_UserAgreement_view_show.setOnClickListener(onClickListener);
        relativeLayout_SettingFragment_Function_view_show.setOnClickListener(onClickListener);
        relativeLayout_SettingFragment_WithHelpOfFeedback_view_show.setOnClickListener(onClickListener);
    }

    /**
     * 获取版本信息
     */
    public void getVersionNumber() {
        // Any failure, such as a missing package entry or getActivity() returning null after
        // detach, is caught and only printed, and the version text stays unchanged.
        try {
            packageManager = getActivity().getPackageManager();
            // Flag 0 requests the basic PackageInfo, which is enough to read versionName.
            info = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            // Example: an edition string "Version " and versionName "1.2" give "Version 1.2";
            // "%s%s" adds no separator, so any space must be in the string resource.
            textView_AboutTouchFragment_Edition_View_show.setText(String.format("%s%s"
                    , getActivity().getResources().getString(R.string.edition), info.versionName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener serves all four rows and chooses the action by view id; a new Bundle is built
     * on every tap, even when it is not sent.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            switch (v.getId()) {
                /**
                 * 评分
                 */
                case R.id.relativeLayout_SettingFragment_Score_view_show:
                    // Score sends "line" = Score (2). The agreement case below sends Agreement (1).
                    bundle.putString("type", "score");
                    bundle.putInt("line", Score);
                    UIHelper.ShowActivity(getActivity(), AboutActivity.class, bundle);
                    break;
                /**
                 * 用户协议
                 */
                case R.id.relativeLayout_SettingFragment_UserAgreement_view_show:
                    // This row's type extra is the literal "type", not a row name like "score"
                    // above.
                    bundle.putString("type", "type");
                    bundle.putInt("line", Agreement);
                    UIHelper.ShowActivity(getActivity(), AboutActivity.class, bundle);
                    break;
                /**
                 * 功能介绍
                 */
                case R.id.relativeLayout_SettingFragment_Function_view_show:
                    // This row and the feedback row start their activities without the Bundle.
                    UIHelper.ShowActivity(getActivity(), FunctionActivity.class);
                    break;
                /**
                 * 帮助与反馈
                 */
                case R.id.relativeLayout_SettingFragment_WithHelpOfFeedback_view_show:
                    UIHelper.ShowActivity(getActivity(), HelpFeedbackActivity.class);
                    break;
                default:
                    break;
            }
        }
    };
}
