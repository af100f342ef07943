/*
 * Int codes used as message or state identifiers, all in one flat namespace, plus one long
 * interval. The codes fall into groups: small values up to 0xd, a block near 0x3e8, a consecutive
 * block from 0x186a1 to 0x186a8, and a few separate values.
 */
package state;

public class DownloadState {

    public static final int COMPLETE = 0x00000003;

    public static final int ERROR = 0x00000004;

    public static final int START = 0x00000000;

    public static final int AHEAD= 0x00000002;

    public static final int NETWORK_ERROR = 0x00000005;

    public static final int NOT_ALLOWED = 0x0000000b;

    public static final int RECORDING_FAILURE = 0x0000000c;

    public static final int  UNKNOWN_ERROR= 0x0000000d;

    public static final int REPLY = 0x00000007;

    /**
     * Some pairs share a value: REFRESH and ACTION_TRANSLATE_DURATION at 0x3e8, CAMCEL_AUDIO and
     * ACCURATE at 0x3ec, START_TIMER and MESSAGE_TIME at 0x7D0, WEB and REQUESTINTERVAL at 0x64,
     * and PRESS_MARK and TITLE_TIME at 1. Java rejects two equal constants as labels in one
     * switch, so neither pair can be told apart there.
     */
    public static final  int REFRESH = 0x000003e8;

    public static final int WEB = 0x00000064;

    public static final  int MAIN_HEAD_DISAPPEAR= 0x00000BB8;

    public static final int  REQUESTINTERVAL_ERROR = 0x00001388;

    public static final int REQUESTINTERVAL = 0x00000064;

    public static final int PRESS_MARK = 0x00000001;

    /**
     * START_HTTP and COMPLETE_HTTP have the same values as RequestState.REQUEST_SUCCESS and
     * REQUEST_FAILURE.
     */
    public static final int START_HTTP = 0x000003e9;

    public static final int COMPLETE_ERRE = 0x000003eb;

    public static final int CAMCEL_AUDIO = 0x000003ec;

    public static final int COMPLETE_HTTP = 0x000003ea;

    public static final int ACTION_TRANSLATE_DURATION = 0x000003e8;

    public static final int START_TIMER = 0x000007D0;

    public static final int ACCURATE = 0x000003ec;

    public static final int MESSAGE_TIME = 0x000007D0;

    public static final int TITLE_TIME = 0x00000001;

    public static final int START_RECORDING = 0x000186a1;

    public static final int CANCEL_RECORDING = 0x000186a2;

    public static final int COMPLETE_RECORDING = 0x000186a3;

    public static final int USER_DATA_SUCCESS = 0x0001877E;

    public static final int TIME_SHORT = 0x000186A6;

    public static final int SDC_DOES_NOT_EXIST = 0x000186A7;

    public static final int SEN_AUDIO_MARK = 0x000186A8;

    public static final int MESSAGE_CANCEL_SEND = 0x000186A5;

    public static final int CONNTECT = 0x00001f40;

    public static final int LOGIN = 0x000003ed;

    public static final int USER_DATA_ERROR = 0x0007a4b0;

    public static final int  LOGIN_USER = 0x00002711;

    public static final int  AUDIO_START= 0x00002717;

    public static final int  CANCEL_AUDIO= 0x00002718;

    public static final int  CANCEL_AUDIO_RECORDING= 0x000186A4;

    public static final int  CANCEL_SEND_MESSAGE= 0x00002719;

    public static final int  ELIMINTAE_COLLECTION_OK= 0x000027E4;

    public static final int  ELIMINTAE_COLLECTION_ERROR= 0x000027E5;

    public static final int GPS_STATE= 0x00018f01;

    public static final int RECORDING= 0x00018774;

    public static final  long DOUBLE_CLICK_TIME_INTERVAL = 2000;



}
