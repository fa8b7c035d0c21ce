package jp.co.fendavex.tankenmarusmart;

public class Constants {

    /**
     * Independent of BuildConfig.DEBUG.
     */
    public static final boolean DEBUG = false;
    public static final boolean TEST  = false;

    //  接続タイムアウト(ms)
    public static int TCP_CONNECT_TIMEOUT     = 5000;
    //  未接続時の再接続までの猶予時間(s)
    public static int TCP_CONNECT_RETRY_WAIT  = 1;

    /**
     * These fields are not final, so they can be changed at runtime. All three ports share one
     * value.
     */
    public static String SERVER_ADDRESS       = "192.168.128.1";
    public static int    SERVER_TCP_PORT      = 3162;
    public static int    SERVER_UDP_PORT      = 3162;
    public static int    MY_UDP_RECEIVE_PORT  = 3162;

}
