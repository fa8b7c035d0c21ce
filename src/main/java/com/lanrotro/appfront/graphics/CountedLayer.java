/*
 * Combines the reference counting of RefCountedObject with the ManagedLayer interface, adding no
 * members.
 */
package com.lanrotro.appfront.graphics;

import com.lanrotro.appfront.layer.ManagedLayer;

public abstract class CountedLayer extends RefCountedObject implements ManagedLayer {

}
