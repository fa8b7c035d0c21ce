/*
 * Observer registered while a camera capture is pending. If the app reports that it will
 * terminate, a temporary output file is deleted, while a DCIM file is handed to the media scanner.
 */
package com.lanrotro.appfront;

import android.media.MediaScannerConnection;

import appfront.application.ApplicationStateNotification;
import appfront.application.ApplicationStateObserver;

import java.io.File;

//=============================================================================
class TempFileCleanupObserver extends ApplicationStateObserver
{
    final ImagePickerController2 owner;
    private final boolean temporary;
    private final File file;

    //=========================================================================
    TempFileCleanupObserver(ImagePickerController2 owner, boolean temporary, File file)
  {
      this.owner = owner;
        this.temporary = temporary;
        this.file = file;
    }

    //=========================================================================
    @Override
    public void applicationWillTerminate(ApplicationStateNotification notification)
    {
        super.applicationWillTerminate(notification);

        // If deletion fails, the file is scheduled for deletion at JVM exit instead.
        if (temporary)
        {
            if (file.exists())
            {
                if (!file.delete())
                    file.deleteOnExit();
            }
        }
        else
            MediaScannerConnection.scanFile(owner.getHost().getContext(), new String[]{file.getAbsolutePath()}, null, null);
    }
}
