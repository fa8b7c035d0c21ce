/*
 * Deferred loadData call: run forwards the stored base URL and HTML to the owner's delegate as
 * read at run time, so a delegate must be set by then.
 */
package com.lanrotro.appfront.layer;

class PendingLoadData implements Runnable {

  final DeferredWebLayer owner;

  private final String baseUrl;

  private final String html;

  PendingLoadData(DeferredWebLayer owner, String baseUrl, String html) {
    this.owner = owner;
    this.baseUrl = baseUrl;
    this.html = html;
  }

  @Override
  public void run() {
    owner.delegate.loadData(baseUrl, html);
  }

}
