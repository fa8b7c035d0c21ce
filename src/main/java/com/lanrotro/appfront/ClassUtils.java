/*
 * Walks the superclass chain to test whether queryClass is superClass or extends it, so superClass
 * must be a class, not an interface.
 */
package com.lanrotro.appfront;

public class ClassUtils {
    private ClassUtils() {}

    public static boolean isSubclassOf(Class<?> superClass, Class<?> queryClass) {
        assert(!superClass.isInterface());
        while (queryClass != null) {
            if (superClass == queryClass) return true;
            queryClass = queryClass.getSuperclass();
        }
        return false;
    }
}
