/*
 * Then step for camera captures. It hands the activity result, along with the output file and its
 * temporary flag, to the owner's buildResultUri and wraps the URI in a resolved future.
 */
package com.lanrotro.appfront;

import android.content.Intent;

import appfront.executor.Future;
import appfront.executor.Then;
import appfront.util.Pair;

import java.io.File;
import java.io.IOException;
import java.net.URI;

//=============================================================================
class PickedFileHandler extends Then
{
    final ImagePickerController2 owner;
    private final File file;
    private final boolean temporary;

    //=========================================================================
    PickedFileHandler( ImagePickerController2 owner, File file, boolean temporary)
  {
      this.owner = owner;
        this.file = file;
        this.temporary = temporary;
    }

    //=========================================================================
    @Override
    public Future didSuccess(Object value)
    {
        return resolveUri((Pair<Integer, Intent>) value);
    }

    //=========================================================================
    public Future<URI> resolveUri(Pair<Integer, Intent> result)
    {
        try
        {
            return Future.valueOf(owner.buildResultUri(result, file, temporary));
        }
        catch (IOException e)
        {
            // Only IOException becomes a failed future here; a CancellationException from
            // buildResultUri propagates out of didSuccess.
            return Future.errorOf(e);
        }
    }
}
