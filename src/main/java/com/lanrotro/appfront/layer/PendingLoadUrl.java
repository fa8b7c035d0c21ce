/*
 * Deferred loadUrl call: run forwards the stored URL and the header copy DeferredWebLayer made to
 * the owner's delegate as read at run time, so a delegate must be set.
 */
package com.lanrotro.appfront.layer;

import java.util.Map;

class PendingLoadUrl implements Runnable {

  final DeferredWebLayer owner;

  private final String url;

  private final Map headers;

  PendingLoadUrl(DeferredWebLayer owner, String url, Map headers) {
    this.owner = owner;
    this.url = url;
    this.headers = headers;
  }

  @Override
  public void run() {
    owner.delegate.loadUrl(url, headers);
  }

}
