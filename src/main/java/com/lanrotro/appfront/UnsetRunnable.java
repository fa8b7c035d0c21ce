/*
 * Runnable placed in recycled PooledTask objects; running it throws IllegalStateException, so
 * executing a recycled task fails at once.
 */
package com.lanrotro.appfront;

//=============================================================================
class UnsetRunnable implements Runnable
{
	//=========================================================================
	@Override
	public void run()
	{
		throw new IllegalStateException();
	}
}
