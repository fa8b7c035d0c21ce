/*
 * Lifecycle whose onBegin and onEnd do nothing; it backs Lifecycle.NO_OP.
 */
package com.lanrotro.appfront;

class NoOpLifecycle implements Lifecycle {
    @Override public void onBegin() { }
    @Override public void onEnd() { }
}
