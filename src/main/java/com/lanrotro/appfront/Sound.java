/*
 * A disposable sound that can be played, stopped and given a volume.
 */
package com.lanrotro.appfront;

import appfront.runtime.Disposable;

public interface Sound extends Disposable {
  void play2();

  void setVolume(float volume);

  void stop();
}
