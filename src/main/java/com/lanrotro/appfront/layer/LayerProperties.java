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

/**
 * Property surface of a layer. Setters that take an object are marked nonnull unless the value may
 * be cleared with null.
 */
public interface LayerProperties {
    void clear();

    /**
     * Progress bounds are floats, so a transition can run over only part of its range, and
     * reversed plays it backwards.
     */
    void animate(double beginTime, double duration, boolean reversed, TransitionType transitionType, TransitionSubtype transitionSubtype, float startProgress, float endProgress);

    void setOpacity(float opacity);

    void setTransition(@Nonnull TransitionType transitionType);

    /**
     * Null is allowed here and clears the contents image.
     */
    void setContents(@Nullable ImageValue imageValue);

    void setContentsRenderingMode(@Nonnull ContentsRenderingMode contentsRenderingMode);

    void setGravity(@Nonnull Gravity gravity);

    void setScalingFilter(@Nonnull ScalingFilter scalingFilter);

    void setBackgroundColor(@Nonnull Color color);

    void setFilter(@Nonnull Filter filter);

    void setAnchorPoint(@Nonnull Point point);

    void setPosition(@Nonnull Position position);

    void setBounds(@Nonnull Rect rect);

    void setShadow(@Nonnull Shadow shadow);

    void setSize(@Nonnull Size size);

    void setTransform(@Nonnull Transform transform);

    void addAnimation(@Nonnull KeyframeAnimation keyframeAnimation);

    /**
     * Null is allowed here and detaches the surface.
     */
    void setSurface(@Nullable LayerSurface2 surface);

    void addSublayer(@Nullable LayerProperties sublayer);

    /**
     * Both arguments may be null, so callers must accept a missing reference layer.
     */
    void insertSublayer(@Nullable LayerProperties sublayer, @Nullable LayerProperties reference);

    /**
     * The sublayer is placed between previous and next. Either neighbour may be null.
     */
    void moveSublayer(@Nullable LayerProperties sublayer, @Nullable LayerProperties previous, @Nullable LayerProperties next);

    void setName(@Nullable String name);

    void setHidden(boolean hidden);

    void removeAnimations();

    void setBorderColor(@Nonnull Color color);

    void setPositionPoint(@Nonnull Point point);

    void setFrame(@Nonnull Rect rect);

    void setMasksToBounds(boolean masksToBounds);

    void setCornerRadius(float cornerRadius);

    void update();

    void setShadowColor(@Nonnull Color color);

    void setOpaque(boolean opaque);

    void setBorderWidth(float borderWidth);

    void setDoubleSided(boolean doubleSided);

    void setZPosition(float zPosition);

    void setRotation(float rotation);

    /**
     * Every animation control below takes the animation object itself, so callers must keep the
     * instance they added.
     */
    void removeAnimation(@Nonnull KeyframeAnimation keyframeAnimation);

    void replaceAnimation(@Nonnull KeyframeAnimation keyframeAnimation);

    void pauseAnimation(@Nonnull KeyframeAnimation keyframeAnimation);

    void resumeAnimation(@Nonnull KeyframeAnimation keyframeAnimation);

    void setAnimationSpeed(@Nonnull KeyframeAnimation keyframeAnimation);

    void setAnimationDelay(@Nonnull KeyframeAnimation keyframeAnimation);

    void setAnimationMode(@Nonnull KeyframeAnimation keyframeAnimation);

    void setAnimationGroup(@Nonnull KeyframeAnimation keyframeAnimation);

    void setAnimationOrder(@Nonnull KeyframeAnimation keyframeAnimation);

    void setAnimationRepeat(@Nonnull KeyframeAnimation keyframeAnimation);
}
