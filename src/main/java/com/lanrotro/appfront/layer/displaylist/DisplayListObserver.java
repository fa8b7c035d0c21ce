/*
 * Empty interface that declares no methods or constants for implementers.
 */
package com.lanrotro.appfront.layer.displaylist;

public interface DisplayListObserver {
}
