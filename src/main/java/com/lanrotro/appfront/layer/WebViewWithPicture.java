/*
 * WebView subclass that keeps a back-reference to its WebLayer2 and answers every capturePicture
 * call with one blank Picture made at construction.
 */
package com.lanrotro.appfront.layer;

import android.content.Context;
import android.graphics.Picture;
import android.webkit.WebView;

class WebViewWithPicture extends WebView {
  private Picture picture = new Picture();
  final WebLayer2 owner;

  WebViewWithPicture(WebLayer2 owner, Context context) {
    super(context);
    this.owner = owner;
  }

  @Override
  public Picture capturePicture() {
    return picture;
  }
}
