/*
 * Provides a List view over an array whose size never changes. asList wraps the given array
 * without copying it, so later writes to that array show through the list. Lookups use equals for
 * non-null targets and a null test for null ones. set, remove(int) and add(int, T) throw
 * UnsupportedOperationException, and clear succeeds only on an empty list.
 */
package com.lanrotro.appfront;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;
import java.util.RandomAccess;

import javax.annotation.Nonnull;

public class ListUtils {

    /**
     * Returns a fixed-size list backed by the given array.
     */
    @Nonnull
    public static <T> List<T> asList(@Nonnull T... array) {
        // An explicitly passed array is shared with the returned list, not copied.
        return new FixedArrayList<>(array);
    }

    /**
     * Fixed-size, read-only list view over an array.
     */
    private static class FixedArrayList<T> extends AbstractList<T> implements List<T>, RandomAccess {
        @Nonnull
        private final T[] elements;

        /**
         * A null array, for example from asList((Object[]) null), throws NullPointerException at
         * construction.
         */
        FixedArrayList(T[] array) {
            if (array == null) {
                throw new NullPointerException();
            } else {
                this.elements = array;
            }
        }

        public T get(int index) {
            // An index outside 0..length-1 throws IndexOutOfBoundsException with no message.
            if (index >= 0 && this.elements.length > index) {
                return this.elements[index];
            } else {
                throw new IndexOutOfBoundsException();
            }
        }

        /**
         * A null target looks for a null element. Otherwise target.equals(element) decides, so the
         * target's equals governs the match and null elements are allowed.
         */
        public boolean contains(Object target) {
            T[] items;
            if (target == null) {
                items = this.elements;

                for (T element : items) {
                    if (element == null) {
                        return true;
                    }
                }
            } else {
                items = this.elements;

                for (T element : items) {
                    if (target.equals(element)) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Returns the first matching index, or -1. For [a,null,a], indexOf(a) is 0 and
         * indexOf(null) is 1.
         */
        public int indexOf(Object target) {
            T[] items = this.elements;
            int length = items.length;

            int i;
            T element;
            if (target == null) {
                i = 0;

                while (i < length) {
                    element = items[i];
                    if (element == null) {
                        return i;
                    }
                    ++i;
                }
            } else {
                i = 0;

                while (i < length) {
                    element = items[i];
                    if (target.equals(element)) {
                        return i;
                    }
                    ++i;
                }
            }

            return -1;
        }

        /**
         * Scans from the end, so for [a,null,a] lastIndexOf(a) is 2.
         */
        public int lastIndexOf(Object target) {
            T[] items = this.elements;
            if (target == null) {
                for (int i = items.length - 1; i >= 0; --i) {
                    if (items[i] == null) {
                        return i;
                    }
                }
            } else {
                for (int i = items.length - 1; i >= 0; --i) {
                    if (target.equals(items[i])) {
                        return i;
                    }
                }
            }

            return -1;
        }

        public int size() {
            return this.elements.length;
        }

        public Object[] toArray() {
            // Returns a new Object[] copy, so writes to the result do not reach the backing array.
            return ArrayUtils.copyInto(elements, new Object[elements.length]);
        }

        /**
         * An array that is too small is replaced by a new one of the same runtime type through
         * Arrays.asList. Otherwise elements are copied in place and the slot just past them is set
         * to null. For example, three elements into a length-5 array fill indexes 0 to 2, set
         * index 3 to null and leave index 4 as it was.
         */
        public <S> S[] toArray(S[] array) {
            int auxLength = this.elements.length;
            if (array.length < auxLength) {
                array = Arrays.asList(this.elements).toArray(array);
            } else {
                System.arraycopy(this.elements, 0, array, 0, auxLength);
                if (auxLength < array.length) {
                    array[auxLength] = null;
                }
            }

            return array;
        }

        public T set(int index, T newVal) {
            throw new UnsupportedOperationException();
        }

        public T remove(int index) {
            throw new UnsupportedOperationException();
        }

        public void add(int index, T newVal) {
            throw new UnsupportedOperationException();
        }

        public void clear() {
            // Clearing an empty list does nothing, while a non-empty one throws.
            if (this.elements.length > 0) {
                throw new UnsupportedOperationException();
            }
        }
    }

}
