/*
 * Base class for the callback that receives a control's events; the animation event argument may
 * be null.
 */
package appfront.ui;

import appfront.event.Event;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class ControlTarget
{
	public abstract void action( @Nonnull Control control, @Nonnull ControlEvent event, @Nullable Event animation );
}
