/*
 * Builds Universal Image Loader display options. This class shares its simple name with the
 * library type, so the library class is written out in full.
 */
package utils;

import android.graphics.Bitmap.Config;

public class DisplayImageOptions {

    /**
     * Shows placeholder drawables while loading and on failure, and caches in memory and on disk.
     * RGB_565 uses two bytes per pixel and drops alpha.
     */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions getImageLoader(int realStubImage, int realImageForEmptyUri){

        com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(realStubImage) // 设置图片下载期间显示的图片
                .showImageOnFail(realImageForEmptyUri) // 设置图片加载失败时显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Config.RGB_565)  //设置图片的解码类型
                .build();  // 创建配置过得DisplayImageOption对象

        return  options;
    }

    /**
     * This variant caches on disk only and sets no placeholders.
     */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions getItemImageLoader(){
        com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Config.RGB_565)  //设置图片的解码类型
                .build();  // 创建配置过得DisplayImageOption对象

        return  options;
    }
}
