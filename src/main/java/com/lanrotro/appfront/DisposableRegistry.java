/*
 * Holds one static list of Disposable objects, which disposeAll disposes in registration order.
 * The list is copied to an array first because dispose is expected to unregister each object, and
 * removing from the list while iterating it would throw ConcurrentModificationException. The
 * assertion checks that the list ends up empty.
 */
package com.lanrotro.appfront;

import appfront.runtime.Disposable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Simple registry for keeping track of disposables.
 */
public class DisposableRegistry {
    @Nonnull private static List<Disposable> disposables = new ArrayList<>();

    public static void disposeAll() {
        Disposable[] disposablesArray = disposables.toArray(new Disposable[disposables.size()]);
        for (Disposable disposable : disposablesArray) {
            disposable.dispose();
        }
        assert disposables.isEmpty();
    }

    public static void register(@Nonnull Disposable disposable) {
        disposables.add(disposable);
    }

    public static void unregister(@Nonnull Disposable disposable) {
        disposables.remove(disposable);
    }
}
