/*
 * Shows one remote image in a pinch-zoomable view and lets the user save it to local storage.
 * newInstance stores the image url and name. onViewCreated builds the zoom attacher and the
 * save/cancel popup, wires the long-press and tap handlers, and then starts the download. While
 * loading, Universal Image Loader callbacks drive a progress bar and a percentage label. On
 * completion the decoded bitmap is kept in a field. That field is what the save path writes into
 * the avatars folder before it broadcasts a media scan. The fields popupWindow, views and bitmap
 * are shared by these steps, so the popup must exist before the long-press handler can run.
 */
package fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import bean.UserProfile;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.touchyo.R;

import helper.SDCardHelper;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import uk.co.senab.photoview.PhotoViewAttacher;

import utils.ConstantUtil;
import utils.DisplayImageOptions;
import utils.ImageUtils;
import utils.MyToast;

/**
 * Full-screen image viewer; a long press toggles a bottom popup with save and cancel, and a tap on
 * the photo finishes the host activity.
 */
public class MyPhotoViewFragment extends NetworkFragment {

    @ViewInject(R.id.imageView_MyPhotoViewFragment_view_show)
    private ImageView imageView_MyPhotoViewFragment_view_show;

    @ViewInject(R.id.progressBar_MyPhotoViewFragment_view_show)
    private ProgressBar progressBar_MyPhotoViewFragment_view_show;

    @ViewInject(R.id.textView_MyPhotoViewFragment_DownloadSpeedProgress_view_show)
    private TextView textView_MyPhotoViewFragment_DownloadSpeedProgress_view_show;

    @ViewInject(R.id.textView_MyPhotoViewFragment_Preservation_Local_view_show)
    private TextView textView_MyPhotoViewFragment_Preservation_Local_view_show;

    @ViewInject(R.id.textView_MyPhotoViewFragment_Cancel_view_show)
    private TextView textView_MyPhotoViewFragment_Cancel_view_show;

    private UserProfile userProfile;
    private PopupWindow popupWindow;
    private PhotoViewAttacher photoViewAttacher;
    private ImageLoader imageLoader;
    /**
     * Root of the inflated popup layout; it is also the anchor passed to showAtLocation.
     */
    private View views;
    private String url; //图片路径
    private String name; //图片名字
    /**
     * Set only when loading completes; the save step encodes this bitmap, and onDestroyView
     * recycles it.
     */
    private Bitmap bitmap;

    // PopWindow 文件管理
    @OnClick(value = {R.id.textView_MyPhotoViewFragment_Preservation_Local_view_show,R.id.textView_MyPhotoViewFragment_Cancel_view_show},  parentId = {R.id.textView_MyPhotoViewFragment_Preservation_Local_view_show,R.id.textView_MyPhotoViewFragment_Cancel_view_show})
    public void PhotoViewClickListener(View view) {

        switch (view.getId()){
            case R.id.textView_MyPhotoViewFragment_Preservation_Local_view_show:
                // Saving needs both url and name to be non-null; if either is null the popup stays
                // open and nothing is written.
                if ((url != null)&(name != null)){
                    getDowloadPhotoLocal(url);
                    popupWindow.dismiss();
                }
                break;
            case R.id.textView_MyPhotoViewFragment_Cancel_view_show:
                popupWindow.dismiss();
                break;
            default :
                break;
        }
    }

    // 初始化路径
    public static MyPhotoViewFragment newInstance(String url,String name ){

        // url and name are put straight into fields, so a caller must use this factory for the
        // download and the save to have a path.
        MyPhotoViewFragment myPhotoViewFragment = new MyPhotoViewFragment();
        myPhotoViewFragment.url = url;
        myPhotoViewFragment.name = name;
        return myPhotoViewFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // userProfile is created here but is not read anywhere else in this class.
        userProfile  = new UserProfile();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.photoview_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binds the annotated fields in the fragment's own layout; the image view must be bound
        // before the attacher is built.
        ViewUtils.inject(this, view);

        photoViewAttacher = new PhotoViewAttacher(imageView_MyPhotoViewFragment_view_show);

        // Must run before getOnLongListener, because the long-click handler reads popupWindow and
        // views.
        getWindowExample();

        getOnLongListener();

        // Starts the download only after the views are bound, because the callbacks write to the
        // progress bar and the label.
        getDowloadPic(url);

    }

    // 下载图片
    public void getDowloadPic(String path){

          imageLoader = ImageLoader.getInstance();
          imageLoader.displayImage(path, imageView_MyPhotoViewFragment_view_show, DisplayImageOptions.getItemImageLoader(), new ImageLoadingListener() {

              @Override
              public void onLoadingStarted(String imageUri, View view) {

                  progressBar_MyPhotoViewFragment_view_show.setVisibility(View.VISIBLE);
                  // Each new load resets the label to 0% before any progress callback arrives.
                  textView_MyPhotoViewFragment_DownloadSpeedProgress_view_show.setText("0%");
                  textView_MyPhotoViewFragment_DownloadSpeedProgress_view_show.setVisibility(View.VISIBLE);
              }

              @Override
              public void onLoadingFailed(String imageUri,
                                          View view, FailReason failReason) {

                  MyToast.isShow(getActivity(), R.string.photo_eroor);
                  progressBar_MyPhotoViewFragment_view_show.setVisibility(View.GONE);
                  textView_MyPhotoViewFragment_DownloadSpeedProgress_view_show.setVisibility(View.GONE);
              }

              @Override
              public void onLoadingComplete(String imageUri,
                                            View view, Bitmap loadedImage) {

                  // Saving works only after this runs; before it, bitmap is still null or holds
                  // the previous image.
                  bitmap = loadedImage;
                  progressBar_MyPhotoViewFragment_view_show.setVisibility(View.GONE);
                  textView_MyPhotoViewFragment_DownloadSpeedProgress_view_show.setVisibility(View.GONE);
              }

              @Override
              public void onLoadingCancelled(String imageUri, View view) {

              }
          }, new ImageLoadingProgressListener() {

              @Override
              public void onProgressUpdate(String imageUri, View view,
                                           int current, int total) {

                  int total_length =0;
                  // total_length is always 0, so this is current/total as a percent. For example,
                  // current 512 and total 2048 gives 0.25 × 100 = 25, shown as "25%".
                  int progrees = (int)(((float) (total_length + current)/total)*100);
                  progressBar_MyPhotoViewFragment_view_show.setProgress(progrees);
                  textView_MyPhotoViewFragment_DownloadSpeedProgress_view_show.setText(String.valueOf(String.format("%s%s", progrees,"%"))); //下载进度显示

              }
          });
      }

    // 图片长按显示
    public void getOnLongListener(){

       photoViewAttacher.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
           public boolean onLongClick(View v) {

               // The same long press both opens and closes the popup; returning true consumes the
               // event, so no tap fires with it.
               if (popupWindow.isShowing()) {

                  popupWindow.dismiss();
              } else {

                  popupWindow.showAtLocation(views, Gravity.BOTTOM, 0, 0);
              }

              return true;
            }
       });

        photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {

                // A single tap on the photo closes the whole activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    // 弹出窗口初始化
    public void getWindowExample(){

       views = LayoutInflater.from(getActivity()).inflate(R.layout.preservation_dialog, null);
       // A second injection, run against the popup's own layout, so the annotated save/cancel
       // fields and click handler bind to views inside the popup.
       ViewUtils.inject(this, views);
       popupWindow = new PopupWindow(views, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
       popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
       popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
       // Outside touches dismiss the popup; the animation style slides it in from the bottom.
       popupWindow.setOutsideTouchable(true);
       popupWindow.setAnimationStyle(R.style.AnimBottom);
   }

    //保存图片至本地
   public void getDowloadPhotoLocal(String url){

       // With no mounted SD card nothing is written and no toast appears.
       if (SDCardHelper.isSDCardMounted()){

          getPicName(url);

          String avatarsPath = ConstantUtil.getAvatarsPath();

          DateFormat df = new DateFormat();

          // The name is the current time in pattern yyyyMMdd_hhmmss plus the url's extension. For
          // example, ".../b.jpg" yields that timestamp followed by ".jpg", and a url with no dot
          // yields the timestamp alone.
          String fileName = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + getPicName(url);

          File file = new File(avatarsPath, fileName);

          byte [] data = ImageUtils.BitmapBytes(bitmap);

          String path = ImageUtils.getBitmapWrite(data, file);

          // Success means the path returned by the writer names an existing regular file. The scan
          // broadcast and toast then use the planned file, not the returned path.
          if (PreservationSuccess(new File(path))){

              finish(file);
              MyToast.isShow(getActivity(),getResources().getString(R.string.Preservationsuccess));

          }else {

              MyToast.isShow(getActivity(),R.string.Preservationerror);
          }

       }
     }

    // 判断图片是否保存成功
    public boolean PreservationSuccess(File file){

        // Returns false both when nothing exists at the path and when it is a directory.
        return file.isFile();
    }

    // 获取图片后缀名
    public String getPicName(String url){

        // Returns the file name's text from its last dot on, dot included, e.g. "a/b.jpg" gives
        // ".jpg"; a name with no dot gives "" (a dot in the host or the query does not count).
        String file = Uri.parse(url).getLastPathSegment();
        int index = file == null ? -1 : file.lastIndexOf(".");
        String type = index < 0 ? "" : file.substring(index);

        return type;

    }

    // 保存成功后通知刷新
    public void finish(File file) {

        // Asks the media scanner to index the new file so it appears in gallery apps.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        getActivity().sendBroadcast(intent);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the popup window from outliving the fragment's view.
        popupWindow.dismiss();
        if (bitmap != null){
            // Frees the loaded image's pixel memory. The field is not cleared, so the bitmap must
            // not be drawn or saved after this.
            bitmap.recycle();
        }
    }
}
