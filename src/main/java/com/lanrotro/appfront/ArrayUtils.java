/*
 * Static helpers for arrays: a null scan, copies into arrays the caller allocates, appending or
 * removing one element, and equality and hashing over a prefix of float or object arrays. The copy
 * methods trust the caller to size the destination correctly. The float helpers treat two NaNs as
 * equal and give all NaNs, and both zeros, one hash, so prefix equality and hashing agree.
 */
package com.lanrotro.appfront;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ArrayUtils {

    public static boolean containsNull(@Nonnull Object[] array) {
        for (Object element : array) {
            if (element == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies min(original length, new length) elements. A shorter newArray truncates the copy, and
     * a longer one keeps its trailing entries. An element that cannot be stored in newArray's
     * runtime type throws ArrayStoreException.
     */
    @Nonnull
    public static <T> T[] copyInto(@Nonnull Object[] originalArray, @Nonnull T[] newArray) {
        System.arraycopy(originalArray,0,
                newArray, 0,
                Math.min(originalArray.length, newArray.length));
        return newArray;
    }

    @Nonnull
    public static float[] cloneFloats(@Nonnull float[] array) {
        float[] newArray = new float[array.length];
        System.arraycopy(array, 0, newArray, 0, array.length);
        return newArray;
    }

    /**
     * newArray must be at least originalArray.length + 1 long, because element is stored at index
     * originalArray.length. For example, three items copied into a length-4 array put element at
     * index 3.
     */
    @Nonnull
    public static <T> T[] appendElement(@Nonnull Object[] originalArray, @Nullable T element, @Nonnull T[] newArray) {
        System.arraycopy(originalArray, 0, newArray, 0, originalArray.length);
        newArray[originalArray.length] = element;
        return newArray;
    }

    /**
     * Matches by identity (==), not equals, and removes only the first match. newArray is expected
     * to be one shorter than the original. For example, removing b from [a,b,c] gives i=1: a is
     * copied, then newArray.length - 1 = 1 element from index 2, giving [a,c]. Throws
     * IllegalStateException when nothing matches.
     */
    @Nonnull
    public static <T> T[] removeElement(@Nonnull Object[] originalArray, @Nullable T element, @Nonnull T[] newArray) {
        boolean found = false;
        for (int i = 0; i < originalArray.length; i++) {
            if (originalArray[i] == element) {
                System.arraycopy(originalArray, 0, newArray, 0, i);
                System.arraycopy(originalArray, i+1,
                        newArray, i,
                        newArray.length - i);
                found = true;
                break;
            }
        }
        if (!found) {
            throw new IllegalStateException();
        }
        return newArray;
    }

    /**
     * A prefix of 0, or the same reference (including both null), counts as equal, while exactly
     * one null array does not. Both arrays must hold at least prefix entries.
     */
    public static boolean floatPrefixEquals(@Nullable float[] a, @Nullable float[] b, int prefix) {
        if (prefix == 0 || a == b) return true;
        if (a == null || b == null) return false;
        for (int i = 0; i < prefix; ++i) {
            if (!FloatUtils.floatsEqual(a[i], b[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Elements are compared by identity, not equals.
     */
    public static boolean objectPrefixEquals(@Nullable Object[] a, @Nullable Object[] b, int prefix) {
        if (prefix == 0 || a == b) return true;
        if (a == null || b == null) return false;
        for (int i = 0; i < prefix; ++i) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the 31-multiplier scheme of List.hashCode over the first prefix entries. A null array
     * hashes to 0, while a non-null array with prefix 0 hashes to 1.
     */
    public static int hashFloats(@Nullable float[] elementData, int prefix) {
        int hashCode = 0;
        if (elementData != null) {
            hashCode = 1;
            for (int i = 0; i < prefix; ++i) {
                hashCode = 31*hashCode + Platform2.floatBits(elementData[i]);
            }
        }
        return hashCode;
    }

    /**
     * Each element contributes its hashCode, and a null element contributes 0.
     */
    public static int hashObjects(@Nullable Object[] elementData, int prefix) {
        int hashCode = 0;
        if (elementData != null) {
            hashCode = 1;
            for (int i = 0; i < prefix; ++i) {
                Object e = elementData[i];
                hashCode = 31*hashCode + ((e == null) ? 0 : e.hashCode());
            }
        }
        return hashCode;
    }
}
