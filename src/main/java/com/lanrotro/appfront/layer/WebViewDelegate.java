package com.lanrotro.appfront.layer;

import appfront.event.KeyEvent;
import appfront.event.KeyEventBuilder;
import appfront.ui.WebViewLoadError;

import javax.annotation.Nonnull;

/**
 * Receives callbacks from a {@link WebLayer}.
 */
public interface WebViewDelegate {

  /**
   * Builds a key event from a given {@link KeyEventBuilder}.
   */
  @Nonnull
  KeyEvent buildKeyEvent(@Nonnull KeyEventBuilder eventBuilder);

  /**
   * The page callbacks carry no url; WebLayer.getUrl gives the current one.
   */
  void onPageStarted();

  /**
   * All three arguments are non-null; only the status is typed, while description and url are
   * plain strings.
   */
  void onLoadError(@Nonnull WebViewLoadError status, @Nonnull String description,
      @Nonnull String url);

  boolean shouldOverrideUrl(@Nonnull String url);

  void onPageFinished();

}
