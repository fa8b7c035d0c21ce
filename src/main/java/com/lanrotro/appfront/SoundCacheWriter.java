/*
 * Copies a downloaded buffer into a new file in the application cache directory, then loads a
 * sound from that file through the owning cache. The returned future gets a TempFileCleaner that
 * removes the file once loading ends; an I/O failure deletes the file and becomes a failed future.
 */
package com.lanrotro.appfront;

import appfront.application.Application;
import appfront.executor.Future;
import appfront.executor.Then;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Writes a sound clip to a temporary file and then creates a sound from that temporary sound file.
 *
 */
class SoundCacheWriter extends Then {
  final SoundCache cache;
  private final int loadFlags;

  SoundCacheWriter(SoundCache cache, int loadFlags) {
    this.cache = cache;
    this.loadFlags = loadFlags;
  }

  @Override
  public Future didSuccess(Object data) {
    return this.writeToCache((ByteBuffer) data);
  }

  public Future<Sound> writeToCache(ByteBuffer data) {
    try {
      File file = this.newCacheFile();
      try {
        OutputStream ostream = new FileOutputStream(file);
        try {
          if (data.hasArray()) {
            // A backing array is written in one call from the buffer's position; the buffer's
            // position is not advanced.
            ostream.write(data.array(), data.arrayOffset() + data.position(), data.remaining());
          } else {
            // Other buffers are copied out in chunks; e.g. 40000 bytes remaining go as 16384,
            // 16384 and 7232.
            byte[] buffer = new byte[16384];
            while (data.hasRemaining()) {
              int count = Math.min(buffer.length, data.remaining());
              data.get(buffer, 0, count);
              ostream.write(buffer, 0, count);
            }
          }
        } finally {
          ostream.close();
        }

        Future<Sound> future = this.cache.loadFromFile(file, this.loadFlags);
        future.done(new TempFileCleaner(this, file));
        return future;
      } catch (Throwable error) {
        // Any failure after the file is chosen removes it before the error propagates; an
        // IOException is then returned as a failed future.
        file.delete();
        throw error;
      }
    } catch (IOException error) {
      return Future.errorOf(error);
    }
  }

  private File newCacheFile() {
    File dir = new File(Application.getSharedApplication().getApplicationCacheDirectory());

    for (;;) {
      // Random names are tried until one does not exist yet.
      File file = new File(dir, "appfrontSoundPool" + Math.random() + ".bin");
      if (!file.exists()) return file;
    }
  }
}
