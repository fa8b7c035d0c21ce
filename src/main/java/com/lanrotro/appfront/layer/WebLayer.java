/*
 * Combines a disposable layer surface with web view control: loading a URL with headers or HTML
 * with a base URL, back and forward navigation, reload and stop, load-state queries, scrolling,
 * visibility and a WebViewDelegate for callbacks; findWidget may return null.
 */
package com.lanrotro.appfront.layer;

import appfront.runtime.Disposable;
import appfront.ui.WebView;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface WebLayer extends Disposable, LayerSurface2 {

  @Nullable
  <T> T findWidget(@Nonnull WebView view, @Nonnull Class<T> type);

  void setCallback(@Nonnull WebViewDelegate callback);

  void loadData(@Nonnull String baseUrl, @Nonnull String html);

  void loadUrl(@Nonnull String url, @Nonnull Map<String, String> headers);

  void setScrollEnabled(boolean enabled);

  void setVisible(boolean visible);

  boolean canGoBack();

  boolean canGoForward();

  boolean isLoading();

  @Nonnull
  String getUrl();

  void reload();

  void stopLoading();

  void goBack();

  void goForward();

}
