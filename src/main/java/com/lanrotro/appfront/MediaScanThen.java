/*
 * A continuation step that takes the File produced by the preceding step and asks Android's media
 * scanner to index it. It returns a Future that ScanCompletionListener completes with the scanned
 * item's URI or an error. The MIME type passed to the scanner is built from the stored extension.
 */
package com.lanrotro.appfront;

import android.media.MediaScannerConnection;

import appfront.executor.Future;
import appfront.executor.FutureValue;
import appfront.executor.Then;

import java.io.File;
import java.net.URI;

class MediaScanThen extends Then {
    final ImagePickerController2 host;
    private final String extension;

    MediaScanThen(ImagePickerController2 host, String extension) {
        this.host = host;
        this.extension = extension;
    }

    @Override
    public Future didSuccess(Object result) {
        return scan((File) result);
    }

    public Future<URI> scan(File file) {
        String[] paths = {file.getAbsolutePath()};
        // "jpg" becomes image/jpeg, and any other extension is appended as is, so "png" gives
        // image/png. The comparison is case-sensitive.
        String[] mimeTypes = {extension.equals("jpg") ? "image/jpeg" : "image/" + extension};
        FutureValue<URI> result = new FutureValue<>();
        MediaScannerConnection.scanFile(host.host.getContext(), paths, mimeTypes,
                new ScanCompletionListener(this, result));
        return result;
    }
}
