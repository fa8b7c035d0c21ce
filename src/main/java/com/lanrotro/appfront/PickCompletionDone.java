/*
 * Final callback on a camera capture's result future. On either outcome it removes the termination
 * observer registered before launch. On success a non-temporary file is passed to the media
 * scanner; on failure the file is deleted.
 */
package com.lanrotro.appfront;

import android.media.MediaScannerConnection;

import appfront.event.ObserverRegistration;
import appfront.executor.Done;

import java.io.File;
import java.net.URI;

//=============================================================================
class PickCompletionDone extends Done
{
    final ImagePickerController2 owner;
    private final ObserverRegistration registration;
    private final boolean temporary;
    private final File file;

    //=========================================================================
    PickCompletionDone( ImagePickerController2 owner, ObserverRegistration registration, boolean temporary, File file)
  {
      this.owner = owner;
        this.registration = registration;
        this.temporary = temporary;
        this.file = file;
    }

    //=========================================================================
    @Override
    public void didSuccess(Object result)
    {
        onPicked((URI) result);
    }

    //=========================================================================
    public void onPicked(URI result)
    {
        // Once the observer is removed, a later termination no longer deletes or rescans this
        // file.
        registration.removeFromCenter();

        if (!temporary)
            MediaScannerConnection.scanFile(owner.getHost().getContext(), new String[] {file.getAbsolutePath()}, null, null);
    }

    //=========================================================================
    @Override
    public void didFail(Throwable error)
    {
        registration.removeFromCenter();

        // On failure the file is removed whether it was temporary or in DCIM, and deleteOnExit is
        // the fallback when delete fails.
        if (file.exists())
        {
            if (!file.delete())
                file.deleteOnExit();
        }
    }
}
