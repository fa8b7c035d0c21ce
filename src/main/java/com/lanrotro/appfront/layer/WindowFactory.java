/*
 * Creates a Window over the main screen's bounds while the target host and argument sit in static
 * fields, where code run during Window construction can read them.
 */
package com.lanrotro.appfront.layer;

import appfront.math.Color;
import appfront.ui.Screen;
import appfront.ui.Window;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class WindowFactory {
	
	@Nullable public static LayerHost currentTarget;
	@Nullable public static Object currentArgument;
	@Nonnull public static final Color backgroundColor = Color.createRGB(0xee0077);
	
	public static Window createWindow(final LayerHost obj, final Object paramObj) {
		try {
			currentTarget = obj;
			currentArgument = paramObj;
			return new Window(Screen.getMainScreen(), Screen.getMainScreen().getBounds(), true);
		} finally {
			currentTarget = null;
			currentArgument = null;
		}
	}
	
}
