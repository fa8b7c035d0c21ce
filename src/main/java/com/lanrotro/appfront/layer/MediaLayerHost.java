/*
 * Contract for a host with an optional MediaPlayer; observing any player, null included, yields a
 * non-null PropertyChange.
 */
package com.lanrotro.appfront.layer;

import appfront.media.MediaPlayer;
import appfront.property.PropertyChange;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface MediaLayerHost {
	
	@Nonnull
	 PropertyChange observePlayer(@Nullable final MediaPlayer player);
	
	@Nullable
	MediaPlayer getPlayer();
}
