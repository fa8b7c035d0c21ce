/*
 * Enumerates five kinds of layer: normal, text, scroll, text input and player.
 */
package com.lanrotro.appfront.layer;

import javax.annotation.Nonnull;

public enum LayerType {
	
	@Nonnull NORMAL,
	@Nonnull TEXT,
	@Nonnull SCROLL,
	@Nonnull TEXT_INPUT,
	@Nonnull PLAYER;
	
}
