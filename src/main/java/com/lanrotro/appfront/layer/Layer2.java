package com.lanrotro.appfront.layer;

import appfront.executor.Future;
import appfront.executor.Priority;
import appfront.runtime.IAdaptable;

/**
 * Base interface for a layer.
 */
public interface Layer2 extends IAdaptable {

  void onStart();

  void onStop();

  /**
   * DeferredWebLayer is not involved here; UnsupportedCanvasContext reports failure only through
   * the returned future.
   */
  Future<Layer2> preload(Priority priority);

  /**
   * Whether the layer is ready to use.
   */
  boolean isReady();

  void release();

}
