package com.lanrotro.appfront;

import appfront.animation.TransactionObject;

import javax.annotation.Nonnull;

//=============================================================================
public abstract class TransactionAdapter
{
	//=========================================================================
	public abstract void apply(@Nonnull TransactionObject transaction);
}
