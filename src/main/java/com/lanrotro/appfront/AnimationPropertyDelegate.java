package com.lanrotro.appfront;

import appfront.animation.AnimationObject;
import appfront.property.Property;

import javax.annotation.Nonnull;

//=============================================================================
public interface AnimationPropertyDelegate
{
	//=========================================================================
	public boolean canAddAnimation(@Nonnull AnimationObject animation, @Nonnull Property property, @Nonnull KeyframeAnimation key);

	//=========================================================================
	public void didAddAnimation(@Nonnull AnimationObject animation, @Nonnull Property property, @Nonnull KeyframeAnimation key);

	//=========================================================================
	public boolean canAddAnimation(@Nonnull AnimationObject animation, @Nonnull Property property);

	//=========================================================================
	public void didAddAnimation(@Nonnull AnimationObject animation, @Nonnull Property property);
}
