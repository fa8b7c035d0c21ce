/*
 * Loads sounds from a URI: an existing local file goes straight to loadFromFile, anything else is
 * fetched as a buffer and staged in a file by SoundCacheWriter.
 */
package com.lanrotro.appfront;

import appfront.executor.Future;
import appfront.io.ResourceRequest;

import java.io.File;
import java.net.URI;

public abstract class SoundCache {
  public Future<Sound> loadFromUri(URI uri, final int loadFlags) {
    if (uri.getScheme().equalsIgnoreCase("file") && new File(uri).exists()) {
      return this.loadFromFile(new File(uri), loadFlags);
    } else {
      return new ResourceRequest(uri).executeAsBuffer().then(new SoundCacheWriter(this, loadFlags));
    }
  }

  public abstract Future<Sound> loadFromFile(File file, int loadFlags);

  public abstract void dispose();
}
