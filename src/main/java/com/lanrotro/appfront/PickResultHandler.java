/*
 * Maps a gallery activity result, a pair of result code and intent, to a future URI. The URI is
 * the intent's data URI prefixed with the platform: scheme, or the future fails with
 * CancellationException.
 */
package com.lanrotro.appfront;

import android.content.Intent;

import appfront.executor.Future;
import appfront.executor.Then;
import appfront.util.Pair;

import java.net.URI;
import java.util.concurrent.CancellationException;

//=============================================================================
class PickResultHandler extends Then
{
    final ImagePickerController2 owner;

    //=========================================================================
    PickResultHandler( ImagePickerController2 owner)
  {
      this.owner = owner;
  }

    //=========================================================================
    @Override
    public Future didSuccess(Object value)
    {
        return resolveResult((Pair<Integer, Intent>) value);
    }

    //=========================================================================
    public Future<URI> resolveResult(Pair<Integer, Intent> result)
    {
        Intent data = result.getRight();
        
        // A missing intent or data URI means nothing was picked; the result code is not consulted.
        if (data == null || data.getData() == null)
            return Future.errorOf(new CancellationException());
        else
            return Future.valueOf(URI.create("platform:" + data.getData()));
    }
}
