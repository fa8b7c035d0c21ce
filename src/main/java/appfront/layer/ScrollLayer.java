package appfront.layer;

import appfront.animation.BasicAnimationBuilder;
import appfront.math.Point;
import appfront.math.Rect;
import appfront.math.Size;
import appfront.property.BooleanProperty;
import appfront.property.DefaultValue;
import appfront.property.ObjectPropertyNonnull;
import appfront.property.Property;
import appfront.property.PropertyChange;

import com.lanrotro.appfront.layer.InteractiveLayer;
import com.lanrotro.appfront.layer.LayerNode;
import com.lanrotro.appfront.layer.LayerProperties;
import com.lanrotro.appfront.layer.LayerType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A Scroll Layer object renders interactive content in a container with optional scrollable interfaces.
 *
 */
public class ScrollLayer extends Layer {
	/**
	 * The Boolean property indicating if a deceleration delegate needs to retarget scrolling.
	 */
	@Nonnull
	private static final BooleanProperty<ScrollLayer> needsScrollDecelerationRetargetProperty = Property.registerBoolean("needsScrollDecelerationRetarget", ScrollLayer.class, new LayerPropertyMetadata(new DefaultValue(Boolean.FALSE), null, false), new ScrollEnabledStorage());

	/**
	 * The Point property containing the scroll origin.
	 */
	@Nonnull
	public static final ObjectPropertyNonnull<ScrollLayer, Point> scrollOriginProperty = Property.registerObjectNonnull("scrollOrigin", Point.class, ScrollLayer.class, new ScrollAnimationValue(new DefaultValue(Point.create(0, 0)), new BasicAnimationBuilder<>(null).build()), new ScrollOffsetStorage(), null);

	/**
	 * The Size bounds property containing the scroll size.
	 */
	@Nonnull
	public static final ObjectPropertyNonnull<ScrollLayer, Size> scrollSizeProperty = Property.registerObjectNonnull("scrollSize", Size.class, ScrollLayer.class, new LayerPropertyMetadata(new DefaultValue(Size.create(0, 0)), null, false), new ScrollLayerContentSizeStorage(), null);

	/**
	 * The Boolean flag one property indicating if scrolling interactions are enabled.
	 */
	@Nonnull
	public static final BooleanProperty<ScrollLayer> scrollEnabledProperty = Property.registerBoolean("scrollEnabled", ScrollLayer.class, new LayerPropertyMetadata(new DefaultValue(Boolean.TRUE), defaultTransition, false), new ScrollLayerFlagOneStorage());

	/**
	 * The Boolean flag two property indicating if stretch interactions are enabled.
	 */
	@Nonnull
	public static final BooleanProperty<ScrollLayer> stretchEnabledProperty = Property.registerBoolean("stretchEnabled", ScrollLayer.class, new LayerPropertyMetadata(new DefaultValue(Boolean.TRUE), defaultTransition, false), new ScrollLayerFlagTwoStorage());

	/**
	 * The Boolean flag three property indicating if directional lock interactions are enabled.
	 */
	@Nonnull
	public static final BooleanProperty<ScrollLayer> directionalLockEnabledProperty = Property.registerBoolean("directionalLockEnabled", ScrollLayer.class, new LayerPropertyMetadata(new DefaultValue(Boolean.TRUE), defaultTransition, false), new ScrollLayerFlagThreeStorage());

	/**
	 * Object delegate field.
	 */
	@Nullable
	ScrollLayerDelegate scrollDelegate;

	/**
	 * Object delegate field.
	 */
	@Nullable
	ScrollLayerDecelerationDelegate scrollDecelerationDelegate;

	/**
	 * State of currently running scroll animations.
	 */
	boolean scrollAnimating;

	/**
	 * Scroll origin for calculation.
	 */
	Point scrollOrigin;

	/**
	 * Scroll page index for calculation.
	 */
	int pageIndex;

	/**
	 * Scroll size for calculation.
	 */
	Size scrollSize;

	/**
	 * Deceleration state.
	 */
	boolean deceleratingFlag;

	/**
	 * Dragging state.
	 */
	boolean dragInProgress;

	/**
	 * Pending deceleration state.
	 */
	boolean decelerationPending;

	/**
	 * Creates one object associated with the content element.
	 */
	public ScrollLayer() {
		// Model layer constructor. Both constructors pass LayerType.SCROLL, so model and
		// presentation share the layer type.
		super(LayerType.SCROLL);
	}

	/**
	 * Creates a presentation layer object.
	 * @param model the model object
	 */
	protected ScrollLayer(
		@Nonnull
		ScrollLayer model
	) {
		// Presentation copy built from its model. Subclass presentation constructors should chain
		// through here to keep the SCROLL type.
		super(model, LayerType.SCROLL);
	}

	/**
	 * Available to subclasses to create their own presentation layer object.
	 * @return presentation layer object
	 */
	@Nonnull
	@Override
	protected ScrollLayer createPresentation() {
		// getModel and getPresentation cast to ScrollLayer, so a subclass override must still
		// return a ScrollLayer here.
		return new ScrollLayer(this);
	}

	/**
	 * Access to the model layer object.
	 * @return model layer object
	 */
	@Nonnull
	@Override
	public ScrollLayer getModel() {
		return (ScrollLayer)super.getModel();
	}

	/**
	 * Access to the presentation layer object.
	 * @return presentation layer object
	 */
	@Nonnull
	@Override
	public ScrollLayer getPresentation() {
		return (ScrollLayer)super.getPresentation();
	}

	/**
	 * Retrieves a controller portion of this Layer Node.
	 * @param adapter the class to adapt to
	 * @return the adapter object
	 */
	@Nullable
	@Override
	public <T> T getAdapter(
		@Nonnull
		Class<T> adapter
	) {
		// InteractiveLayer is answered from the presentation layer's peer, so asking the model or
		// the presentation returns the same peer. Every other class falls through to Layer.
		return	(
			adapter == InteractiveLayer.class ?
			(T)(getPresentation().presentationPeer) :
			super.<T>getAdapter(adapter)
		);
	}

	/**
	 * Method responsible for creating a new peer.
	 * @param layerNode the layer node
	 * @return the new peer
	 */
	@Override
	LayerProperties createPeerFrom(
		LayerNode layerNode
	) {
		// Wires peer events back to this layer through ScrollLayerEventForwarder. The result of
		// setListener becomes the peer.
		return layerNode.bind(new ScrollLayerEventForwarder(this));
	}

	/**
	 * Synchronizes the peer properties
	 */
	@Override
	void getEffectiveMediaTime() {
		// Base synchronization runs first, then the scroll state is pushed onto the peer.
		super.getEffectiveMediaTime();
		// The peer must have been created as an InteractiveLayer, or this cast throws.
		InteractiveLayer peer = (InteractiveLayer)this.presentationPeer;
		// Pushes the package fields, not scrollOriginProperty or scrollSizeProperty. The two are
		// separate stores, and the peer only sees these fields.
		peer.setOriginPoint(this.scrollOrigin);
		peer.setSizeValue(this.scrollSize);
		peer.setDragInProgress(this.dragInProgress);
		peer.setDecelerationPending(this.decelerationPending);
		peer.setScrollAnimating(this.scrollAnimating);
	}

	/**
	 * The delegate that can handle the various scroll layer events.
	 * @return the delegate
	 */
	@Nullable
	public ScrollLayerDelegate getScrollDelegate() {
		// Reads are checked with checkAccess while the setter uses checkMutable. Both checks run
		// only with assertions enabled.
		assert checkAccess();
		return scrollDelegate;
	}

	/**
	 * The delegate that can handle the various scroll layer events.
	 * @param newDelegate the delegate
	 */
	public void setScrollDelegate(
		@Nullable
		ScrollLayerDelegate newDelegate
	) {
		assert checkMutable();
		scrollDelegate = newDelegate;
	}

	/**
	 * The delegate handles the deceleration related events.
	 * @return the delegate
	 */
	@Nullable
	public ScrollLayerDecelerationDelegate getScrollDecelerationDelegate() {
		assert checkAccess();
		return scrollDecelerationDelegate;
	}

	/**
	 * The delegate handles the deceleration related events.
	 * @param newDelegate the delegate
	 */
	public void setScrollDecelerationDelegate(
		@Nullable
		ScrollLayerDecelerationDelegate newDelegate
	) {
		// Mutation is checked only when assertions are on.
		assert checkMutable();
		scrollDecelerationDelegate = newDelegate;
		// Keeps the retarget flag equal to whether a deceleration delegate is present: true when
		// one is set, false when it is cleared.
		needsScrollDecelerationRetargetProperty.set(this, newDelegate != null);
	}

	/**
	 * The scroll layer scroll origin.
	 * @return the scroll origin
	 */
	@Nonnull
	public Point getScrollOrigin() {
		return scrollOriginProperty.get(this);
	}

	/**
	 * The scroll layer scroll origin.
	 * @param x the x position
	 * @param y the y position
	 * @return the notification object
	 */
	@Nonnull
	public PropertyChange setScrollOrigin(
		float x,
		float y
	) {
		// Allocates a new Point on each call. The returned PropertyChange comes from the property
		// set.
		return scrollOriginProperty.set(this, Point.create(x, y));
	}

	/**
	 * The scroll layer scroll origin.
	 * @param origin the scroll origin
	 * @return the notification object
	 */
	@Nonnull
	public PropertyChange setScrollOrigin(
		@Nonnull
		Point origin
	) {
		return scrollOriginProperty.set(this, origin);
	}

	/**
	 * The width and height fields specifying the size of scroll content in the layer.
	 * @return the current size
	 */
	@Nonnull
	public Size getScrollSize() {
		return scrollSizeProperty.get(this);
	}

	/**
	 * The width and height fields specifying the size of scroll content in the layer.
	 * @param width the width value
	 * @param height the height value
	 * @return the notification object
	 */
	@Nonnull
	public PropertyChange setScrollSize(
		float width,
		float height
	) {
		return scrollSizeProperty.set(this, Size.create(width, height));
	}

	/**
	 * The width and height fields specifying the size of scroll content in the layer.
	 * @param size the new size
	 * @return the notification object
	 */
	@Nonnull
	public PropertyChange setScrollSize(
		@Nonnull
		Size size
	) {
		return scrollSizeProperty.set(this, size);
	}

	/**
	 * Scrolls the minimum amount needed to make the point visible.
	 * @param point the point to make visible
	 * @return the notification object
	 */
	@Nonnull
	public PropertyChange scrollToPoint(
		@Nonnull
		Point point
	) {
		// Per axis, the origin is kept if the point lies within [origin, origin + size]. Otherwise
		// it moves just enough to bring the point in. With origin 100 and width 300: point 50
		// gives 50, point 500 gives 200, point 250 keeps 100. The result is not clamped to the
		// scroll size and can be negative.
		return setScrollOrigin(
			Math.max(Math.min(getScrollOrigin().x(), point.x()), point.x() - getSize().width()),
			Math.max(Math.min(getScrollOrigin().y(), point.y()), point.y() - getSize().height())
		);
	}

	/**
	 * Scrolls the minimum amount needed to make the rectangle visible.
	 * @param rect the rectangle to make visible
	 * @return the notification object
	 */
	@Nonnull
	public PropertyChange scrollToRect(
		@Nonnull
		Rect rect
	) {
		// Same rule using the rect's far edge. When the rect is larger than the view, the far edge
		// wins. With origin 0, width 100, and rect x 50, width 200, the result is 150, so the
		// rect's left part stays hidden.
		return setScrollOrigin(
			Math.max(Math.min(getScrollOrigin().x(), rect.x()), rect.x() + rect.width() - getSize().width()),
			Math.max(Math.min(getScrollOrigin().y(), rect.y()), rect.y() + rect.height() - getSize().height())
		);
	}

	/**
	 * Activates the possibility to pan the scrollable layer.
	 * @return the flag
	 */
	public boolean isScrollEnabled() {
		return scrollEnabledProperty.get(this);
	}

	/**
	 * Activates the possibility to pan the scrollable layer.
	 * @param enabled the desired value
	 */
	public void setScrollEnabled(
		boolean enabled
	) {
		scrollEnabledProperty.set(this, enabled);
	}

	/**
	 * Activates the possibility to stretch the scrollable layer.
	 * @return the flag
	 */
	public boolean isStretchEnabled() {
		return stretchEnabledProperty.get(this);
	}

	/**
	 * Activates the possibility to stretch the scrollable layer.
	 * @param enabled the desired value
	 */
	public void setStretchEnabled(
		boolean enabled
	) {
		stretchEnabledProperty.set(this, enabled);
	}

	/**
	 * Activates the possibility to use the direction lock gesture on the scrollable layer.
	 * @return the flag
	 */
	public boolean isDirectionalLockEnabled() {
		return directionalLockEnabledProperty.get(this);
	}

	/**
	 * Activates the possibility to use the direction lock gesture on the scrollable layer.
	 * @param enabled the desired value
	 */
	public void setDirectionalLockEnabled(
		boolean enabled
	) {
		directionalLockEnabledProperty.set(this, enabled);
	}

	/**
	 * Calculates the client size for layout pass.
	 * @return the size
	 */
	@Override
	public Size getLayoutClientSize() {
		// Layout uses the scroll content size instead of the bounds size, so sublayers are laid
		// out against the whole scrollable area.
		return getScrollSize();
	}

	/**
	 * Access to x-origin.
	 * @return the value
	 */
	@Override
	float getOriginX() {
		// The x origin comes from the scroll origin, so scrolling shifts content by this offset.
		return getScrollOrigin().x();
	}

	/**
	 * Access to y-origin.
	 * @return the value
	 */
	@Override
	float getOriginY() {
		// The y origin comes from the scroll origin, matching getOriginX.
		return getScrollOrigin().y();
	}

	/**
	 * Access to bounds origin.
	 * @return the value
	 */
	@Nonnull
	@Override
	Point getBoundsOrigin() {
		// The bounds origin is the scroll origin itself, keeping it consistent with getOriginX and
		// getOriginY.
		return getScrollOrigin();
	}
}
