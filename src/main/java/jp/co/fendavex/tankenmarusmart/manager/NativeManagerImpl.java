/*
 * Android implementation of NativeManager that reports the external storage path, hands files to
 * the media scanner, and holds a single Wi-Fi multicast lock shared by all instances.
 */
package jp.co.fendavex.tankenmarusmart.manager;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.wifi.WifiManager;
import android.os.Environment;

public class NativeManagerImpl extends NativeManager {

    private Context mContext;

    public NativeManagerImpl(Context context) {
        mContext = context;
    }

    @Override
    public final String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    @Override
    public void callMediaScan(String[] files, String[] mime_types) {
        MediaScannerConnection.scanFile(mContext, files, mime_types, null);
    }

    /**
     * Static, so one lock is shared across every instance; null means no lock is held.
     */
    private static WifiManager.MulticastLock mMulticastLock;

    @Override
    public void acquireMulticastLock() {
        // Acquires at most once until released. The lock is reference counted but acquired a
        // single time, so the one release below frees it.
        if (mMulticastLock == null) {
            final WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            mMulticastLock = wifiManager.createMulticastLock("TANKENMARUSMART");
            mMulticastLock.setReferenceCounted(true);
            mMulticastLock.acquire();
        }
    }

    @Override
    public void releaseMulticastLock() {
        if (mMulticastLock != null) {
            mMulticastLock.release();
            mMulticastLock = null;
        }
    }
}
