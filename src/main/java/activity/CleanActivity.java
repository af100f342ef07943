/*
 * Deletes the cache directory given by ConstantUtil.cacheFilePath(), then plays a progress
 * animation before closing. The deletion runs synchronously inside onCreate, before the thread
 * starts. A background thread then posts 100 ticks, one every 100 ms, to a main-thread Handler
 * that advances the bar and slides the percentage label. A final message sets isCleanning to false
 * and finishes the activity.
 */
package activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.touchyo.BaseFragmentActivity;
import com.touchyo.R;

import java.io.File;

import utils.ConstantUtil;

public class CleanActivity extends BaseFragmentActivity {

    @ViewInject(R.id.progressbar_main)
    private ProgressBar progressbar_main;
    @ViewInject(R.id.textView_main)
    private TextView textView_main;
    private float view_width;
    private boolean isCleanning = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean);
        ViewUtils.inject(this);
        // The bar runs from 0 to 1000 and each tick adds 10, so it reaches exactly 1000 after 100
        // ticks. The label shows Progres/10: "1%" after the first tick and "100%" after the last.
        progressbar_main.setMax(1000);
        EliminateCache();
        thread.start();
    }

    //清除缓存目录
    public void EliminateCache(){
        File file = new File(ConstantUtil.cacheFilePath());
        boolean isFlagCache = eliminateComplete(file);
        if(isFlagCache){

        }
    }

    /**
     * 递归删除文件夹
     *
     * @param dir
     *      将要删除的文件目录
     * @return boolean 如果目录中的所有文件都被成功删除返回 true；否则，返回false
     */
    public boolean eliminateComplete(File dir) {
        // Children are deleted before their directory because File.delete() only removes an empty
        // directory. The walk stops at the first failure and returns false, leaving the remaining
        // entries in place. A plain file, or a path that does not exist, goes straight to
        // delete().
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = eliminateComplete(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }


    //每100毫秒推进一次进度，结束后关闭界面
    private Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            if(isCleanning){
                // This loop runs off the main thread, so it only sends messages. The Handler was
                // created during construction on the main thread, so it does all the view work
                // there.
                for(int i = 0;i < 100 ;i++){
                    try{
                        Thread.sleep(100);
                    }catch(Exception e) {
                    }
                    handler.sendEmptyMessage(0);
                }
                handler.sendEmptyMessage(1);
            }
        }
    });

    private Handler handler = new Handler(){
        // Starts at 0 and rises by 10 per tick. It lives in this Handler instance, so it is not
        // reset while the activity exists.
        private int Progres = 0;
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 0:
                    Progres+=10;
                    progressbar_main.setProgress(Progres);
                    view_width = progressbar_main.getWidth();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView_main.getLayoutParams();//取控件textView当前的布局参数
                    // Each tick moves the label right by one hundredth of the bar's current width,
                    // so over 100 ticks it travels roughly the whole bar. For example, a 500 px
                    // bar shifts it 5 px per tick. The int cast drops any fraction on every step.
                    layoutParams.leftMargin = (int) (layoutParams.leftMargin+view_width/100);
                    textView_main.setLayoutParams(layoutParams);//使设置好的布局参数应用到控件
                    textView_main.setText(String.valueOf(Progres/ 10)+"%");
                    break;
                case 1:
                    isCleanning=false;
                    finish();
                    break;
            }
        }
    };

}
