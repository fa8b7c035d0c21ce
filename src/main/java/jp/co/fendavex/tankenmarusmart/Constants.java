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
     * value. The system properties tankenmaru.server.address and tankenmaru.server.port replace
     * the defaults (runs and tests against a stand-in unit on this machine).
     */
    public static String SERVER_ADDRESS       = System.getProperty("tankenmaru.server.address", "192.168.128.1");
    public static int    SERVER_TCP_PORT      = Integer.getInteger("tankenmaru.server.port", 3162);
    public static int    SERVER_UDP_PORT      = Integer.getInteger("tankenmaru.server.port", 3162);
    public static int    MY_UDP_RECEIVE_PORT  = Integer.getInteger("tankenmaru.server.port", 3162);

}
