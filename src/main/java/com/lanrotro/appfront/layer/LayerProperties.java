/*
 * Declares the property surface a layer implementation exposes: setters for geometry, appearance,
 * shadow, 3D and content state, tree operations for masks and sublayers, and one keyframe slot per
 * animatable property. Object-valued setters are marked @Nonnull, except setContents, setSurface,
 * setName and the tree-linking methods, whose arguments accept null. Animations enter through the
 * animate* slots, and removeAnimation takes back one specific instance, while removeAnimations
 * takes no argument.
 */
package com.lanrotro.appfront.layer;

import appfront.animation.TransitionSubtype;
import appfront.animation.TransitionType;
import appfront.graphics.ImageValue;
import appfront.layer.ContentsRenderingMode;
import appfront.layer.Gravity;
import appfront.layer.ScalingFilter;
import appfront.math.Color;
import appfront.math.Filter;
import appfront.math.Point;
import appfront.math.Position;
import appfront.math.Rect;
import appfront.math.Shadow;
import appfront.math.Size;
import appfront.math.Transform;

import com.lanrotro.appfront.KeyframeAnimation;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface LayerProperties {
    void clear();

    /**
     * Unlike setTransition, the transition type and subtype here carry no nullability annotation;
     * the times are doubles while the two progress values are floats.
     */
    void animate(double beginTime, double duration, boolean reversed, TransitionType transitionType, TransitionSubtype transitionSubtype, float startProgress, float endProgress);

    void setAnchorPointZ(float anchorPointZ);

    void setTransition(@Nonnull TransitionType transitionType);

    /**
     * Accepts null, like setSurface and setName, unlike the other value setters of this interface.
     */
    void setContents(@Nullable ImageValue imageValue);

    void setContentsRenderingMode(@Nonnull ContentsRenderingMode contentsRenderingMode);

    void setGravity(@Nonnull Gravity gravity);

    void setScalingFilter(@Nonnull ScalingFilter scalingFilter);

    void setClearColor(@Nonnull Color color);

    void setFilter(@Nonnull Filter filter);

    void setAnchorPoint(@Nonnull Point point);

    void setPosition(@Nonnull Position position);

    void setContentsRect(@Nonnull Rect rect);

    void setShadow(@Nonnull Shadow shadow);

    void setSize(@Nonnull Size size);

    void setTransform(@Nonnull Transform transform);

    /**
     * The surface argument is nullable, so implementations must handle a call with no surface.
     */
    void setSurface(@Nullable LayerSurface2 surface);

    /**
     * Adds this layer as the mask of the given parent.
     */
    void attachAsMask(@Nullable LayerProperties parent);

    /**
     * This layer is placed in parent between previous and next. Either neighbour may be null; a
     * null parent detaches it.
     */
    void insertSublayer(@Nullable LayerProperties parent, @Nullable LayerProperties previous, @Nullable LayerProperties next);

    /**
     * Moves this layer between previous and next within its parent.
     */
    void updateSublayerPosition(@Nullable LayerProperties previous, @Nullable LayerProperties next);

    void setName(@Nullable String name);

    void setPreserve3d(boolean preserve3d);

    /**
     * Takes no argument, whereas removeAnimation below needs the exact instance that was passed to
     * an animate* slot.
     */
    void removeAnimations();

    void setBackgroundColor(@Nonnull Color color);

    void setPerspectiveOrigin(@Nonnull Point point);

    void setContentsCenter(@Nonnull Rect rect);

    void setHidden(boolean hidden);

    void setPerspective(float perspective);

    /**
     * Takes no arguments and returns nothing, so any result must show up through the layer's own
     * state.
     */
    void update();

    void setTintColor(@Nonnull Color color);

    void setMasksToBounds(boolean masksToBounds);

    void setOpacity(float opacity);

    void setDoubleSided(boolean doubleSided);

    void setShadowOpacity(float shadowOpacity);

    void setShadowRadius(float shadowRadius);

    /**
     * Removes an animation added through one of the slots below, so callers must keep the
     * instance they added.
     */
    void removeAnimation(@Nonnull KeyframeAnimation keyframeAnimation);

    /**
     * Keyframe slots, one per animated property.
     */
    void animateSize(@Nonnull KeyframeAnimation keyframeAnimation);

    void animatePosition(@Nonnull KeyframeAnimation keyframeAnimation);

    void animateAnchorPoint(@Nonnull KeyframeAnimation keyframeAnimation);

    void animateAnchorPointZ(@Nonnull KeyframeAnimation keyframeAnimation);

    void animateTransform(@Nonnull KeyframeAnimation keyframeAnimation);

    void animatePerspectiveOrigin(@Nonnull KeyframeAnimation keyframeAnimation);

    void animateOpacity(@Nonnull KeyframeAnimation keyframeAnimation);

    void animateBackgroundColor(@Nonnull KeyframeAnimation keyframeAnimation);

    void animateTintColor(@Nonnull KeyframeAnimation keyframeAnimation);

    void animateFilter(@Nonnull KeyframeAnimation keyframeAnimation);
}
