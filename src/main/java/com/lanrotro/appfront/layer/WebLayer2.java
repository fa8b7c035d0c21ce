/*
 * Shows an Android WebView as a floating window over the display-list layer. The view sits at
 * index 0 of a FrameLayout, which setImage places in a borderless Dialog at the bounds that
 * setBounds scales from logical units. A bitmap taken from the passed Image, if there is one, is
 * stacked above the page in the same container. Window position, size and focusability are kept in
 * fields, so they apply both to an open dialog and to one created later. The dialog lives from
 * setImage until show or dispose, and show removes the application-state observer before it
 * dismisses the window.
 */
package com.lanrotro.appfront.layer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import appfront.application.Application;
import appfront.application.ApplicationStateNotification;
import appfront.event.KeyEventBuilder;
import appfront.event.NotificationCenter;
import appfront.event.ObserverRegistration;
import appfront.graphics.Image;

import com.lanrotro.appfront.DisposableRegistry;
import com.lanrotro.appfront.layer.displaylist.DisplayListLayer;

import java.util.Map;

public class WebLayer2 implements WebLayer {

  /**
   * Bounds in window pixels, already multiplied by the layer scale; they stay zero until setBounds
   * runs.
   */
  private int boundsX, boundsY;
  private int boundsWidth, boundsHeight;

  /**
   * Clears FLAG_NOT_FOCUSABLE so the dialog can take focus and key input, and sets it otherwise;
   * the caller must pass attrs back to setAttributes for it to take effect.
   */
  private static void applyFocusable(WindowManager.LayoutParams attrs, boolean focusable) {
    if (focusable) {
      attrs.flags = attrs.flags &~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    } else {
      attrs.flags = attrs.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }
  }

  private ImageView snapshotView;
  private Dialog dialog;
  private FrameLayout container;

  WebView webView;
  WebViewDelegate listener;
  KeyEventBuilder keyEvents = new KeyEventBuilder();

  /**
   * Calls WebView.onPause by reflection; a failed lookup or call is swallowed and leaves the view
   * unpaused.
   */
  final void pauseWebView() {
    try {
      WebView.class.getMethod("onPause").invoke(webView);
    } catch (Exception x) {
    }
  }

  final void resumeWebView() {
    try {
      WebView.class.getMethod("onResume").invoke(webView);
    } catch (Exception x) {
    }
  }

  private boolean focusable;
  private ObserverRegistration stateObserver;
  boolean pageLoaded;

  private Context context;
  private DisplayListLayer layer;

  public WebLayer2(Context context, DisplayListLayer layer) {
    this.context = context;
    this.layer = layer;
    initWebView();
    DisposableRegistry.register(this);
  }

  /**
   * Builds the WebView with JavaScript on and zoom buttons hidden, and hands this layer to its
   * client, chrome client and key listener. It puts the view first in the container, so children
   * added later draw over it.
   */
  @SuppressLint("SetJavaScriptEnabled")
  private void initWebView() {
    webView = new WebViewWithPicture(this, context);
    try {
      // Optional reflective setting: if setUserAgent(int) is absent, the error is printed and
      // setup goes on.
      WebSettings.class.getMethod("setUserAgent", int.class).invoke(webView.getSettings(), 1);
    } catch (Throwable t) {
      t.printStackTrace();
    }
    webView.getSettings().setJavaScriptEnabled(true);
    try {
      WebSettings.class.getMethod("setDisplayZoomControls", boolean.class).
          invoke(webView.getSettings(), Boolean.FALSE);
    } catch (Exception e) {
      // ignore
    }
    webView.setWebViewClient(new WebLayerClient(this));
    webView.setWebChromeClient(new WebLayerChromeClient(this));
    webView.setOnKeyListener(new WebLayerKeyListener(this));
    pageLoaded = false;
    container = new FrameLayout(context);
    container.addView(webView, 0);
  }

  /**
   * Teardown order is: detach the view and its picture listener, stop timers and the view, then
   * destroy it; the null that follows is what isDisposed reads.
   */
  private void destroyWebView() {
    if (webView != null) {
      container.removeView(webView);
      webView.setPictureListener(null);
      webView.pauseTimers();
      pauseWebView();
      webView.destroy();
      webView = null;
    }
  }

  private void installPictureListener() {
    webView.setPictureListener(new WebLayerPictureListener(this));
  }

  /**
   * Stops picture callbacks and takes the snapshot image off the container; the snapshotView field
   * stays set until resetDialog.
   */
  final void clearSnapshot() {
    if (webView != null) {
      webView.setPictureListener(null);
    }
    if (snapshotView != null) {
      container.removeView(snapshotView);
    }
  }

  /**
   * Scales logical coordinates by layer.getScale(), rounding the origin and rounding the size up.
   * At scale 2, x 10.3 gives 21 and width 10.2 gives ceil(20.4) = 21.
   */
  @Override
  public void setBounds(
      float logicalX, float logicalY, float logicalWidth, float logicalHeight) {
    int win_x = Math.round(layer.getScale() * logicalX);
    int win_y = Math.round(layer.getScale() * logicalY);
    int win_width = (int) Math.ceil(layer.getScale() * logicalWidth);
    int win_height = (int) Math.ceil(layer.getScale() * logicalHeight);
    // Unchanged bounds skip the window update. An open dialog gets new attributes, and the
    // container is re-measured and laid out at exactly the new size.
    if (boundsX != win_x || boundsY != win_y ||
        boundsWidth != win_width || boundsHeight != win_height) {
      boundsX = win_x;
      boundsY = win_y;
      boundsWidth = win_width;
      boundsHeight = win_height;
      if (dialog != null) {
        WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
        attrs.x = win_x;
        attrs.y = win_y;
        attrs.width = win_width;
        attrs.height = win_height;
        dialog.getWindow().setAttributes(attrs);
        container.measure(
            View.MeasureSpec.makeMeasureSpec(win_width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(win_height, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, win_width, win_height);
      }
    }
  }

  /**
   * Dismisses an open dialog, dropping its application-state observer first so no state events
   * reach a closed window; the dialog field itself is not cleared here.
   */
  @Override
  public void show() {
    if (dialog != null) {
      if (stateObserver != null) {
        stateObserver.removeFromCenter();
        stateObserver = null;
      }
      dialog.dismiss();
    }
  }

  @Override
  public void setImage(Image image) {
    // Only the first call builds the window; while dialog is non-null, later calls and their image
    // are ignored.
    if (dialog == null) {
      dialog = new Dialog(webView.getContext(), -1);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
      attrs.x = boundsX;
      attrs.y = boundsY;
      attrs.width = boundsWidth;
      attrs.height = boundsHeight;
      // LEFT|TOP gravity makes x and y offsets from the top-left corner; with no dimming and
      // FLAG_NOT_TOUCH_MODAL, touches outside the window pass to windows behind it.
      attrs.gravity = Gravity.LEFT | Gravity.TOP;
      attrs.flags &=~ WindowManager.LayoutParams.FLAG_DIM_BEHIND;
      attrs.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
      attrs.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
      applyFocusable(attrs, focusable);
      dialog.getWindow().setAttributes(attrs);
      // A null image, or one with no Bitmap adapter, leaves only the web page in the container.
      android.graphics.Bitmap bitmap =
          (image == null ? null : image.
              getAdapter(android.graphics.Bitmap.class));
      if (bitmap != null) {
        snapshotView = new ImageView(webView.getContext());
        snapshotView.setImageBitmap(bitmap);
        container.addView(snapshotView);
      }
      // The container is measured and laid out at the stored bounds before it becomes the content
      // view.
      container.measure(
          View.MeasureSpec.makeMeasureSpec(boundsWidth, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(boundsHeight, View.MeasureSpec.EXACTLY));
      container.layout(0, 0, boundsWidth, boundsHeight);
      dialog.setContentView(container);
      dialog.setOnDismissListener(new WebLayerDismissListener(this));
      dialog.show();
      // Matches the web view's timers to the application state at show time; the observer
      // registered next receives ApplicationStateNotification events after that.
      if (Application.getSharedApplication().getApplicationState().isVisible()) {
        resumeWebView();
        webView.resumeTimers();
      } else {
        webView.pauseTimers();
        pauseWebView();
      }
      stateObserver = NotificationCenter.defaultCenter().addObserver(
          ApplicationStateNotification.TYPE, new WebLayerStateObserver(this));
    }
  }

  /**
   * Empties the dialog's content with a blank View, so the container leaves the old window and can
   * become the content of the next dialog that setImage builds.
   */
  protected void resetDialog() {
    if (dialog != null) {
      dialog.setContentView(new View(context));
      snapshotView = null;
      dialog = null;
    }
  }

  @Override
  public void setCallback(WebViewDelegate listener) {
    this.listener = listener;
  }

  @Override
  public boolean canGoBack() {
    return webView.canGoBack();
  }

  @Override
  public boolean canGoForward() {
    return webView.canGoForward();
  }

  /**
   * Reports the pageLoaded flag; this class itself only sets it to false, in initWebView.
   */
  @Override
  public boolean isLoading() {
    return pageLoaded;
  }

  @Override
  public String getUrl() {
    return webView.getUrl();
  }

  @Override
  public void goBack() {
    webView.goBack();
  }

  @Override
  public void goForward() {
    webView.goForward();
  }

  /**
   * Loads the string as UTF-8 HTML with baseHref as base URL and no history URL, then reinstalls
   * the picture listener that clearSnapshot removes.
   */
  @Override
  public void loadData(String html, String baseHref) {
    webView.loadDataWithBaseURL(baseHref, html, "text/html", "utf-8", null);
    installPictureListener();
  }

  /**
   * Like loadData, it reinstalls the picture listener after starting the load.
   */
  @Override
  public void loadUrl(String url, Map<String, String> headers) {
    webView.loadUrl(url, headers);
    installPictureListener();
  }

  @Override
  public void reload() {
    webView.reload();
  }

  @Override
  public void stopLoading() {
    webView.stopLoading();
  }

  /**
   * One flag drives overview mode, wide viewport and built-in zoom together.
   */
  @Override
  public void setScrollEnabled(boolean scrollEnabled) {
    webView.getSettings().setLoadWithOverviewMode(scrollEnabled);
    webView.getSettings().setUseWideViewPort(scrollEnabled);
    webView.getSettings().setBuiltInZoomControls(scrollEnabled);
  }

  /**
   * Only a request for exactly android.webkit.WebView gets the view; any other type, including a
   * subclass, gets null.
   */
  @Override
  public <T> T findWidget(appfront.ui.WebView view, Class<T> type) {
    return type == WebView.class ? type.cast(webView) : null;
  }

  /**
   * Stores the focusable flag for a future dialog and applies it at once to an open one.
   */
  @Override
  public void setVisible(boolean focusable) {
    this.focusable = focusable;
    if (dialog != null) {
      WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
      applyFocusable(attrs, this.focusable);
      dialog.getWindow().setAttributes(attrs);
    }
  }

  /**
   * Destroys the view first, then dismisses the dialog through show, then unregisters. Afterwards
   * isDisposed is true, and methods that use webView must not be called.
   */
  @Override
  public void dispose() {
    destroyWebView();
    show();
    DisposableRegistry.unregister(this);
  }

  @Override
  public boolean isDisposed() {
    return (webView == null);
  }

  /**
   * This layer supports neither release nor attachNode; both throw IllegalStateException.
   */
  @Override
  public void release() {
    throw new IllegalStateException();
  }

  @Override
  public LayerSurface2 attachNode(LayerNode windowLayer) {
    throw new IllegalStateException();
  }
}
