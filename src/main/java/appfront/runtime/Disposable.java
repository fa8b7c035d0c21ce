/*
 * A contract for objects that can be disposed and can report whether they are.
 */
package appfront.runtime;

public interface Disposable {
    boolean isDisposed();

    void dispose();
}
