/*
 * Turns fetched font bytes into a Typeface by writing them to "temp.ttf" in the app cache
 * directory, creating the typeface from that file, then deleting the file. An IOException produces
 * a failed future rather than a thrown exception.
 */
package com.lanrotro.appfront.graphics;

import android.graphics.Typeface;

import appfront.executor.Future;
import appfront.executor.Then;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

class TypefaceFileThen extends Then<ByteBuffer, Typeface> {
  final TextRenderer owner;

  TypefaceFileThen(TextRenderer owner) {
    this.owner = owner;
  }

  @Override
  public Future<Typeface> didSuccess(ByteBuffer data) {
    return loadTypeface(data);
  }

  public Future<Typeface> loadTypeface(ByteBuffer data) {
    File file = new File(owner.context.getCacheDir(), "temp.ttf");
    try {
      OutputStream os = new FileOutputStream(file);
      try {
        if (data.hasArray()) {
          // Heap buffers are written straight from the backing array, starting at the current
          // position, and the position is not moved.
          os.write(data.array(), data.arrayOffset() + data.position(), data.remaining());
        } else {
          byte[] buffer = new byte[8*1024];
          int bytesRead;
          // Direct buffers are copied in chunks of at most 8192 bytes; for example, 20000
          // remaining bytes go as 8192, 8192 and 3616, which consumes the buffer.
          while ((bytesRead = Math.min(buffer.length, data.remaining())) != 0) {
            data.get(buffer, 0, bytesRead);
            os.write(buffer, 0, bytesRead);
          }
        }
      } finally {
        os.close();
      }

      Typeface typeface = Typeface.createFromFile(file);
      return Future.<Typeface>valueOf(typeface);
    } catch (IOException error) {
      return Future.<Typeface>errorOf(error);
    } finally {
      // If the delete fails, the file is left to be removed when the JVM exits.
      if (!file.delete()) {
        file.deleteOnExit();
      }
    }
  }
}
