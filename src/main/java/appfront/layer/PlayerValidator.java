/*
 * Accepts a player value only when it is null or when its checkAccess call returns true, so
 * clearing the player always passes.
 */
package appfront.layer;

import appfront.media.MediaPlayer;
import appfront.property.ObjectValueValidator;

class PlayerValidator extends ObjectValueValidator {

    @Override
    public boolean checkValue(final Object value) {
        return isPlayerValid((MediaPlayer) value);
    }


    public boolean isPlayerValid(final MediaPlayer value) {
        return value == null || value.checkAccess();
    }

}
