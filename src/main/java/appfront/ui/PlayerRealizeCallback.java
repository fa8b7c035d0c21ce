package appfront.ui;

import appfront.executor.Done;
import appfront.media.MediaPlayer;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lays the player view out again once its player is realized and its media size is known.
 */
class PlayerRealizeCallback extends Done<MediaPlayer> {

    final PlayerView view;

    PlayerRealizeCallback(PlayerView view) {
        this.view = view;
    }

    @Override
    public void didSuccess(MediaPlayer player) {
        view.setNeedsLayout();
    }

    @Override
    public void didFail(Throwable e) {
        // The view keeps its layout.
        Logger.getLogger("View").log(Level.WARNING, "Player realization failed", e);
    }
}
