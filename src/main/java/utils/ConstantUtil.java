/*
 * Builds file paths on the SD card root obtained from SDCardHelper. Avatars and audio go under
 * "touchyo", and there is a separate "Touch_Yo" directory. The three String flags at the top are
 * mutable statics.
 */
package utils;

import helper.SDCardHelper;

import java.io.File;

public class ConstantUtil {

    public static String USER_STATE = "false";

    public static String BACK = "true";

    public static String MONITOR = "false";

    public static final String YO_PATH="touchyo";

    public static final String PIC_NAME="photo";

    public static final String AUDIO_NAME="audio";

    public static final String HEAD_NAME=".png";

    public static final String VOICE_NAME=".amr";

    public static final String USER_PATH="Touch_Yo";

    public static String SYS_ID="200400666668";


    /**
     * For userid "42" this gives the SD root followed by /touchyo/photo/42.png.
     */
    public static String getAvatarsPath(String userid) {
        return SDCardHelper.getSDCardPath()+ File.separator+YO_PATH+File.separator+PIC_NAME+File.separator+userid+HEAD_NAME;
    }

    /**
     * Unlike the other directory getters, this one has no trailing separator, so callers add one
     * before a file name.
     */
    public static String getAudioPath(){

        return SDCardHelper.getSDCardPath()+File.separator+YO_PATH+File.separator+AUDIO_NAME;
    }


    public  static  String  getAvatarsPath(){
        return SDCardHelper.getSDCardPath()+File.separator+USER_PATH+File.separator;
    }

    public  static  String  getAvatarsHeadPath(){
        return SDCardHelper.getSDCardPath()+File.separator+YO_PATH+File.separator+PIC_NAME+File.separator;
    }

    public  static  String  cacheFilePath(){
        return SDCardHelper.getSDCardPath()+File.separator+YO_PATH+File.separator;
    }
}
