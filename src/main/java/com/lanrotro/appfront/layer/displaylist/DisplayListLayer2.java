/*
 * Coordinates the sublayers and resources of a display list, one active text-entry view with its
 * host, and listeners told of layer status changes. Views report back through ForwardingListener,
 * which calls dismiss, dismissAnimated and onTextInput here and then asks scheduleRender to queue
 * a commit. A static flag shared with RenderTask keeps at most one render task queued at a time.
 * attach must run before a host's view can be shown, read or dismissed.
 */
package com.lanrotro.appfront.layer.displaylist;

import appfront.executor.Executor;
import appfront.executor.Priority;
import appfront.layer.TextAlignmentMode;
import appfront.math.Color;
import appfront.math.Rect;
import appfront.ui.KeyboardType;
import appfront.ui.ReturnKeyType;

import com.lanrotro.appfront.ArrayUtils;
import com.lanrotro.appfront.Player;
import com.lanrotro.appfront.Preconditions;
import com.lanrotro.appfront.graphics.RefCountedObject;
import com.lanrotro.appfront.layer.LayerHost;
import com.lanrotro.appfront.layer.LayerGeometry;
import com.lanrotro.appfront.layer.LayerType;
import com.lanrotro.appfront.layer.TextMeasurer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public abstract class DisplayListLayer2 extends EntryManager implements LayerHost {

	@Nonnull
	static AtomicBoolean renderPending = new AtomicBoolean();
	@Nonnull
	private static Runnable renderTask = new RenderTask();

	private DisplayItem2 host;
	private DisplayItem3 activeView;
	
	@Nonnull
	private DisplayListItem[] resources = new DisplayListItem[0];
	@Nonnull
	private DisplayListManager[] sublayers = new DisplayListManager[0];

	private IndexListener[] listeners = new IndexListener[0];
	/**
	 * Last layer index and status sent to listeners, replayed to each new listener; -1 until
	 * setLayerEnabled first notifies.
	 */
	private int lastIndex = -1;
	private int lastValue = -1;

	@Override
	public void clearLayers() {
		clearEntries();
		for (DisplayListManager sublayer : this.sublayers) {
			sublayer.dispose();
		}
		for (DisplayListItem resource : this.resources) {
			resource.dispose();
		}
	}

	@Override
	public void removeExpired(final int status) {
		super.removeExpired(status);
		for (DisplayListManager sublayer : this.sublayers) {
			sublayer.applyFlags(status);
		}
	}

	void addResource(@Nonnull DisplayListItem resource) {
		// Replaces the array with a copy one element longer, so an iteration already running over
		// the old array is not disturbed.
		resources = ArrayUtils.appendElement(resources, resource, new DisplayListItem[resources.length + 1]);
	}

	void removeResource(@Nonnull DisplayListItem resource) {
		resources = ArrayUtils.removeElement(resources, resource, new DisplayListItem[resources.length - 1]);
	}

	void addSublayer(DisplayListManager sublayer) {
		this.sublayers = ArrayUtils.appendElement(this.sublayers, sublayer, new DisplayListManager[this.sublayers.length + 1]);
	}

	void removeSublayer(DisplayListManager sublayer) {
		this.sublayers = ArrayUtils.removeElement(this.sublayers, sublayer, new DisplayListManager[this.sublayers.length - 1]);
	}

	@Nonnull
	public DisplayListManager getFirstSublayer() {
		if (sublayers.length == 0) {
			throw new IllegalStateException();
		}
		return Preconditions.checkNotNull(sublayers[0]);
	}

	@Override
	public LayerGeometry getRootLayer() {
		if (resources.length == 0) {
			throw new IllegalStateException();
		}
		return Preconditions.checkNotNull(resources[0]);
	}

	@Override
	public void removeLayer(int layer) {
	}

	@Override
	public void setLayerEnabled(int layer, final boolean enabled) {
		// Every sublayer receives dispatchInput, because |= does not short-circuit; only if at
		// least one returns true is the layer updated.
		boolean needsRefresh = false;
		for (DisplayListManager sublayer : sublayers) {
			needsRefresh |= sublayer.dispatchInput(enabled);
		}
		if (!needsRefresh) {
			return;
		}
		for (DisplayListManager sublayer : sublayers) {
			sublayer.setLayerFlag(layer, enabled);
		}
		// Since the early return leaves only the case with at least one sublayer, MAX_VALUE is
		// always replaced. For example, statuses 3 and 5 give flags 3.
		int flags = Integer.MAX_VALUE;
		for (DisplayListManager sublayer : sublayers) {
			flags = Math.min(flags, sublayer.getStatus(layer));
		}
		removeExpired(flags);
		for (IndexListener listener : listeners) {
			listener.onChanged(layer, flags);
		}
		lastIndex = layer;
		lastValue = flags;
	}

	public void addListener(final IndexListener listener) {
		List<IndexListener> tempListeners = new ArrayList<IndexListener>(Arrays.asList(listeners));
		tempListeners.add(listener);
		listeners = tempListeners.toArray(new IndexListener[tempListeners.size()]);
		// Replays the last change at once so a late listener starts in step; before any change it
		// receives (-1, -1).
		listener.onChanged(lastIndex, lastValue);
	}

	public boolean attach(final DisplayItem2 host, final DisplayItem3 view,
			final boolean animated) {
		boolean attached = false;
		// The view being replaced is hidden first, so at most one view is visible through this
		// layer.
		if (activeView != null) {
			activeView.setVisibility(animated, false);
		}
		activeView = view;
		if (activeView == null) {
			this.host = null;
		} else {
			// The view's callbacks are routed back here so a view that has since been replaced can
			// be told apart and ignored.
			view.setDelegate(new ForwardingListener(this));
			this.host = host;
			attached = true;
		}
		return attached;
	}

	protected void dismiss(final DisplayItem3 view, boolean accepted) {
		if (activeView == view) {
			// Unlike dismissAnimated, the view stays attached here.
			host.onStateChanged(view, accepted);
		}
	}

	protected void dismissAnimated(final DisplayItem3 view, boolean accepted,
			boolean cancelable, float duration) {
		if (activeView == view) {
			// Host and view are cleared before the callback, so during and after it getView
			// returns null for that host.
			DisplayItem2 lastHost = host;
			activeView = null;
			host = null;
			lastHost.onLayoutChanged(view, accepted, cancelable, duration);
		}
	}

	protected boolean onTextInput(final DisplayItem3 view, int start, int count,
			@Nonnull String text) {
		if (activeView == view) {
			return host.onTextInput(view, start, count, text);
		}
		// Input for a view that is no longer active is accepted without reaching any host.
		return true;
	}
	
	public DisplayItem3 getView(DisplayItem2 host) {
		return this.host == host ? activeView : null;
	}

	public boolean showView(DisplayItem2 host, boolean animated,
			boolean focused) {
		boolean handled = false;
		// Only the host given to the latest attach can show the view.
		if (this.host == host) {
			activeView.setVisibility(animated, focused);
			handled = true;
		}
		return handled;
	}

	public static void scheduleRender() {
		// The cheap read skips the executor lookup while a task is already queued; compareAndSet
		// then lets just one caller queue it. No task is queued when no UI executor exists.
		if (!renderPending.get()) {
			Executor executor = Executor.uiExecutor();
			if (executor != null && renderPending.compareAndSet(false, true)) {
				executor.execute(renderTask, Priority.RENDER);
			}
		}
	}

	public abstract RefCountedObject createSprite(@Nonnull final DisplayListLayer layer,
			@Nonnull final Player owner);

	public abstract DisplayItem3 createTextField(DisplayListLayer sublayer, Rect bounds, String text,
			TextMeasurer font, float scale, Color color,
			TextAlignmentMode alignment, KeyboardType keyboard,
			ReturnKeyType returnKeyType, boolean passwordInput,
			boolean multiline, float focusScale);

	@Nonnull
	protected abstract TextLayerBase createSnapshot(LayerType type, boolean passwordInput);
}
