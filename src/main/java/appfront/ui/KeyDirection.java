/*
 * Maps key events to one of four arrow directions.
 */
package appfront.ui;

import appfront.event.KeyEvent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum KeyDirection
{
	@Nonnull UP, @Nonnull LEFT, @Nonnull DOWN, @Nonnull RIGHT;

	@Nullable
	static KeyDirection directionOf( @Nonnull final KeyEvent event )
	{
		KeyDirection direction;
		// Diagonal codes collapse to UP or DOWN, so the vertical part wins, and any other code
		// yields null, which callers must handle.
		switch( event.getCode() )
		{
			case UP:
			case UP_LEFT:
			case UP_RIGHT:
				direction = UP;
				break;
			case LEFT:
				direction = LEFT;
				break;
			case DOWN:
			case DOWN_LEFT:
			case DOWN_RIGHT:
				direction = DOWN;
				break;
			case RIGHT:
				direction = RIGHT;
				break;
			default:
				direction = null;
		}

		return direction;
	}
}
