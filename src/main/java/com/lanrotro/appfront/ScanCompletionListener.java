package com.lanrotro.appfront;

import android.media.MediaScannerConnection;
import android.net.Uri;

import appfront.executor.FutureValue;

import java.io.IOException;
import java.net.URI;

/**
 * Bridges the media scanner's callback into the FutureValue returned by MediaScanThen.scan.
 */
class ScanCompletionListener implements MediaScannerConnection.OnScanCompletedListener {
    final MediaScanThen parent;
    private final FutureValue result;

    ScanCompletionListener(MediaScanThen parent, FutureValue result) {
        this.parent = parent;
        this.result = result;
    }

    @Override
    public void onScanCompleted(String localPath, Uri uri) {
        // A null uri means the scan failed. The "platform:" prefix makes the Android Uri text
        // parse as a java.net.URI.
        if (uri == null) {
            result.setError(new IOException("Media scan failed: " + localPath));
        } else {
            result.setResult(URI.create("platform:" + uri));
        }
    }
}
