/*
 * Completion handler for a sound-loading future that deletes the temporary file it was given,
 * whether loading succeeds or fails.
 */
package com.lanrotro.appfront;

import appfront.executor.Done;

import java.io.File;

/**
 * Deletes the temporary cache file afterwards.
 *
 */
class TempFileCleaner extends Done {
  final SoundCacheWriter writer;
  private final File tempFile;

  TempFileCleaner(SoundCacheWriter writer, File tempFile) {
    this.writer = writer;
    this.tempFile = tempFile;
  }

  @Override
  public void didSuccess(Object result) {
    this.onLoaded((Sound) result);
  }

  public void onLoaded(Sound result) {
    this.tempFile.delete();
  }

  @Override
  public void didFail(Throwable error) {
    this.tempFile.delete();
  }
}
