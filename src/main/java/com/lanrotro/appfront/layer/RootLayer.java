/*
 * Root of a layer tree, holding a window, a time source and host and geometry descriptors, each
 * written on both the model layer and its presentation copy. The presentation copy is built
 * through the copy constructor via createPresentation. attachWindow must run on the model layer:
 * it stores the window, takes the window's LayerNode adapter as time source, registers with the
 * LayerContainer adapter and names the layer. getMediaTime then reads that time source, so it
 * needs attachWindow first.
 */
package com.lanrotro.appfront.layer;

import appfront.layer.Layer;
import appfront.property.RootObject;
import appfront.ui.Window;

import com.lanrotro.appfront.AnimationContext;
import com.lanrotro.appfront.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RootLayer extends Layer implements RootObject  {
    /**
     * Set once in the static block to the inverse of desiredAssertionStatus; when true, the
     * isModel and null time source checks are skipped instead of throwing AssertionError.
     */
    static final boolean assertionsDisabled;
    @Nullable
    Window window;
    @Nullable
    LayerNode timeSource;
    private AnimationContext clock = AnimationContext.current();
    private double mediaTime = Double.NaN;
    /**
     * Starts at -1 so the first getMediaTime call differs from the clock generation, unless that
     * generation is itself -1.
     */
    private int lastClockTick = -1;
    @Nullable
    LayerHost contentsDescriptor;
    @Nullable
    LayerGeometry layerDescriptor;

    protected RootLayer getPlayer() {
        return new RootLayer(this);
    }

    static {
        boolean disabled;
        if (RootLayer.class.desiredAssertionStatus()) {
            disabled = false;
        } else {
            disabled = true;
        }
        assertionsDisabled = disabled;
    }

    @Override
    protected Layer createPresentation() {
        return getPlayer();
    }

    public RootLayer(@Nonnull LayerHost layerHost, @Nonnull LayerGeometry layerDescriptor) {
        // Each descriptor is written on this model layer and on its presentation so both report
        // the same host and geometry.
        RootLayer presentation = (RootLayer) getPresentationNonnull(this);
        this.contentsDescriptor = layerHost;
        presentation.contentsDescriptor = layerHost;
        this.layerDescriptor = layerDescriptor;
        presentation.layerDescriptor = layerDescriptor;
    }

    protected RootLayer(@Nonnull RootLayer layer) {
        super(layer);
    }

    public void attachWindow(@Nonnull Window window) {
        // With assertions enabled, calling this on a non-model layer throws AssertionError; with
        // them disabled the check is skipped entirely.
        if (assertionsDisabled || isModel()) {
            RootLayer presentation = (RootLayer) getPresentation(this);
            this.window = window;
            presentation.window = window;
            this.timeSource = (LayerNode) window.getAdapterOrThrow(LayerNode.class);
            presentation.timeSource = this.timeSource;
            ((LayerContainer) Preconditions.checkNotNull(getAdapter(LayerContainer.class))).addLayer(this);
            setName("<root>");
            return;
        }
        throw new AssertionError();
    }

    @Override
    public Window getWindow() {
        return this.window;
    }

    // The media time is cached and only refreshed once per clock generation.
    @Override
    public double getMediaTime() {
        // Starts an implicit transaction when none is committing, before the generation is
        // compared.
        if (!this.clock.isCommitting()) {
            this.clock.tryBeginImplicit();
        }
        if (this.lastClockTick != this.clock.getGeneration()) {
            if (assertionsDisabled || this.timeSource != null) {
                // The time source's opacity value becomes the media time; two calls within one
                // clock generation return the same cached value without a second read.
                this.mediaTime = this.timeSource.getOpacity();
                this.lastClockTick = this.clock.getGeneration();
            } else {
                throw new AssertionError();
            }
        }
        return this.mediaTime;
    }
}
