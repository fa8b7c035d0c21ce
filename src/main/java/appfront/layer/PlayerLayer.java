/*
 * A layer type that shows the content of a MediaPlayer. The player property goes through
 * MediaPlayerHolder for storage and PlayerValidator for checks. The model and presentation are
 * both PlayerLayer instances, and the peer comes from the layer node's style. When the layer's
 * state is pushed to its peer, the player is handed over as a Player adapter.
 */
package appfront.layer;

import appfront.media.MediaPlayer;
import appfront.property.ObjectProperty;
import appfront.property.Property;
import appfront.property.PropertyChange;

import com.lanrotro.appfront.Player;
import com.lanrotro.appfront.layer.LayerNode;
import com.lanrotro.appfront.layer.LayerProperties;
import com.lanrotro.appfront.layer.LayerType;
import com.lanrotro.appfront.layer.MediaLayerHost;
import com.lanrotro.appfront.layer.WebLayerHost;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Layer bound to a MediaPlayer.
 */
class PlayerLayer extends Layer implements MediaLayerHost {
    /**
     * The property has no default value, uses the layer default transition, and rejects players
     * that fail checkAccess.
     */
    @Nonnull
    public static final ObjectProperty<PlayerLayer, MediaPlayer> player =
            Property.registerObject("player", MediaPlayer.class, PlayerLayer.class,
                    new LayerPropertyMetadata(null, defaultTransition,
                            false), new MediaPlayerHolder(), new PlayerValidator());

    /**
     * Written by MediaPlayerHolder, and read by getEffectiveMediaTime when the state is pushed to
     * the peer.
     */
    @Nullable
    MediaPlayer mediaPlayer;


    @Override
    protected Layer createPresentation() {
        return newPresentation();
    }

    @Override
    public Layer getModel() {
        return getPlayerModel();
    }

    @Override
    public Layer getPresentation() {
        return getPlayerPresentation();
    }

    /**
     * Returns an initialized layer object.
     */
    public PlayerLayer() {
        super(LayerType.PLAYER);
    }

    /**
     * Builds the presentation copy of the given model; newPresentation is the only caller shown.
     */
    protected PlayerLayer(@Nonnull PlayerLayer model) {
        super(model, LayerType.PLAYER);
    }

    /**
     * The player whose content this layer shows.
     */
    @Override
    @Nullable
    public MediaPlayer getPlayer() {
        return this.player.get(this);
    }

    @Override
    @Nonnull
    public PropertyChange observePlayer(@Nullable final MediaPlayer newValue) {
        return this.player.set(this, newValue);
    }

    @Nonnull
    protected PlayerLayer newPresentation() {
        return new PlayerLayer(this);
    }

    @Nonnull
    public PlayerLayer getPlayerModel() {
        return (PlayerLayer) super.getModel();
    }

    @Nonnull
    public PlayerLayer getPlayerPresentation() {
        return (PlayerLayer) super.getPresentation();
    }

    @Override
    LayerProperties createPeerFrom(LayerNode node) {
        return node.getStyle();
    }

    @Nullable
    @Override
    public <T> T getAdapter(@Nonnull final Class<T> type) {
        // For MediaLayerHost this layer itself is returned; every other type goes to Layer's
        // adapter lookup.
        return type != MediaLayerHost.class ? super.getAdapter(type) : (T) this;
    }

    @Override
    void getEffectiveMediaTime() {
        super.getEffectiveMediaTime();

        // The cast requires the presentation peer to be a WebLayerHost. A null player sets a null
        // delegate.
        WebLayerHost peer = (WebLayerHost) presentationPeer;
        peer.setDelegate(getPlayerAdapter(mediaPlayer));
    }

    static Player toAdapter(final MediaPlayer value) {
        return getPlayerAdapter(value);
    }

    @Nullable
    private static Player getPlayerAdapter(@Nullable MediaPlayer object) {
        // A null player gives null, so callers can clear a delegate without checking first.
        return (object == null) ? null : object.getAdapter(Player.class);
    }

}
