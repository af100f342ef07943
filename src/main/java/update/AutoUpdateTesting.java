/*
 * Downloads an update package through the Baidu auto-update SDK and opens the system installer on
 * the saved file. The constructor keeps the context and update info and fetches the
 * NotificationManager. downloadAppUpdatePackage starts the download, and only its completion
 * callback acts, passing the saved path to installPackage. updateDowloadState posts notifications
 * on its own.
 */
package update;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.touchyo.R;

public class AutoUpdateTesting {

    private Context context;

    private Notification.Builder builder;

    private NotificationManager manager = null;

    private AppUpdateInfo info;

    public AutoUpdateTesting(Context context, AppUpdateInfo info) {
        this.context = context;
        this.info = info;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    public void downloadAppUpdatePackage() {

        BDAutoUpdateSDK.cpUpdateDownload(context, info, new CPUpdateDownloadCallback()
                {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onPercent(int percent, long rcvLen, long fileSize) {
                    }

                    @Override
                    public void onDownloadComplete(String path) {

                        if (path.toString() != null) {
                            installPackage(path);
                        }
                    }

                    @Override
                    public void onFail(Throwable error, String content) {

                    }
                    @Override
                    public void onStop() {

                    }

                }
        );
    }

    public void installPackage(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity run from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public void updateDowloadState(long rcvLen, int percent) {
        builder = new Notification.Builder(context);
        //设置图标
        builder.setSmallIcon(R.mipmap.ic_launcher);
        //设置标题
        builder.setContentTitle("提示：");
        //设置内容
        builder.setContentText("数据下载中。。。");
        builder.setAutoCancel(true);
        //发送通知
        manager.notify(1, builder.build());
        builder.setContentText("数据下载完毕！");
        manager.notify(1, builder.build());
        manager.cancel(1);
    }

}
