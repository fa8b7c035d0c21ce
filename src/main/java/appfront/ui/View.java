package appfront.ui;

import appfront.event.Event;
import appfront.event.KeyEvent;
import appfront.event.PointerEvent;
import appfront.event.PointerType;
import appfront.executor.Done;
import appfront.executor.Executor;
import appfront.executor.Priority;
import appfront.graphics.Context2D;
import appfront.graphics.Image;
import appfront.graphics.ImageValue;
import appfront.layer.ContentsRenderingMode;
import appfront.layer.Gravity;
import appfront.layer.Layer;
import appfront.layer.LayerDelegate;
import appfront.layer.ScrollLayer;
import appfront.layout.LayoutManager;
import appfront.math.Color;
import appfront.math.Point;
import appfront.math.Position;
import appfront.math.Rect;
import appfront.math.Size;
import appfront.math.Transform;
import appfront.property.DefaultValue;
import appfront.property.InvalidHierarchyException;
import appfront.property.ObjectProperty;
import appfront.property.Property;
import appfront.property.PropertyChange;
import appfront.property.PropertyMetadata;
import appfront.property.PropertyObject;

import com.lanrotro.appfront.ClassUtils;
import com.lanrotro.appfront.Preconditions;
import com.lanrotro.appfront.layer.WindowFactory;

import java.util.Arrays;
import java.util.Comparator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a view object that displays its contents in its bounds together with the
 * contents of its subviews. The view handles layout, display, and responds to
 * interaction events like touch and keyboard. Its background color can be resolved
 * from registered appearances.
 */
public class View
		extends Responder
		implements AppearanceContainer, TraitEnvironment
{
	/**
	 * Sizes the per-direction key-view array. A new KeyDirection constant grows the array
	 * automatically, but the switch in setNextKeyViewForDirection throws for any direction it does
	 * not map.
	 */
	private static final int keyDirectionCount = KeyDirection.values().length;

	/**
	 * The fully read-writable associated view property.
	 */
	@Nonnull
	static final ObjectProperty<PropertyObject, View> attachedAssociatedView =
			Property.registerObjectAttachedReadOnly("associatedView", View.class, View.class,
			new PropertyMetadata(DefaultValue.NULL, null), null);

	/**
	 * Public read-only view of the attached property; writes go through attachedAssociatedView.
	 */
	@Nonnull
	public static final ObjectProperty<PropertyObject, View> associatedViewProperty =
			attachedAssociatedView.getReadOnlyView();

	/**
	 * Comparator used to sort the subviews.
	 */
	@Nonnull
	private static final Comparator<View> viewOrderComparator = new ViewZOrderComparator();

	/**
	 * Optional tag of the view.
	 */
	private int tag;

	/**
	 * The view-controller owning this view.
	 */
	@Nullable
	private ViewController viewController;

	/**
	 * The delegate of this view.
	 */
	@Nullable
	private ViewDelegate viewDelegate;

	/**
	 * Flag to enable or disable user interaction with the view.
	 */
	private boolean userInteractionDisabled;

	/**
	 * {@code true} if the view has to be redrawn when the window keyedness changes.
	 */
	private boolean needsDisplayOnKeyednessChange;

	/**
	 * Cached array of sorted subviews.
	 */
	@Nullable
	private View[] subviewsCache;

	/**
	 * {@code true} if the {@link #subviewsCache order} of the subviews has changed.
	 */
	private boolean subviewsChanged;

	/**
	 * If non-{@code null}, contains the background-color override.
	 */
	@Nullable
	private Color backgroundColorOverride;

	/**
	 * Callback invoked when an image has been realized.
	 */
	@Nullable
	private Done<Image> imageRealizeDone;

	/**
	 * The currently active view transition.
	 */
	@Nullable
	private ViewTransition viewTransition;

	/**
	 * {@code true} if the current {@link #viewTransition transition} is targeted on
	 * this view.
	 */
	private boolean transitionIsTarget;

	/**
	 * The opaque key-views array for each direction.
	 */
	@Nullable
	private Object[] keyViewsByDirection;

	/**
	 * Whether the pointer hit-testing is currently {@link #isInsideExpanded expanded}.
	 */
	private boolean pointerHitTestingExpanded;

	/**
	 * The cached value of the trait-collection for this view.
	 */
	@Nullable
	private TraitCollection traitCollectionCache;

	/**
	 * The overridden tint color of the view or {@code null} for the default of for use
	 * the default implicit super-view tint color.
	 */
	@Nullable
	private Color tintColorOverride;

	/**
	 * The overridden tint adjustment mode of the view or {@code null} for the default or
	 * for use the default implicit super-view tint color.
	 */
	@Nullable
	private TintAdjustmentMode tintAdjustmentModeOverride;

	/**
	 * Token used for key-views.
	 */
	@Nonnull
	private final Object keyViewToken = new Object();

	/** The outer-most of nested layers owned by the view. */
	@Nonnull
	private final Layer rootLayer;

	/** The content-layer owned by the view. */
	@Nonnull
	private final Layer subviewLayer;

	/**
	 * The layer that receives contents, gravity, contents scale, the opaque flag and redraw
	 * requests.
	 */
	@Nonnull
	private final Layer displayLayer;

	/**
	 * Resolved from AppearanceRegistry at construction and again on attachment to a window. It
	 * supplies the background color while no override is set.
	 */
	@Nonnull
	private Appearance[] appearances;

	/**
	 * Constructs the view having the specified {@code frame}.
	 */
	public View(@Nonnull Rect frame)
	{

		// createLayer runs inside the constructor, so an override runs before the subclass's own
		// fields are initialized.
		Layer viewLayer = createLayer();

		viewLayer.setDelegate(new ViewLayerDelegate(this));

		viewLayer.setNeedsDisplayOnBoundsChange(true);

		rootLayer = viewLayer;

		// Tags the layer with this view. Every subview and superview lookup skips layers without
		// this tag.
		attachedAssociatedView.set(rootLayer, this);

		// All three layer roles share one layer here. Code still reads subviewLayer and rootLayer
		// separately, as the hit-test walk shows.
		subviewLayer = rootLayer;

		displayLayer = subviewLayer;

		// appearances is assigned only after this call.
		setFrame(frame);

		// Resolve default appearances.
		appearances = AppearanceRegistry.getInstance().resolve(this, null);

		// No override is set yet, so the color comes from the resolved appearances.
		updateBackgroundColor();
	}

	/**
	 * Creates the layer set to the view.
	 */
	@Nonnull
	protected Layer createLayer()
	{
		return new Layer();
	}

	@Nonnull
	public Layer getLayer()
	{
		return rootLayer;
	}

	/**
	 * Root layer of the view.
	 */
	@Nonnull
	Layer getRootLayer()
	{
		return rootLayer;
	}

	@Nonnull
	Layer getSubviewLayer()
	{
		return subviewLayer;
	}

	/**
	 * Gets the layer where subviews should be added to.
	 */
	@Nonnull
	Layer getChildLayer()
	{
		return subviewLayer;
	}

	/**
	 * Gets the layer of the window, or {@code null} if the view is not in a window.
	 */
	@Nullable
	Layer getWindowLayer()
	{
		Window window = getWindow();
		return window == null ? null : window.getLayer();
	}

	@Nonnull
	Object getKeyToken() { return keyViewToken; }

	/**
	 * Gets the name of the view useful for debugging.
	 */
	@Nullable
	public String getName() { return rootLayer.getName(); }

	/**
	 * Sets the {@link #getName name} of the view.
	 */
	public void setName(@Nullable String name) { rootLayer.setName(name); }

	/**
	 * Gets the optional tag of the view.
	 */
	public int getTag() { return tag; }

	/**
	 * Sets the {@link #getTag tag} of the view. This tag can be used to find the view
	 * with {@link #viewWithTag}.
	 */
	public void setTag(int tag) { this.tag = tag; }

	/**
	 * Gets whether the view and his subviews receive user interaction events. The
	 * default value is {@code true}.
	 */
	public boolean isUserInteractionEnabled() { return !userInteractionDisabled; }

	/**
	 * Sets whether the view and his subviews receive user interaction events.
	 */
	public void setUserInteractionEnabled(boolean userInteractionEnabled)
	{
		this.userInteractionDisabled = !userInteractionEnabled;
	}

	/**
	 * Gets whether the view has to be redrawn when the window keyedness changes.
	 */
	public boolean needsDisplayWhenWindowsKeyednessChanges()
	{
		return needsDisplayOnKeyednessChange;
	}

	/**
	 * Sets whether the view has to be redrawn when the window keyedness changes.
	 */
	public void setNeedsDisplayWhenWindowsKeyednessChanges(boolean needsDisplayWhenWindowsKeyednessChanges)
	{
		needsDisplayOnKeyednessChange = needsDisplayWhenWindowsKeyednessChanges;
	}

	void updateFirstResponder(@Nonnull Window window, @Nullable Responder firstResponder)
	{
		// Order: package hook, subclass hook, controller, then subviews depth-first.
		onFirstResponderChanged(firstResponder);
		windowDidChangeFirstResponder(firstResponder);
		if (viewController != null) viewController.windowDidChangeFirstResponder(window, firstResponder);

		for (Layer sublayer = subviewLayer.getFirstSublayer(); sublayer != null; sublayer = sublayer.getNextSiblingLayer())
		{
			View subview = View.associatedViewProperty.get(sublayer);
			if (subview != null) subview.updateFirstResponder(window, firstResponder);
		}
	}

	/**
	 * Called when the first responder of the window changes.
	 */
	void onFirstResponderChanged(@Nullable Responder firstResponder) {}

	/**
	 * Called when the first responder change.
	 */
	protected void windowDidChangeFirstResponder(@Nullable Responder firstResponder) {}

	/**
	 * Called when the window of this view becomes the key window.
	 */
	protected void windowDidBecomeKey() {}

	/**
	 * Called when the window of this view stops being the key window.
	 */
	protected void windowDidResignKey() {}

	/**
	 * Gets the optional {@link ViewDelegate delegate} that controls the behavior of this
	 * view.
	 */
	@Nullable
	public ViewDelegate getViewDelegate() { return viewDelegate; }

	/**
	 * Sets the optional {@link ViewDelegate delegate} that controls the behavior of this
	 * view.
	 */
	public void setViewDelegate(@Nullable ViewDelegate viewDelegate)
	{
		this.viewDelegate = viewDelegate;
		// The delegate drives drawing, so a new one needs a redraw.
		setNeedsDisplay();
	}

	/**
	 * Asks the delegate of the view to display the view if this is the case.
	 */
	protected void displayView()
	{
		if (viewDelegate != null) viewDelegate.displayView(this);
	}

	/**
	 * Allows the view to consequentially invoke the {@link #drawView} if there are
	 * something to draw.
	 */
	protected boolean wantsDrawView()
	{
		// Without a delegate the layer is told there is nothing to draw.
		return viewDelegate != null && viewDelegate.wantsDrawView(this);
	}

	/**
	 * Draws the contents of the view.
	 */
	protected void drawView(@Nonnull Context2D ctx)
	{
		if (viewDelegate != null) viewDelegate.drawView(this, ctx);
	}

	/**
	 * Gets the {@link LayoutManager} of the view.
	 */
	@Nullable
	public LayoutManager getLayout() { return subviewLayer.getLayoutManager(); }

	/**
	 * Sets the optional {@link LayoutManager} given to layout manager.
	 */
	public void setLayout(@Nullable LayoutManager layout)
	{
		subviewLayer.setLayoutManager(layout);
	}

	/**
	 * Returns whether the view has pending layouts.
	 */
	public boolean needsLayout() { return subviewLayer.needsLayout(); }

	/**
	 * Indicates that the layout for the receiver and its subviews needs updating.
	 */
	public void setNeedsLayout() { subviewLayer.setNeedsLayout(); }

	void invalidateSuperviewLayout()
	{
		View superview = getSuperview();
		if (superview != null) superview.setNeedsLayout();
	}

	/**
	 * Lays out the receiver and its subviews if a layout is pending.
	 */
	@Nonnull
	public PropertyChange layoutIfNeeded()
	{
		return subviewLayer.layoutIfNeeded();
	}

	/**
	 * Sets the minimum size of the view in points.
	 */
	public void setMinimumSize(float minimumWidth, float minimumHeight)
	{
		rootLayer.setMinimumSize(minimumWidth, minimumHeight);
	}

	/**
	 * Sets the preferred size of the view in points.
	 */
	public void setPreferredSize(float preferredWidth, float preferredHeight)
	{
		rootLayer.setPreferredSize(preferredWidth, preferredHeight);
	}

	/**
	 * Sets the maximum size of the view in points.
	 */
	public void setMaximumSize(float maximumWidth, float maximumHeight)
	{
		rootLayer.setMaximumSize(maximumWidth, maximumHeight);
	}

	/**
	 * Sets the baseline of the view used for baseline alignment.
	 */
	public void setBaseline(float baseline)
	{
		rootLayer.setBaseline(baseline);
	}

	protected void willLayoutSubviews() {}

	void notifyLayoutFinished() {}

	protected void didLayoutSubviews() {}

	protected void didInvalidateLayout() {}

	/**
	 * Size hooks return -1F unless overridden; ViewLayerDelegate forwards the layer's size queries
	 * here.
	 */
	protected float defaultMinimumWidth(float heightHint)
	{
		return -1F;
	}

	protected float defaultMinimumHeight(float widthHint)
	{
		return -1F;
	}

	protected float defaultPreferredWidth(float heightHint)
	{
		return -1F;
	}

	protected float defaultPreferredHeight(float widthHint)
	{
		return -1F;
	}

	protected float defaultMaximumWidth(float heightHint)
	{
		return -1F;
	}

	protected float defaultMaximumHeight(float widthHint)
	{
		return -1F;
	}

	protected float defaultBaseline(float suggestedWidth, float suggestedHeight)
	{
		return -1F;
	}

	protected boolean defaultHasBaseline()
	{
		return false;
	}

	/**
	 * The content mode defines how the view places its contents within its bounds.
	 *
	 * @return The content mode of the view which indicates how it draws its contents.
	 */
	@Nonnull
	public Gravity getContentMode()
	{
		return displayLayer.getContentsGravity();
	}

	/**
	 * Sets the content mode of the view.
	 */
	public PropertyChange setContentMode(@Nonnull Gravity contentMode)
	{
		return displayLayer.setContentsGravity(contentMode);
	}

	/**
	 * Updates the scale of the layer to be the same of the screen.
	 */
	void updateContentsScale()
	{
		// Only a view in a window has a screen scale to copy. Redraws so contents are rendered at
		// the new scale.
		Window window = rootLayer.getWindow();
		if (window != null)
		{
			displayLayer.setContentsScale(window.getScreen().getScale());
			setNeedsDisplay();
		}
	}

	/**
	 * Prepares a subview for being added to this view: removes it from its current
	 * superview and notifies it about the window and superview it is moving to.
	 *
	 * @return The window the subview is still in after that removal, or {@code null} if it has
	 * none.
	 */
	@Nullable
	Window detachSubview(@Nonnull View subview)
	{
		// This view gains a subview, so its sorted cache is dropped.
		subviewsCache = null;

		// Runs the full removal sequence against the old superview: resigning responders,
		// willRemoveSubview and window detach.
		subview.removeFromSuperview();

		// The window can be null if the layer is disconnected. It is read after the removal, which
		// has already detached the subview from its old window.
		Window window = subview.rootLayer.getWindow();

		// setWindow is the "will move" half and registers the subview with the new window.
		// attachedToWindow in attachSubview is the "did" half.
		if (window != rootLayer.getWindow())
		{
			// We are not entering into the same window.
			subview.setWindow(rootLayer.getWindow());
		}

		// Called before the layer is inserted, as the willMoveToSuperview contract states.
		subview.willMoveToSuperview(this);

		return window;
	}

	/**
	 * Completes the insertion of a subview whose layer has already been added to the
	 * subview layer of this view.
	 *
	 * @param previousWindow The value returned by {@link #detachSubview}. If it is the
	 * same as the current window, {@link #attachedToWindow} is not invoked.
	 */
	void attachSubview(@Nonnull View subview, @Nullable Window previousWindow)
	{
		// In case we have attached to a window.
		if (subview.rootLayer.getWindow() != null)
		{
			// Propagates the appearances.
			subview.applyAppearanceRegistry(AppearanceRegistry.getInstance());
			subview.updateBackgroundColorRecursively();
		}

		// Notifies the superview that the subview has been added.
		didAddSubview(subview);

		subview.didMoveToSuperview();

		// Notify the subview only when the window has changed.
		if (previousWindow != rootLayer.getWindow()) subview.attachedToWindow(previousWindow);
	}

	/**
	 * Gets the local coordinates of the view in which the top-left corner is (0,0).
	 */
	@Nonnull
	public Rect getBounds()
	{
		return rootLayer.getBounds();
	}

	/**
	 * Gets the coordinates of the view with respect to the super-view.
	 */
	@Nonnull
	public Rect getFrame()
	{
		return rootLayer.getFrame();
	}

	/**
	 * Sets the {@link #getFrame frame} of the view with respect to its super-view.
	 */
	@Nonnull
	public PropertyChange setFrame(float x, float y, float width, float height)
	{
		return rootLayer.setFrame(x, y, width, height);
	}

	/**
	 * Sets the {@link #getFrame frame} of the view with respect to its super-view.
	 */
	@Nonnull
	public PropertyChange setFrame(@Nonnull Rect frame)
	{
		return rootLayer.setFrame(frame);
	}

	/**
	 * Gets the current size of the view.
	 */
	@Nonnull
	public Size getSize()
	{
		return rootLayer.getSize();
	}

	/**
	 * Sets the {@link #getSize size} of the view.
	 */
	@Nonnull
	public PropertyChange setSize(float width, float height)
	{
		return rootLayer.setSize(width, height);
	}

	/**
	 * Sets the {@link #getSize size} of the view.
	 */
	@Nonnull
	public PropertyChange setSize(@Nonnull Size size)
	{
		return rootLayer.setSize(size);
	}

	/**
	 * The {@link Position} of the view's layer with respect to the super-view.
	 */
	@Nonnull
	public Position getCenter()
	{
		return rootLayer.getPosition();
	}

	/**
	 * Sets the {@link #getCenter center} of the layer in the parent space.
	 */
	@Nonnull
	public PropertyChange setCenter(float x, float y)
	{
		return rootLayer.setPosition(x, y);
	}

	/**
	 * Sets the {@link #getCenter center} of the layer in the parent space.
	 */
	@Nonnull
	public PropertyChange setCenter(float x, float y, float z)
	{
		return rootLayer.setPosition(x, y, z);
	}

	/**
	 * Sets the {@link #getCenter center} of the layer in the parent layer.
	 */
	@Nonnull
	public PropertyChange setCenter(@Nonnull Position position)
	{
		return rootLayer.setPosition(position);
	}

	/**
	 * The transform applied to the view relative to its center.
	 */
	@Nonnull
	public Transform getTransform()
	{
		return rootLayer.getTransform();
	}

	/**
	 * Sets the {@link #getTransform()} applied to the view around its center.
	 */
	@Nonnull
	public PropertyChange setTransform(@Nonnull Transform transform)
	{
		return rootLayer.setTransform(transform);
	}

	/**
	 * Returns the subviews of subviewLayer ordered by viewOrderComparator, skipping sublayers that
	 * have no associated view. The array is cached and shared, so callers must not modify it.
	 * Every hierarchy change here clears the cache. Arrays.sort on objects is stable, so ties keep
	 * layer order.
	 */
	@Nonnull
	View[] getSortedSubviews()
	{

		// Let's count how many subviews we have.
		if (subviewsCache == null || subviewsChanged)
		{
			// First pass counts view layers so the array has exactly one slot per subview; the
			// second pass fills it.
			int subviewCount = 0;
			for (Layer sublayer = subviewLayer.getFirstSublayer(); sublayer != null; sublayer = sublayer.getNextSiblingLayer())
			{
				// In case the view is associated.
				subviewCount = associatedViewProperty.get(sublayer) == null ? subviewCount : subviewCount + 1;
			}

			// We do not have the proper size?
			View[] result = subviewsCache;
			if (result == null || result.length != subviewCount) result = new View[subviewCount];

			// Push the views.
			int i = 0;
			for (Layer sublayer = subviewLayer.getFirstSublayer(); sublayer != null; sublayer = sublayer.getNextSiblingLayer())
			{
				// In case the view is associated.
				View sortedSubview = associatedViewProperty.get(sublayer);
				if (sortedSubview != null) result[i++] = sortedSubview;
			}

			// Sorts the views.
			Arrays.sort(result, viewOrderComparator);

			subviewsCache = result;
		}

		assert subviewsCache != null;

		return subviewsCache;
	}

	/**
	 * Returns the farthest descendant of the receiver in the view hierarchy (including
	 * itself) that contains point.
	 *
	 * <p>If the view is {@link #isUserInteractionEnabled disabled}, hidden, or
	 * {@link #getAlpha is virtually transparent}, it is not considered in the search and
	 * therefore {@code point} can not be contained in this view even if it is contained
	 * in this view's frame.
	 */
	@Nullable
	public View hitTestWithEvent(@Nonnull Point point, @Nullable Event event)
	{
		return hitTestWithEvent(point.x(), point.y(), event);
	}

	/**
	 * Returns the farthest descendant of the receiver in the view hierarchy (including
	 * itself) that contains point.
	 *
	 * <p>If the view is {@link #isUserInteractionEnabled disabled}, hidden, or
	 * {@link #getAlpha is virtually transparent}, it is not considered in the search and
	 * therefore {@code point} can not be contained in this view even if it is contained
	 * in this view's frame.
	 */
	@Nullable
	public View hitTestWithEvent(float x, float y, @Nullable Event event)
	{
		// Starts as this view; every rejecting branch below clears it to null.
		View result = this;

		if (!isInteractive())
		{
			result = null;
		}
		else
		{
			boolean pointIsInside = pointInsideWithEvent(x, y, event);

			// Computes the distance on the bound box.
			float boundsDistance = -1F;
			Window window;
			// The margin distance is computed only while the window is hit-testing. Otherwise it
			// stays -1 and an outside point misses.
			if (!pointIsInside && (window = rootLayer.getWindow()) != null && window.isHitTesting())
			{
				boundsDistance = distanceToBounds(x, y, event);
			}

			// A point outside the bounds still descends into subviews when distanceToBounds put it
			// within the margin. A value of -1 means out of reach.
			if (pointIsInside || 0F <= boundsDistance)
			{

				// Make point relative to super.
				for (Layer layer = subviewLayer; layer != null && layer != rootLayer; layer = layer.getSuperlayer())
				{
					Position center = layer.getPosition();
					Size size = layer.getSize();
					Point anchor = layer.getAnchorPoint();
					x -= center.x() - size.width() * anchor.x();
					y -= center.y() - size.height() * anchor.y();

					if (layer instanceof ScrollLayer)
					{
						ScrollLayer scrollLayer = (ScrollLayer) layer;
						Point scrollOrigin = scrollLayer.getScrollOrigin();
						x += scrollOrigin.x();
						y += scrollOrigin.y();
					}
				}

				// Sorted subviews by z-index
				View[] subviews = getSortedSubviews();

				// Check all the subviews starting from the top
				for (int i = subviews.length - 1; i >= 0; --i)
				{
					View subview = subviews[i];

					Layer layer = subview.rootLayer;

					Position center = layer.getPosition();
					Size size = layer.getSize();
					Point anchor = layer.getAnchorPoint();

					// Converts the point from this view's subview-layer space into the subview's
					// root-layer space by subtracting the subview's top-left corner, which is its
					// position minus size times anchor. For example, position (50, 30), size (20,
					// 10) and anchor (0.5, 0.5) put the corner at (40, 25), so the point (45, 27)
					// becomes (5, 2).
					float localX = x - (center.x() - size.width() * anchor.x());
					float localY = y - (center.y() - size.height() * anchor.y());

					if (layer instanceof ScrollLayer)
					{
						ScrollLayer scrollLayer = (ScrollLayer) layer;
						Point scrollOrigin = scrollLayer.getScrollOrigin();
						localX += scrollOrigin.x();
						localY += scrollOrigin.y();
					}

					// Try again recursively to test the subview hierarchy
					View hit = subview.hitTestWithEvent(localX, localY, event);
					if (hit != null) return hit;
				}

				// A view reached only through the margin claims the hit only if it can become
				// first responder and is nearer than the distance the window has recorded so far.
				// It then records its own distance, so later, farther candidates are rejected.
				if (!pointIsInside)
				{
					if (canBecomeFirstResponder())
					{
						window = rootLayer.getWindow();
						if (window != null)
						{
							if (boundsDistance < window.getHitTestDistance())
							{
								window.setHitTestDistance(boundsDistance);
							}
							else
							{
								result = null;
							}
						}
						else
						{
							result = null;
						}
					}
					else
					{
						result = null;
					}
				}
			}
			else
			{
				result = null;
			}
		}

		return result;
	}

	/**
	 * Returns the distance of the specified point from the nearest margin.
	 */
	private float distanceToBounds(float x, float y, Event event)
	{
		float boundsDistance = -1F;

		if (event instanceof PointerEvent)
		{
			// Find the minimum distance from the frame edges
			Rect bounds = rootLayer.getBounds();
			// Makes coordinates bounds-relative so the edges lie at 0 and width/height. A
			// coordinate equal to width or height counts as outside.
			x -= bounds.origin().x();
			y -= bounds.origin().y();

			// Compute the actual distance from the bound box
			boundsDistance = Float.POSITIVE_INFINITY;
			float dX = -1F;
			float dY = -1F;
			if (x < 0F)
			{
				dX = -x;
				boundsDistance = Math.min(boundsDistance, dX);
			}
			else if (bounds.width() <= x)
			{
				dX = x - bounds.width();
				boundsDistance = Math.min(boundsDistance, dX);
			}

			if (y < 0F)
			{
				dY = -y;
				boundsDistance = Math.min(boundsDistance, dY);
			}
			else if (bounds.height() <= y)
			{
				dY = y - bounds.height();
				boundsDistance = Math.min(boundsDistance, dY);
			}

			float threshold;
			if (((PointerEvent) event).getPointerType() == PointerType.TOUCH)
			{
				threshold = 15F;
			}
			else
			{
				threshold = 5F;
			}

			// An axis that is not outside keeps -1 and so never exceeds the threshold.
			if (threshold < dX || threshold < dY) boundsDistance = -1F;
		}

		return boundsDistance;
	}

	/**
	 * Returns whether the point is inside the bounds of the view.
	 */
	public boolean pointInsideWithEvent(@Nonnull Point point, @Nullable Event event)
	{
		return pointInsideWithEvent(point.x(), point.y(), event);
	}

	/**
	 * Returns whether the point is inside the bounds of the view.
	 */
	public boolean pointInsideWithEvent(float x, float y, Event event)
	{
		return rootLayer.containsPoint(x, y);
	}

	/**
	 * Converts a point from the receiving view's coordinate system to that of the specified view.
	 *
	 * @param point The point, specified in the local coordinate system (bounds) of
	 * receiver.
	 * @param targetView The view into whose coordinate system point is to be converted.
	 * If nil, this method instead converts to window coordinates.
	 * @return The point converted to the coordinate system of {@code targetView}.
	 */
	@Nonnull
	public Point convertPointToView(@Nonnull Point point, @Nullable View targetView)
	{
		return rootLayer.convertPointToLayer(point, targetView == null ? null : targetView.rootLayer);
	}

	/**
	 * Converts a point from the coordinate system of a given view to that of the receiver.
	 *
	 * @param point A point specified in the local coordinate system (bounds) of
	 * {@code fromView}.
	 * @param sourceView The view with {@code point} in its coordinate system. If {@code
	 * sourceView} is {@code null}, this method instead converts from window coordinates.
	 * @return The point converted to the local coordinate system (bounds) of the receiver.
	 */
	@Nonnull
	public Point convertPointFromView(@Nonnull Point point, @Nullable View sourceView)
	{
		return rootLayer.convertPointFromLayer(point, sourceView == null ? null : sourceView.rootLayer);
	}

	/**
	 * Converts a rectangle from the receiving view's coordinate system to that of another view.
	 *
	 * @param rect The rectangle, specified in the local coordinate system of receiver.
	 * @param targetView The view that is the target of the conversion operation. If nil,
	 * this method instead converts to window base coordinates.
	 * @return The converted rectangle.
	 */
	@Nonnull
	public Rect convertRectToView(@Nonnull Rect rect, @Nullable View targetView)
	{
		return rootLayer.convertRectToLayer(rect, targetView == null ? null : targetView.rootLayer);
	}

	/**
	 * Converts a rectangle from the coordinate system of another view to that of the receiving view.
	 *
	 * @param rect The rectangle, specified in the local coordinate system of
	 * {@code sourceView}.
	 * @param sourceView The view with {@code rect} in its coordinate system. If {@code
	 * sourceView} is {@code null}, this method instead converts from window coordinates.
	 * @return The converted rectangle.
	 */
	@Nonnull
	public Rect convertRectFromView(@Nonnull Rect rect, @Nullable View sourceView)
	{
		return rootLayer.convertRectFromLayer(rect, sourceView == null ? null : sourceView.rootLayer);
	}

	/**
	 * A bit-mask used by the layout system to apply margins when the superview's bounds change.
	 */
	public int getAutoresizingMask()
	{
		return rootLayer.getAutoresizingMask();
	}

	/**
	 * Sets the {@link #getAutoresizingMask} bit-mask to apply margins.
	 */
	public void setAutoresizingMask(int autoresizingMask)
	{
		rootLayer.setAutoresizingMask(autoresizingMask);
	}

	/**
	 * Asks the view to calculate and return the size that best fits some specified size.
	 * The method doesn't resize the receiver; it merely returns an appropriate size. The
	 * default implementation simply returns its current size. Subclasses can override the
	 * method to return an appropriate size.
	 *
	 * @param size The size of a resizing operation.
	 * @return A new {@code Size} indicating the view width and height that best fits the
	 * receiver.
	 */
	@Nonnull
	public Size sizeThatFits(@Nonnull Size size)
	{
		return getSize();
	}

	/**
	 * Resizes the receiver to the size returned by {@link #sizeThatFits}.
	 */
	@Nonnull
	public PropertyChange sizeToFit()
	{
		// The current size is the proposal; with the default sizeThatFits the size does not
		// change.
		return setSize(sizeThatFits(getSize()));
	}

	@Nullable
	public View getNextSiblingView()
	{
		for (Layer layer = rootLayer.getNextSiblingLayer(); layer != null; layer = layer.getNextSiblingLayer())
		{
			View result = associatedViewProperty.get(layer);
			if (result != null) return result;
		}

		return null;
	}

	@Nullable
	public View getPreviousSiblingView()
	{
		for (Layer layer = rootLayer.getPreviousSiblingLayer(); layer != null; layer = layer.getPreviousSiblingLayer())
		{
			View result = associatedViewProperty.get(layer);
			if (result != null) return result;
		}

		return null;
	}

	@Nullable
	public View getFirstSubview()
	{
		for (Layer layer = subviewLayer.getFirstSublayer(); layer != null; layer = layer.getNextSiblingLayer())
		{
			View result = associatedViewProperty.get(layer);
			if (result != null) return result;
		}

		return null;
	}

	@Nullable
	public View getLastSubview()
	{
		for (Layer layer = subviewLayer.getLastSublayer(); layer != null; layer = layer.getPreviousSiblingLayer())
		{
			View result = associatedViewProperty.get(layer);
			if (result != null) return result;
		}

		return null;
	}

	@Nullable
	public View getSuperview()
	{
		// Climbs past layers without a view until it reaches one.
		for (Layer layer = subviewLayer.getSuperlayer(); layer != null; layer = layer.getSuperlayer())
		{
			View result = associatedViewProperty.get(layer);
			if (result != null) return result;
		}

		return null;
	}

	/**
	 * Descendants resign before this view and its controller.
	 */
	void resignAllFirstResponders()
	{
		// Step down the hierarchy.
		for (Layer layer = subviewLayer.getFirstSublayer(); layer != null; layer = layer.getNextSiblingLayer())
		{
			View view = associatedViewProperty.get(layer);
			if (view != null) view.resignAllFirstResponders();
		}

		// The current is the first responder?
		if (isFirstResponder()) resignFirstResponder();

		// The view-controller is the first responder?
		if (viewController != null && viewController.isFirstResponder()) viewController.resignFirstResponder();
	}

	/**
	 * Removes the view from its {@link #getSuperview super-view}.
	 */
	@Nonnull
	public PropertyChange removeFromSuperview()
	{
		// Resigns all the first responders as this view will be removed.
		resignAllFirstResponders();

		View superview = getSuperview();
		PropertyChange change;
		if (superview != null)
		{
			// The superview's sorted-subview cache must be dropped before the layer leaves it.
			superview.subviewsCache = null;

			// The window can be null if the layer is disconnected.
			Window window = rootLayer.getWindow();
			// Order matters: will-move to no window, willRemoveSubview, willMoveToSuperview(null),
			// layer removal, didMoveToSuperview. Last, attachedToWindow with the old window
			// reports the move and unregisters the view from that window.
			if (window != null) setWindow(null);
			superview.willRemoveSubview(this);
			willMoveToSuperview(null);
			change = rootLayer.removeFromSuperlayer();
			didMoveToSuperview();
			if (window != null) attachedToWindow(window);
		}
		else
		{
			// A view without a superview is left alone.
			change = PropertyChange.EMPTY;
		}

		return change;
	}

	/**
	 * Removes all the subviews.
	 */
	@Nonnull
	public PropertyChange removeAllSubviews()
	{
		PropertyChange change = PropertyChange.EMPTY;

		Layer nextSublayer;
		for (Layer sublayer = subviewLayer.getFirstSublayer(); sublayer != null; sublayer = nextSublayer)
		{
			// The next sibling is read before removal, because removal unlinks the sublayer.
			nextSublayer = sublayer.getNextSiblingLayer();
			View subview = associatedViewProperty.get(sublayer);
			if (subview != null) change = change.composite(subview.removeFromSuperview());
		}

		return change;
	}

	/**
	 * Returns whether the view can handle user interaction. It returns true only when it
	 * is not hidden, {@link #isUserInteractionEnabled enabled for interaction} and its
	 * {@link #getAlpha alpha} is greater than {@code 0F}.
	 */
	boolean isInteractive()
	{
		// Opacity at or below 0 counts as transparent. A NaN opacity fails that test and so counts
		// as visible.
		return isUserInteractionEnabled() && !rootLayer.isHidden() && !(rootLayer.getOpacity() <= 0F);
	}

	@Override
	public void keyDown(@Nonnull KeyEvent event)
	{
		// Non-interactive views drop key events instead of passing them up the responder chain.
		if (isInteractive()) super.keyDown(event);
	}

	/**
	 * Returns the view-controller owning the view.
	 */
	@Nullable
	ViewController getViewController()
	{
		return viewController;
	}

	/**
	 * Sets the view-controller of this view.
	 */
	void setViewController(@Nullable ViewController viewController)
	{
		this.viewController = viewController;
		// The controller is the first source of the trait collection, so the cache must be
		// rebuilt.
		traitCollectionCache = null;
	}

	@Nullable
	@Override
	public Responder nextResponder()
	{
		// The controller comes before the superview in the responder chain.
		return viewController == null ? getSuperview() : viewController;
	}

	/**
	 * Adds a view as sub-view at the top z-level of the specified one.
	 */
	@Nonnull
	public PropertyChange addSubview(@Nonnull View subview)
	{
		// A Window cannot become a subview.
		if (subview instanceof Window) throw new InvalidHierarchyException();

		// Save the old trait collection before changing view.
		TraitCollection traitCollection = subview.getTraitCollection();
		subview.traitCollectionCache = null;

		PropertyChange change;
		// Same parent: only the layer is moved to the top. No superview or window callbacks fire.
		if (subview.getSuperview() == this)
		{
			subviewsCache = null;
			subview.rootLayer.removeFromSuperlayer();
			change = subviewLayer.addSublayer(subview.rootLayer);
		}
		else
		{
			Window previousWindow = detachSubview(subview);
			change = subviewLayer.addSublayer(subview.rootLayer);
			attachSubview(subview, previousWindow);
		}

		// Updates the trait collection of the subview and it's subviews.
		return change.composite(subview.updateTraitCollection(traitCollection))
				.composite(subview.propagateTint(getTintColor(), getTintAdjustmentMode()));
	}

	/**
	 * Adds a view as sub-view below a given sub-view.
	 */
	@Nonnull
	public PropertyChange insertSubviewBelow(@Nonnull View subview, @Nullable View siblingSubview)
	{
		if (subview instanceof Window) throw new InvalidHierarchyException();
		// The sibling must be a direct subview of this view. A null sibling is handed to the layer
		// as is.
		if (siblingSubview != null && siblingSubview.getSuperview() != this) throw new InvalidHierarchyException();

		// Save the old trait collection before changing view.
		TraitCollection traitCollection = subview.getTraitCollection();
		subview.traitCollectionCache = null;

		Layer siblingLayer = siblingSubview == null ? null : siblingSubview.rootLayer;
		PropertyChange change;
		if (subview.getSuperview() == this)
		{
			subviewsCache = null;
			subview.rootLayer.removeFromSuperlayer();
			change = subviewLayer.insertSublayerBelow(subview.rootLayer, siblingLayer);
		}
		else
		{
			Window previousWindow = detachSubview(subview);
			change = subviewLayer.insertSublayerBelow(subview.rootLayer, siblingLayer);
			attachSubview(subview, previousWindow);
		}

		// Updates the trait collection of the subview and it's subviews.
		return change.composite(subview.updateTraitCollection(traitCollection))
				.composite(subview.propagateTint(getTintColor(), getTintAdjustmentMode()));
	}

	/**
	 * Adds a view as sub-view above a given sub-view.
	 */
	@Nonnull
	public PropertyChange insertSubviewAbove(@Nonnull View subview, @Nullable View siblingSubview)
	{
		if (subview instanceof Window) throw new InvalidHierarchyException();
		// The sibling must be a direct subview of this view. A null sibling is handed to the layer
		// as is.
		if (siblingSubview != null && siblingSubview.getSuperview() != this) throw new InvalidHierarchyException();

		// Save the old trait collection before changing view.
		TraitCollection traitCollection = subview.getTraitCollection();
		subview.traitCollectionCache = null;

		Layer siblingLayer = siblingSubview == null ? null : siblingSubview.rootLayer;
		PropertyChange change;
		if (subview.getSuperview() == this)
		{
			subviewsCache = null;
			subview.rootLayer.removeFromSuperlayer();
			change = subviewLayer.insertSublayerAbove(subview.rootLayer, siblingLayer);
		}
		else
		{
			Window previousWindow = detachSubview(subview);
			change = subviewLayer.insertSublayerAbove(subview.rootLayer, siblingLayer);
			attachSubview(subview, previousWindow);
		}

		// Updates the trait collection of the subview and it's subviews.
		return change.composite(subview.updateTraitCollection(traitCollection))
				.composite(subview.propagateTint(getTintColor(), getTintAdjustmentMode()));
	}

	/**
	 * Moves the specified subview above all its siblings.
	 */
	@Nonnull
	public PropertyChange bringSubviewToFront(@Nonnull View subview)
	{

		PropertyChange change;

		// A view that is not a direct subview is left where it is and EMPTY is returned.
		if (subview.getSuperview() == this)
		{
			subviewsCache = null;

			subview.rootLayer.removeFromSuperlayer();
			change = subviewLayer.insertSublayerAbove(subview.rootLayer, null);
		}
		else
		{
			change = PropertyChange.EMPTY;
		}

		return change;
	}

	/**
	 * Counterpart of bringSubviewToFront; has no effect when the view is not a direct subview.
	 */
	@Nonnull
	public PropertyChange sendSubviewToBack(@Nonnull View subview)
	{
		PropertyChange change;

		if (subview.getSuperview() == this)
		{
			subviewsCache = null;

			subview.rootLayer.removeFromSuperlayer();
			change = subviewLayer.insertSublayerBelow(subview.rootLayer, null);
		}
		else
		{
			change = PropertyChange.EMPTY;
		}

		return change;
	}

	/**
	 * Notifies this view, its subviews and its view-controller that the view is about to
	 * move to the specified window.
	 *
	 * @param newWindow The window that the view is about to be added to. This value will
	 * be {@code null} if the view is being removed from a window.
	 */
	void setWindow(@Nullable Window newWindow)
	{
		// Propagates to the subviews first.
		for (Layer sublayer = subviewLayer.getFirstSublayer(); sublayer != null; sublayer = sublayer.getNextSiblingLayer())
		{
			View subview = associatedViewProperty.get(sublayer);
			if (subview != null) subview.setWindow(newWindow);
		}

		// Registers the view with the new window before calling public method.
		if (newWindow != null) newWindow.addView(this);
		willMoveToWindow(newWindow);

		// Propagates to the associated controllers.
		if (viewController != null) viewController.setWindow(newWindow);
	}

	void attachedToWindow(@Nullable Window previousWindow)
	{
		// The contents scale is set to the new screen before didMoveToWindow, so overrides draw at
		// the right scale.
		updateContentsScale();
		didMoveToWindow();

		for (Layer sublayer = subviewLayer.getFirstSublayer(); sublayer != null; sublayer = sublayer.getNextSiblingLayer())
		{
			View subview = associatedViewProperty.get(sublayer);
			if (subview != null) subview.attachedToWindow(previousWindow);
		}

		Window window = rootLayer.getWindow();
		if (viewController != null) viewController.attachedToWindow(window);

		// Unregisters the view from the previous window.
		if (previousWindow != null) previousWindow.removeView(this);
	}

	/**
	 * This can be overridden to detect when the view is about to be inserted in a view
	 * hierarchy. The new window will be {@code null} when the view is going to be removed from
	 * the window.
	 *
	 * @param newWindow The window that the view is about to be added to. This value will
	 * be {@code nil} if the view is being removed from a window.
	 */
	protected void willMoveToWindow(@Nullable Window newWindow)
	{
	}

	/**
	 * This can be overridden detect when the view is inserted in a view hierarchy. This
	 * can be called when the view has been added to a new view tree or when the view tree
	 * to which it belongs changes. The default implementation of this method does
	 * nothing.
	 */
	protected void didMoveToWindow()
	{
	}

	/**
	 * Notifies that a view has been added to the receiver's array of subviews.
	 *
	 * @param subview The view that has been added to the receiver's array of subviews.
	 */
	protected void didAddSubview(@Nonnull View subview)
	{
	}

	/**
	 * Notifies that a view is just to be removed from the receiver's array of subviews.
	 *
	 * @param subview The view that is about to be removed from the receiver's array of subviews.
	 */
	protected void willRemoveSubview(@Nonnull View subview)
	{
	}

	/**
	 * Notifies the receiver that it is about to be added to a new superview or removed
	 * from its superview. The method is invoked before the layer of this view is added
	 * to or removed from the layer of the superview.
	 *
	 * @param newSuperview The view that is about to become the new superview of the
	 * receiver. This value will be {@code null} if the view is being removed from a superview.
	 */
	protected void willMoveToSuperview(@Nullable View newSuperview)
	{
	}

	/**
	 * Notifies the receiver that it has been added to a new superview or removed from its
	 * superview.
	 */
	protected void didMoveToSuperview()
	{
	}

	/**
	 * Returns the view in the super-view hierarchy closest to this view that also
	 * is an ancestor of the specified view.
	 *
	 * @return Nearest ancestor of this view shared with specified view; otherwise, {@code
	 * null}.
	 */
	@Nullable
	public View ancestorSharedWithView(@Nonnull View testView)
	{
		// Null when the two views share no ancestor. isDescendantOfView counts a view as its own
		// descendant, so passing this view returns this view.
		View result = this;
		for (; ; )
		{
			if (testView.isDescendantOfView(result)) break;
			if ((result = result.getSuperview()) == null) break;
		}
		return result;
	}

	/**
	 * Returns true if this view descends from testView, false otherwise.
	 *
	 * @param testedView Possible ancestor of this view.
	 * @return {@code true} if this view descends from testedView; otherwise, {@code
	 * false}.
	 */
	public boolean isDescendantOfView(@Nullable View testedView)
	{
		for (View iterator = this; ; )
		{
			if (iterator == testedView) return true;
			if ((iterator = iterator.getSuperview()) == null) return false;
		}
	}

	/**
	 * Returns the view that has the tag parameter as its {@code tag} or {@code null} if
	 * not found.
	 */
	@Nullable
	public View viewWithTag(int tag)
	{
		// Depth-first search, this view first, then subviews in layer order; the first match wins.
		// tag defaults to 0, so viewWithTag(0) returns this view unless its tag was changed.
		View result = this;
		if (this.tag != tag)
		{
			result = null;

			for (Layer sublayer = subviewLayer.getFirstSublayer(); sublayer != null; sublayer = sublayer.getNextSiblingLayer())
			{
				View subview = View.associatedViewProperty.get(sublayer);
				if (subview != null)
				{
					result = subview.viewWithTag(tag);
					if (result != null) break;
				}
			}
		}

		return result;
	}

	/**
	 * Returns the view with the specified {@code tag} or throws an exception if not found.
	 */
	@Nonnull
	public View viewWithTagOrThrow(int tag)
	{
		View view = viewWithTag(tag);
		if (view == null) throw new IllegalStateException("View with tag " + tag + " not found");
		return view;
	}

	/**
	 * Returns the first view of the specified class, starting from this view and going
	 * up the super-views, or null if not found.
	 */
	@Nullable
	public View firstSuperviewOfClass(@Nonnull Class<? extends View> viewClass)
	{
		View result = this;
		// Returns this view when ClassUtils.isSubclassOf accepts the pair. Otherwise it asks the
		// superview, giving null past the root.
		if (!ClassUtils.isSubclassOf(viewClass, getClass()))
		{
			View superview = getSuperview();
			result = superview == null ? null : superview.firstSuperviewOfClass(viewClass);
		}

		return result;
	}

	/**
	 * Marks this view and its direct subviews as needing to be re-rendered.
	 */
	public void setEverythingNeedsDisplay()
	{
		// Reaches direct subviews only, not deeper descendants.
		setNeedsDisplay();

		for (Layer sublayer = subviewLayer.getFirstSublayer(); sublayer != null; sublayer = sublayer.getNextSiblingLayer())
		{
			View subview = associatedViewProperty.get(sublayer);
			if (subview != null) subview.setNeedsDisplay();
		}
	}

	/**
	 * Marks all the view as bitmap needed to be re-rendered.
	 */
	public void setNeedsDisplay()
	{
		displayLayer.setNeedsDisplay();
	}

	/**
	 * Marks the specified rectangle of this view as modified so that it will be redrawn
	 * as soon as possible.
	 */
	public void setNeedsDisplayInRect(@Nonnull Rect rect)
	{
		// Rounds outward to whole units: x 1.5 with width 2.2 becomes x 1, right edge ceil(3.7) =
		// 4, width 3.
		int x = (int) Math.floor(rect.x());
		int y = (int) Math.floor(rect.y());
		displayLayer.setNeedsDisplay(x, y, (int) Math.ceil(rect.x() + rect.width()) - x, (int) Math.ceil(rect.y() + rect.height()) - y);
	}

	/**
	 * {@code true} to indicate that the layer clips its sub-layers and itself to the
	 * bounding rect.
	 */
	public boolean clipsToBounds()
	{
		return rootLayer.masksToBounds();
	}

	/**
	 * {@code true} to indicate that the layer clips its sub-layers and itself to the
	 * bounding rect.
	 */
	@Nonnull
	public PropertyChange setClipsToBounds(boolean clipsToBounds)
	{
		return rootLayer.setMasksToBounds(clipsToBounds);
	}

	/**
	 * The opacity of the view from 0 to 1.
	 */
	public float getAlpha()
	{
		return rootLayer.getOpacity();
	}

	/**
	 * Sets the opacity of the view.
	 *
	 * @param alpha Use this to change the opacity of the view.
	 */
	@Nonnull
	public PropertyChange setAlpha(float alpha)
	{
		return rootLayer.setOpacity(alpha);
	}

	/**
	 * A Boolean value indicating whether the view is view is opaque. Setting {@code
	 * opaque} to {@code true} means that the view will fill its frame rectangle with
	 * opaque content and that it doesn't want the view under it to be composited.
	 *
	 * @return {@code true} if the view is opaque; otherwise, {@code false}.
	 */
	public boolean isOpaque()
	{
		return displayLayer.isOpaque();
	}

	/**
	 * Sets whether the view is opaque.
	 */
	@Nonnull
	public PropertyChange setOpaque(boolean opaque)
	{
		return displayLayer.setOpaque(opaque);
	}

	/**
	 * Returns whether the view is hidden. A hidden view may perform other tasks outside
	 * the display task, but will not receive user events.
	 */
	public boolean isHidden()
	{
		return rootLayer.isHidden();
	}

	/**
	 * Sets whether the layer is hidden.
	 */
	@Nonnull
	public PropertyChange setHidden(boolean hidden)
	{
		// The superview's layout is invalidated on every call, even when the flag did not change.
		PropertyChange change = rootLayer.setHidden(hidden);

		// Invalidate the parent layout when the hidden flag changed.
		invalidateSuperviewLayout();

		return change;
	}

	/**
	 * Returns the background color of the view.
	 */
	@Nonnull
	public Color getBackgroundColor()
	{
		return rootLayer.getBackgroundColor();
	}

	/**
	 * Sets the background-color of the view.
	 *
	 * @param red The red component of the color, ranging from 0 to 1.
	 * @param green The green component of the color, ranging from 0 to 1.
	 * @param blue The blue component of the color, ranging from 0 to 1.
	 */
	@Nonnull
	public PropertyChange setBackgroundColor(float red, float green, float blue)
	{
		return setBackgroundColor(Color.create(red, green, blue));
	}

	/**
	 * Sets the background-color of the view.
	 *
	 * @param red The red component of the color, ranging from 0 to 1.
	 * @param green The green component of the color, ranging from 0 to 1.
	 * @param blue The blue component of the color, ranging from 0 to 1.
	 * @param alpha The opacity value of the color, ranging from 0 (transparent) to 1
	 * (opaque).
	 */
	public PropertyChange setBackgroundColor(float red, float green, float blue, float alpha)
	{
		return setBackgroundColor(Color.create(red, green, blue, alpha));
	}

	/**
	 * Sets the background-color of the view. The color is remembered as an override;
	 * when it is {@code null}, the background-color resolved from the
	 * {@link Appearance appearances} of the view is applied instead.
	 *
	 * @param backgroundColor The new background-color to apply, or {@code null} to use
	 * the color of the appearances.
	 */
	@Nonnull
	public PropertyChange setBackgroundColor(@Nullable Color backgroundColor)
	{
		// The override is recorded before applying. Null resolves from the appearances each time,
		// so later appearance updates show only while no override is set.
		setBackgroundColorOverride(backgroundColor);
		PropertyChange change = rootLayer.setBackgroundColor(
				backgroundColor == null ? Appearance.resolveBackgroundColor(appearances) : backgroundColor);
		return change;
	}

	/**
	 * Return the window of this view.
	 */
	@Nullable
	public Window getWindow()
	{
		return rootLayer.getWindow();
	}

	/**
	 * Return the window of this view or throws an exception if the view is not attached
	 * to one.
	 */
	@Nonnull
	public Window getWindowOrThrow()
	{
		final Window window = getWindow();
		if (window == null) throw new IllegalStateException("View is not attached to the window");
		return window;
	}

	@Nonnull
	Screen getScreenOrMain()
	{
		final Window window = getWindow();
		// Outside a window the main screen is used.
		return window == null ? Screen.getMainScreen() : window.getScreen();
	}

	/**
	 * Converts a point from the local coordinate system of this window's view to window
	 * coordinates.
	 *
	 * @param point A point in the local coordinate system of this view.
	 * @return The point converted to window coordinates.
	 */
	@Nonnull
	public Point locationInWindowForLocalPoint(@Nonnull Point point)
	{
		return rootLayer.convertPointToLayer(point, getWindowLayer());
	}

	/**
	 * Converts a point from the local coordinate system of this view to window
	 * coordinates.
	 *
	 * @param x The local X axis point (relative to this view) to be translated to window
	 * coordinates.
	 * @return The specified coordinate converted to window coordinates.
	 */
	public float locationInWindowForLocalPointX(float x)
	{
		return rootLayer.convertXToLayer(x, getWindowLayer());
	}

	/**
	 * Converts a point from the local coordinate system of this view to window
	 * coordinates.
	 *
	 * @param y The local Y axis point (relative to this view) to be translated to window
	 * coordinates.
	 * @return The specified coordinate converted to window coordinates.
	 */
	public float locationInWindowForLocalPointY(float y)
	{
		return rootLayer.convertYToLayer(y, getWindowLayer());
	}

	/**
	 * Converts a point from window coordinates to the local coordinate system of this window's view.
	 *
	 * @param loc A point specified in window's coordinates.
	 * @return The point converted to local coordinate system (bounds) of the receiver.
	 */
	@Nonnull
	public Point localPointForLocationInWindow(@Nonnull Point loc)
	{
		return rootLayer.convertPointFromLayer(loc, getWindowLayer());
	}

	/**
	 * Converts a point from window coordinates to the local coordinate system of this view.
	 *
	 * @param x The X point (relative to this window's view) to be translated to local
	 * coordinates.
	 * @return The specified coordinate converted to local coordinates.
	 */
	public float localPointForLocationInWindowX(float x)
	{
		return rootLayer.convertXFromLayer(x, getWindowLayer());
	}

	/**
	 * Converts a point from window coordinates to the local coordinate system of this view.
	 *
	 * @param y The Y point (relative to this window's view) to be translated to local
	 * coordinates.
	 * @return The specified coordinate converted to local coordinates.
	 */
	public float localPointForLocationInWindowY(float y)
	{
		return rootLayer.convertYFromLayer(y, getWindowLayer());
	}

	@Nonnull
	public Point localPointForEvent(@Nonnull PointerEvent event)
	{
		return localPointForLocationInWindow(event.getLocationInWindow());
	}

	public boolean eventInside(@Nonnull PointerEvent event)
	{
		// The margin around the bounds counts only while pointerHitTestingExpanded is set, that is
		// during isInsideExpanded. Here it does not depend on the window's hit-testing mode.
		return pointInsideWithEvent(localPointForLocationInWindowX(event.getLocationInWindowX()),
				localPointForLocationInWindowY(event.getLocationInWindowY()), event) ||
				(pointerHitTestingExpanded && 0F <= distanceToBounds(localPointForLocationInWindowX(event.getLocationInWindowX()),
				localPointForLocationInWindowY(event.getLocationInWindowY()), event));
	}

	boolean isInsideExpanded(@Nonnull PointerEvent event)
	{
		// The flag is raised only for the duration of this one test.
		pointerHitTestingExpanded = true;
		boolean result = eventInside(event);
		pointerHitTestingExpanded = false;
		return result;
	}

	/**
	 * Clears every single animation from the view.
	 */
	public void removeAllAnimations()
	{
		clearAnimations(rootLayer);
	}

	private void clearAnimations(@Nonnull Layer layer)
	{
		// Recurses through every layer under the starting layer, including subviews' layers and
		// layers with no view.
		layer.removeAllAnimations();

		for (Layer sublayer = layer.getFirstSublayer(); sublayer != null; sublayer = sublayer.getNextSiblingLayer())
		{
			clearAnimations(sublayer);
		}
	}

	/**
	 * Realize the image potentially asynchronously and set-up the real-image for the layer.
	 */
	void realizeImage(@Nullable Image image)
	{
		if (image != null && !image.getState().isRealized())
		{
			// One callback object is created lazily and reused for every realization.
			if (imageRealizeDone == null) imageRealizeDone = new ViewImageLoadCallback(this);
			Done<Image> done = imageRealizeDone;
			assert done != null;
			image.realize().done(done);
		}
		else
		{
			// A null or already realized image only needs a layout pass.
			setNeedsLayout();
		}
	}

	/**
	 * Apply the specified {@code value} to the contents of the layer.
	 * If the value is an image, the rendering mode will be set.
	 */
	@Nonnull
	PropertyChange applyContents(@Nonnull Layer layer, @Nullable ImageValue value,
			@Nonnull ContentsRenderingMode defaultRenderingMode)
	{
		PropertyChange change;

		// Compared by identity, so an equal but distinct value is applied again.
		if (layer.getContents() != value)
		{
			if (value instanceof Image)
			{
				// The rendering mode is set before the contents are assigned.
				realizeImage((Image) value);
				switch (((Image) value).getRenderingMode())
				{
				case AUTOMATIC:
					layer.setContentsRenderingMode(defaultRenderingMode);
					break;
				case ALWAYS_ORIGINAL:
					layer.setContentsRenderingMode(ContentsRenderingMode.ORIGINAL);
					break;
				case ALWAYS_TEMPLATE:
					layer.setContentsRenderingMode(ContentsRenderingMode.TEMPLATE);
					break;
				default: assert false;
				}
			}
			else
			{
				// Non-image values, null included, only request layout.
				setNeedsLayout();
			}
			change = layer.setContents(value);
		}
		else
		{
			change = PropertyChange.EMPTY;
		}

		return change;
	}

	/**
	 * Sets a transition to be applied when the view is animated.
	 *
	 * @param transition The transition to install or {@code null} to clean.
	 * @param isTarget {@code true} if the transition is installed on the final state of
	 * the view.
	 */
	void applyTransition(@Nullable ViewTransition transition, boolean isTarget, @Nullable ViewTransitionOptions options)
	{
		// The previous transition is cleaned up with the same roles it was executed with: this
		// view as target when transitionIsTarget, else as source.
		if (viewTransition != null) viewTransition.cleanup(transitionIsTarget ? this : null, transitionIsTarget ? null : this);
		viewTransition = transition;
		this.transitionIsTarget = isTarget;
		if (viewTransition != null)
		{
			// options goes through checkNotNull only when a transition is installed; with a null
			// transition it may be null.
			viewTransition.execute(this.transitionIsTarget ? this : null, this.transitionIsTarget ? null : this, Preconditions.checkNotNull(options));
		}
	}

	/**
	 * Clears any previous installed transition.
	 */
	void clearTransition()
	{
		if (viewTransition != null) viewTransition.cleanup(transitionIsTarget ? this : null, transitionIsTarget ? null : this);
		viewTransition = null;
	}

	void clearAllAnimations()
	{
		clearLayerAnimations(getLayer());
	}

	private void clearLayerAnimations(@Nonnull Layer layer)
	{
		layer.removeAllAnimations();

		for (Layer sublayer = layer.getFirstSublayer(); sublayer != null; sublayer = sublayer.getNextSiblingLayer())
		{
			clearLayerAnimations(sublayer);
		}
	}

	void notifyViewDidDisappear()
	{
		// The controller is told before the subviews, depth-first.
		if (viewController != null) viewController.viewDidDisappear();
		for (Layer sublayer = subviewLayer.getFirstSublayer(); sublayer != null; sublayer = sublayer.getNextSiblingLayer())
		{
			View view = associatedViewProperty.get(sublayer);
			if (view != null) view.notifyViewDidDisappear();
		}
	}

	/**
	 * Sets a view to be key-view when moving a key of the specified direction. When {@code
	 * bidirectional} is true, even the specified {@code view} will have the current view
	 * set to be the key-view but in the opposite direction. For example, if {@code this}
	 * view will have {@code UP} {@code child} and {@code bidirectional} is true, {@code
	 * child} will have {@code this} as {@code DOWN} key-view.
	 *
	 * @param keyView The view set as key-view or {@code null} to clear the direction.
	 * @param direction The keyboard direction, see {@link KeyDirection} for more info.
	 * @param bidirectional {@code true} to set the opposite key-view on the specified
	 * child view, that is if this view has {@code keyView} to be attached as {@code
	 * DOWN}, the specified view will have the current view {@code UP}.
	 */
	public void setNextKeyViewForDirection(@Nullable View keyView, @Nonnull KeyDirection direction, boolean bidirectional)
	{
		Preconditions.checkNotNull(direction);

		// Created lazily and indexed by ordinal. It stores the key view's opaque token, not the
		// view.
		if (keyViewsByDirection == null) keyViewsByDirection = new Object[keyDirectionCount];
		assert keyViewsByDirection != null;

		keyViewsByDirection[direction.ordinal()] = keyView == null ? null : keyView.keyViewToken;

		// The reverse link is set with bidirectional false so the call does not recurse back.
		// Clearing with null, or replacing a link, leaves the other view's reverse link untouched.
		if (bidirectional && keyView != null)
		{
			switch (direction)
			{
			case UP: keyView.setNextKeyViewForDirection(this, KeyDirection.DOWN, false); break;
			case LEFT: keyView.setNextKeyViewForDirection(this, KeyDirection.RIGHT, false); break;
			case DOWN: keyView.setNextKeyViewForDirection(this, KeyDirection.UP, false); break;
			case RIGHT: keyView.setNextKeyViewForDirection(this, KeyDirection.LEFT, false); break;
			default: throw new IllegalStateException();
			}
		}
	}

	/**
	 * Gets the next key-view in the specified direction and returns the opaque key-view
	 * token.
	 */
	@Nullable
	Object getNextKeyView(@Nonnull KeyDirection direction)
	{
		Object[] localKeyViewsOfDirection = keyViewsByDirection;
		// Null when no direction was ever set or this direction is empty.
		return localKeyViewsOfDirection == null ? null : localKeyViewsOfDirection[direction.ordinal()];
	}

	/**
	 * Indicates whether this view can be used as a key-view.
	 *
	 * @return {@code true} if the view can become a key view; otherwise, {@code false}.
	 */
	public boolean canBecomeKeyView()
	{
		return false;
	}

	@Nonnull
	static PropertyChange setHighlightedRecursively(@Nonnull View rootView, boolean highlighted)
	{
		PropertyChange change = PropertyChange.EMPTY;
		// Covers every descendant but not rootView itself, recursing below Highlightable views
		// too.
		for (View subview = rootView.getFirstSubview(); subview != null; subview = subview.getNextSiblingView())
		{
			if (subview instanceof Highlightable)
			{
				change = change.composite(((Highlightable) subview).setHighlighted(highlighted));
			}
			change = change.composite(setHighlightedRecursively(subview, highlighted));
		}
		return change;
	}

	public static void transitionView(@Nonnull View fromView, @Nonnull View toView,
			@Nullable ViewTransition viewTransition, @Nullable Runnable completion)
	{
		Preconditions.checkNotNull(fromView, "Null transition-from");
		Preconditions.checkNotNull(toView, "Null transition-to");

		// Same view: no transition; a non-null completion is queued on the current executor at
		// NORMAL priority instead of running inline.
		if (fromView != toView)
		{
			ViewController.transitionBetween(null, fromView, null, toView, viewTransition, completion);
		}
		else if (completion != null)
		{
			Executor.currentExecutor().execute(completion, Priority.NORMAL);
		}
	}

	@Nullable
	public static View getAssociatedViewOf(@Nullable Layer layer)
	{
		return layer == null ? null : associatedViewProperty.get(layer);
	}

	@Nullable
	public static View getClosestAssociatedView(@Nonnull Layer layer)
	{
		for (;;)
		{
			// The starting layer itself is checked before its superlayers.
			View view = associatedViewProperty.get(layer);
			if (view != null) return view;
			if ((layer = layer.getSuperlayer()) == null) return null;
		}
	}

	@Override
	public TraitCollection getTraitCollection()
	{
		// Cached. The source order is view controller, then superview, then main screen.
		if (traitCollectionCache == null)
		{
			if (viewController != null)
			{
				traitCollectionCache = viewController.getTraitCollection();
			}
			else
			{
				View superview = getSuperview();
				if (superview != null)
				{
					traitCollectionCache = superview.getTraitCollection();
				}
				else
				{
					traitCollectionCache = Screen.getMainScreen().getTraitCollection();
				}
			}
		}

		assert traitCollectionCache != null;

		return traitCollectionCache;
	}

	@Override
	public PropertyChange traitCollectionDidChange(TraitCollection previousTraitCollection)
	{
		return PropertyChange.EMPTY;
	}

	@Nonnull
	PropertyChange propagateTraitCollection(@Nonnull TraitCollection previousTraitCollection)
	{
		// The cache is dropped before the children read it.
		traitCollectionCache = null;

		PropertyChange change = PropertyChange.EMPTY;

		for (Layer sublayer = subviewLayer.getFirstSublayer(); sublayer != null; sublayer = sublayer.getNextSiblingLayer())
		{
			View view = associatedViewProperty.get(sublayer);
			if (view != null)
			{
				// A subview with a controller is reached through the controller's propagation
				// instead of directly.
				ViewController viewController = view.getViewController();
				change = viewController != null ?
						change.composite(viewController.propagateTraitCollection(previousTraitCollection)) :
						change.composite(view.propagateTraitCollection(previousTraitCollection));
			}
		}

		// This view is notified after its whole subtree.
		return change.composite(traitCollectionDidChange(previousTraitCollection));
	}

	@Nonnull
	PropertyChange updateTraitCollection(@Nonnull TraitCollection previousTraitCollection)
	{
		// Propagates only when the effective collection differs from the one captured before the
		// change.
		return getTraitCollection().equals(previousTraitCollection) ? PropertyChange.EMPTY :
				propagateTraitCollection(previousTraitCollection);
	}

	@Nonnull
	public Color getTintColor()
	{
		Color effectiveTintColor;

		if (tintColorOverride != null)
		{
			effectiveTintColor = tintColorOverride;
		}
		else
		{
			View superview = getSuperview();
			// With no override anywhere up the chain, the root falls back to
			// WindowFactory.backgroundColor.
			effectiveTintColor = superview != null ? superview.getTintColor() : WindowFactory.backgroundColor;
		}

		return effectiveTintColor;
	}

	@Nonnull
	public PropertyChange setTintColor(@Nullable Color tintColor)
	{
		// Nothing happens when the override is unchanged. The adjustment-mode override is passed
		// through as it is.
		return (tintColor == null ? tintColorOverride == null : tintColor.equals(tintColorOverride)) ?
				PropertyChange.EMPTY : updateTint(tintColor, this.tintAdjustmentModeOverride);
	}

	@Nonnull
	public TintAdjustmentMode getTintAdjustmentMode()
	{
		TintAdjustmentMode effectivedAdjustmentMode;
		if (tintAdjustmentModeOverride != null)
		{
			effectivedAdjustmentMode = tintAdjustmentModeOverride;
		}
		else
		{
			View superview = getSuperview();
			effectivedAdjustmentMode = superview != null ? superview.getTintAdjustmentMode() : TintAdjustmentMode.AUTOMATIC;
		}
		return effectivedAdjustmentMode;
	}

	public PropertyChange setTintAdjustmentMode(@Nullable TintAdjustmentMode tintAdjustmentMode)
	{
		return (tintAdjustmentMode == null ? tintAdjustmentModeOverride == null : tintAdjustmentMode.equals(tintAdjustmentModeOverride)) ?
				PropertyChange.EMPTY : updateTint(this.tintColorOverride, tintAdjustmentMode);
	}

	/**
	 * Update the tint color of the current view and propagate to the subviews.
	 */
	@Nonnull
	private PropertyChange updateTint(@Nullable Color backgroundTintColor, @Nullable TintAdjustmentMode tintAdjustmentMode)
	{

		// Save the current effective values of tint color
		Color beforTintColor = getTintColor();
		// Effective values are compared before and after, so setting an override equal to the
		// inherited value does not propagate.
		TintAdjustmentMode beforeTintAdjustmentMode = getTintAdjustmentMode();

		// Update the new values of tint color
		tintColorOverride = backgroundTintColor;
		tintAdjustmentModeOverride = tintAdjustmentMode;

		// Fetch the current values of the tint color
		Color afterTintColor = getTintColor();
		TintAdjustmentMode afterTintAdjustmentMode = getTintAdjustmentMode();

		return beforTintColor.equals(afterTintColor) && beforeTintAdjustmentMode.equals(afterTintAdjustmentMode) ?
				PropertyChange.EMPTY : propagateTint(afterTintColor, afterTintAdjustmentMode);
	}

	@Nonnull
	protected PropertyChange tintColorDidChange()
	{
		return PropertyChange.EMPTY;
	}

	@Nonnull
	PropertyChange propagateTint(@Nonnull Color backgroundTintColor, @Nonnull TintAdjustmentMode tintAdjustmentMode)
	{
		// tintColorDidChange runs on every view reached, including views whose own override hides
		// the change.
		PropertyChange change = PropertyChange.EMPTY
				.composite(tintColorDidChange());

		// The view's own overrides beat the inherited values passed in.
		Color effectiveTintColor = this.tintColorOverride == null ? backgroundTintColor : this.tintColorOverride;
		TintAdjustmentMode effectiveTintAdjustmentMode = this.tintAdjustmentModeOverride == null ?
				tintAdjustmentMode : this.tintAdjustmentModeOverride;

		for (Layer sublayer = subviewLayer.getFirstSublayer(); sublayer != null; sublayer = sublayer.getNextSiblingLayer())
		{
			View view = associatedViewProperty.get(sublayer);
			// Subviews receive the undimmed effective color and mode, so each dims on its own and
			// dimming is never applied twice.
			change = view != null ? change.composite(view.propagateTint(effectiveTintColor, effectiveTintAdjustmentMode)) : change;
		}

		Color displayTintColor;
		if (effectiveTintAdjustmentMode == TintAdjustmentMode.DIMMED)
		{
			// DIMMED halves red, green and blue and keeps alpha: (0.8, 0.4, 0.2, 1) becomes (0.4,
			// 0.2, 0.1, 1).
			displayTintColor = Color.create(effectiveTintColor.red() / 2F, effectiveTintColor.green() / 2F,
					effectiveTintColor.blue() / 2F, effectiveTintColor.alpha());
		}
		else
		{
			displayTintColor = effectiveTintColor;
		}

		return change.composite(getLayer().setTintColor(displayTintColor));
	}

	void applyAppearanceRegistry(@Nonnull AppearanceRegistry registry)
	{
		// Resolution receives the current appearances; subviews are resolved after their parent.
		appearances = registry.resolve(this, appearances);
		for (Layer sublayer = subviewLayer.getFirstSublayer(); sublayer != null; sublayer = sublayer.getNextSiblingLayer())
		{
			View view = associatedViewProperty.get(sublayer);
			if (view != null) view.applyAppearanceRegistry(registry);
		}
	}

	@Nonnull
	PropertyChange updateBackgroundColorRecursively()
	{

		PropertyChange change = updateBackgroundColor();

		for (Layer sublayer = subviewLayer.getFirstSublayer(); sublayer != null; sublayer = sublayer.getNextSiblingLayer())
		{
			View view = associatedViewProperty.get(sublayer);
			change = view != null ? change.composite(view.updateBackgroundColorRecursively()) : change;
		}

		return change;
	}

	@Nonnull
	private PropertyChange updateBackgroundColor()
	{
		// Re-applies the stored override, or the appearance color when the override is null.
		return setBackgroundColor(getBackgroundColorOverride());
	}

	@Nonnull
	Appearance[] getAppearances()
	{
		return appearances;
	}

	@Nullable
	Color getBackgroundColorOverride()
	{
		return backgroundColorOverride;
	}

	void setBackgroundColorOverride(@Nullable Color backgroundColorOverride)
	{
		this.backgroundColorOverride = backgroundColorOverride;
	}

	/**
	 * Gets or creates the appearance associated with objects of the current class. A new appearance
	 * is registered if this is the first time the method is called.
	 *
	 * @return The registered appearance associated with the class.
	 */
	@Nonnull
	public static Appearance getAppearance()
	{
		// A static method cannot see the calling subclass, so this always uses View.class;
		// getAppearanceOfSubclass targets a subclass.
		return getAppearanceWhenContainedIn((Class<? extends AppearanceContainer>[]) null);
	}

	/**
	 * Gets or creates the appearance associated with objects of the current class when contained in
	 * trees defined by the specified {@code containerClasses}.
	 *
	 * @param containerClasses The containment paths.
	 * @return The appearance associated with objects of the current class.
	 * @see #getAppearance
	 */
	@Nonnull
	public static Appearance getAppearanceWhenContainedIn(@Nullable Class<? extends AppearanceContainer>... containerClasses)
	{
		return getAppearanceOfSubclassWhenContainedIn(View.class, containerClasses);
	}

	/**
	 * Gets an appearance for a particular subclass when no containment scenarios are present.
	 *
	 * @param viewSubclass The subclass of {@code View}.
	 * @return The appearance associated with the class.
	 * @see #getAppearance
	 */
	@Nonnull
	private static Appearance getAppearanceOfSubclass(@Nonnull Class<? extends View> viewSubclass)
	{
		return getAppearanceOfSubclassWhenContainedIn(viewSubclass, (Class<? extends AppearanceContainer>[]) null);
	}

	/**
	 * Gets an appearance for a particular class when contained in trees defined by the
	 * specified {@code containerClasses}.
	 *
	 * @param viewSubclass The subclass of {@code View}.
	 * @param containerClasses The containment paths.
	 * @return The appearance associated with the class.
	 * @see #getAppearanceWhenContainedIn
	 */
	@Nonnull
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Appearance getAppearanceOfSubclassWhenContainedIn(@Nonnull Class<? extends View> viewSubclass, @Nullable Class<? extends AppearanceContainer>... containerClasses)
	{
		// Find-or-create: a new appearance is registered under viewSubclass, so later calls return
		// the same instance.
		Appearance appearance = AppearanceRegistry.getInstance().find(viewSubclass, containerClasses);
		if (appearance == null)
		{
			appearance = new Appearance(viewSubclass, containerClasses);
			AppearanceRegistry.getInstance().register(viewSubclass, appearance);
		}
		return appearance;
	}

	/**
	 * Adapter to convert layer events to view events.
	 */
	private static class ViewLayerDelegate extends LayerDelegate
	{
		final View view;

		public ViewLayerDelegate(View view)
		{
			this.view = view;
		}

		@Override
		public void displayLayer(Layer layer)
		{
			view.displayView();
		}

		@Override
		public boolean wantsDrawLayer(Layer layer)
		{
			return view.wantsDrawView();
		}

		@Override
		public void drawLayer(Layer layer, Context2D ctx)
		{
			view.drawView(ctx);
		}

		@Override
		public void layerWillLayoutSublayers(Layer layer)
		{
			// Order: view hook, delegate, then controller.
			View target = view;
			target.willLayoutSubviews();
			if (target.viewDelegate != null) target.viewDelegate.viewWillLayoutSubviews(target);
			if (target.viewController != null) target.viewController.viewWillLayoutSubviews();
		}

		@Override
		public void layerDidLayoutSublayers(Layer layer)
		{
			View target = view;
			// notifyLayoutFinished runs before the public didLayoutSubviews hooks.
			target.notifyLayoutFinished();
			target.didLayoutSubviews();
			if (target.viewDelegate != null) target.viewDelegate.viewDidLayoutSubviews(target);
			if (target.viewController != null) target.viewController.viewDidLayoutSubviews();
		}

		@Override
		public void layerDidInvalidateLayout(Layer layer)
		{
			view.didInvalidateLayout();
		}

		@Override
		public float minimumWidthOfLayer(Layer layer, float heightHint)
		{
			return view.defaultMinimumWidth(heightHint);
		}

		@Override
		public float minimumHeightOfLayer(Layer layer, float widthHint)
		{
			return view.defaultMinimumHeight(widthHint);
		}

		@Override
		public float preferredWidthOfLayer(Layer layer, float heightHint)
		{
			return view.defaultPreferredWidth(heightHint);
		}

		@Override
		public float preferredHeightOfLayer(Layer layer, float widthHint)
		{
			return view.defaultPreferredHeight(widthHint);
		}

		@Override
		public float maximumWidthOfLayer(Layer layer, float heightHint)
		{
			return view.defaultMaximumWidth(heightHint);
		}

		@Override
		public float maximumHeightOfLayer(Layer layer, float widthHint)
		{
			return view.defaultMaximumHeight(widthHint);
		}

		@Override
		public float baselineOfLayer(Layer layer, float suggestedWidth, float suggestedHeight)
		{
			return view.defaultBaseline(suggestedWidth, suggestedHeight);
		}

		@Override
		public boolean layerHasBaseline(Layer layer)
		{
			return view.defaultHasBaseline();
		}
	}
}
