/*
 * Platform hooks for storage path, media scanning and Wi-Fi multicast locking, implemented per
 * platform.
 */
package jp.co.fendavex.tankenmarusmart.manager;

public abstract class NativeManager {
    public abstract String getSDCardPath();
    public abstract void callMediaScan(String[] files, String[] mime_types);
    public abstract void acquireMulticastLock();
    public abstract void releaseMulticastLock();
}
