/*
 * A void-typed internal property named "$root$", declared on PropertyObject. Its only real work is
 * copyValue, which moves a holder's root reference to another object, unwrapping a transaction
 * object to its presentation first. The destination's adapter is told only when the root actually
 * changes. Value checks reject everything; the other operations do nothing or throw.
 */
package appfront.property;

import appfront.animation.TransactionObject;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class RootProperty extends Property {
    RootProperty() {
        super("$root$", void.class, PropertyObject.class, null, false, false, false, false);
    }

    @Override
    @Nonnull
    Property createReadOnlyView() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean checkValue(@Nullable Object value) {
        return false;
    }

    @Override
    boolean isDefaultValue() {
        return false;
    }

    @Override
    void applyDefault(@Nonnull PropertyObject holder) {
    }

    @Override
    void copyValue(@Nonnull PropertyObject src, @Nonnull PropertyObject dst) {
        RootObject oldRoot = dst.root;
        Object srcRoot = src.root;
        if (srcRoot instanceof TransactionObject) {
            srcRoot = TransactionObject.getPresentation((TransactionObject) srcRoot);
        }
        RootObject newRoot = (RootObject) srcRoot;
        dst.root = newRoot;
        if (dst.adapter != null && oldRoot != newRoot) {
            dst.adapter.bindBetween(dst, oldRoot, newRoot);
        }
    }
}
