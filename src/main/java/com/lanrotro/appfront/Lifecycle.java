/*
 * Begin and end callbacks, with NO_OP as a shared instance that ignores both.
 */
package com.lanrotro.appfront;

public interface Lifecycle {
    Lifecycle NO_OP = new NoOpLifecycle();

    void onBegin();
    void onEnd();
}
