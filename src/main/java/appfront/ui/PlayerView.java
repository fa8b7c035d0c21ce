package appfront.ui;

import appfront.layer.Layer;
import appfront.math.Rect;
import appfront.math.Size;
import appfront.media.MediaPlayer;
import appfront.property.PropertyChange;

import com.lanrotro.appfront.Preconditions;
import com.lanrotro.appfront.layer.LayerContainer;
import com.lanrotro.appfront.layer.MediaLayerHost;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A view displaying the output of a {@link MediaPlayer}, set via {@link #setPlayer(MediaPlayer)}.
 * Once the player is realized, the preferred size of this view is the size reported by the player.
 */
public class PlayerView extends View
{
	// =================================================================================
	// Class members
	// =================================================================================

	@Nullable private static LayerContainer playerLayerFactory;

	// =================================================================================
	// Instance members
	// =================================================================================

	@Nonnull private final MediaLayerHost playerLayerAdapter = getLayer().getAdapterOrThrow(MediaLayerHost.class);

	// =================================================================================
	// Public methods
	// =================================================================================

	/**
	 * Creates a new player view with the specified {@code player} and {@code frame}.
	 *
	 * @param frame Frame of the view
	 * @param player Player whose output this view will display
	 */
	public PlayerView(@Nonnull final Rect frame, @Nullable final MediaPlayer player)
	{
		// Field initializers run after super(frame) returns, so playerLayerAdapter is already
		// bound to this view's layer when setPlayer uses it.
		super(frame);
		setPlayer(player);
	}

	// =================================================================================
	// Overrides for View class
	// =================================================================================

	/** {@inheritDoc} */
	@Override
	protected Layer createLayer() {
		if (null == playerLayerFactory) {
			// The container is static, so it is created once and every PlayerView takes its layer
			// from that shared container's root layer.
			playerLayerFactory = new Layer().getAdapter(LayerContainer.class);
		}
		return Preconditions.checkNotNull(playerLayerFactory).getRootLayer();
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>Returns the media width of a realized player, else 0.</p>
	 */
	@Override
	protected float defaultPreferredWidth(float heightHint)
	{
		final MediaPlayer player = getPlayer();
		// Until the player is realized this reports 0, and setPlayer relayouts once realization
		// completes.
		return (null != player && player.getState().isRealized()) ? player.getWidth() : 0.0f;
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>Returns the media height of a realized player, else 0.</p>
	 */
	@Override
	protected float defaultPreferredHeight(float widthHint)
	{
		final MediaPlayer player = getPlayer();
		return (null != player && player.getState().isRealized()) ? player.getHeight() : 0.0f;
	}

	/** {@inheritDoc} */
	@Override
	public Size sizeThatFits(Size hints)
	{
		final MediaPlayer player = getPlayer();
		// The hints are ignored: a realized player's size is returned as is, otherwise zero.
		return (null != player && player.getState().isRealized()) ? player.getSize() : Size.ZERO;
	}

	// =================================================================================
	// Public methods
	// =================================================================================

	/**
	 * Get the player for this view, may be null if no player has been set.
	 *
	 * @return The player for the player view
	 *
	 * @see #setPlayer(MediaPlayer)
	 */
	@Nullable
	public MediaPlayer getPlayer()
	{
		return playerLayerAdapter.getPlayer();
	}

	/**
	 * Set the player whose output this view displays. An unrealized player is realized first and
	 * the layout is updated once that is done.
	 *
	 * @param player New player to display
	 *
	 * @return {@link PropertyChange#EMPTY} if the player is unchanged, else the change of the player
	 */
	@Nonnull
	public PropertyChange setPlayer(@Nullable final MediaPlayer player)
	{
		PropertyChange result;
		// The same player, compared by identity and including null to null, changes nothing and
		// triggers no relayout.
		if (getPlayer() == player) {
			result = PropertyChange.EMPTY;
		} else {
			if (null != player && !player.getState().isRealized()) {
				// For an unrealized player the relayout waits for realization, when its media size
				// becomes known. A null or already realized player relayouts at once.
				player.realize().done(new PlayerRealizeCallback(this));
			} else {
				setNeedsLayout();
			}
			// The layer adapter starts observing the new player even while it is still being
			// realized.
			result = playerLayerAdapter.observePlayer(player);
		}
		return result;
	}
}
