/*
 * Keeps an ordered list of child objects under one property of a holder object, and links each
 * child back to its holder. Only the first child is held in the storage. Children are chained by
 * nextSibling, with the last one's nextSibling null, and the first child's previousSibling points
 * to the last child. This lets the tail be found in one step, and a child is first exactly when
 * its previousSibling has no nextSibling; a detached child points previousSibling at itself. The
 * generic set, insert, replace and remove overrides cast their arguments and delegate to typed
 * methods, which validate, relink, write the new head, fire hierarchy notifications and return a
 * PropertyChange.
 */
package appfront.property;

import appfront.animation.TransactionObject;

import com.lanrotro.appfront.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class ObjectCollectionProperty<O extends PropertyObject, V extends PropertyObject> extends CollectionProperty {
    /**
     * Holds the first child; for an attached property it is the AttachedObjectStorage the
     * constructor creates.
     */
    @Nonnull
    private final ObjectValueStorage<O, V> storage;
    /**
     * Optional per-child check; when null, checkValue and every insert path accept any value.
     */
    @Nullable
    private final ObjectValueValidator<V> validator;

    ObjectCollectionProperty(@Nonnull String name,
                             @Nonnull Class<V> propertyClass, @Nonnull Class<? extends PropertyObject> ownerDeclaration,
                             @Nullable PropertyMetadata metadata,
                             boolean attached, boolean readOnly,
                             @Nullable ObjectValueStorage<O, V> storage, @Nullable ObjectValueValidator<V> validator) {
        super(name, propertyClass, ownerDeclaration, metadata, attached, readOnly, true);

        // applyDefault has nothing to copy, so the only default allowed is a constant null; any
        // other default fails construction with IllegalStateException.
        if (metadata != null) {
            final DefaultValue defaultValue = metadata.getDefaultValue();
            if (defaultValue != null && (!defaultValue.isConstant() || defaultValue.get() != null))
                throw new IllegalStateException();
        }

        // Attached properties keep their children in a binding on the holder and must not be given
        // a storage; other properties must supply one.
        if (attached) {
            if (storage != null)
                throw new IllegalStateException();
            this.storage = new AttachedObjectStorage(this);
        } else {
            if (storage == null)
                throw new IllegalStateException();
            this.storage = storage;
        }
        this.validator = validator;
    }

    @Override
    public boolean checkValue(@Nullable Object value) {
        final ObjectValueValidator<V> validator = this.validator;
        // Without a validator every value, including null, is accepted.
        return validator == null || validator.checkValue((V) value);
    }

    @Override
    public PropertyChange unset(@Nonnull PropertyObject object) {
        assert checkHolder(object);
        assert object.checkMutable();

        // For a non-attached property nothing happens when clearFlagBits reports false. Otherwise,
        // and always for an attached property, any existing children are detached and the head is
        // cleared; the result is EMPTY only when there were no children.
        return !attached && !object.clearFlagBits(maskIndex, mask)?
                PropertyChange.EMPTY:
                storage.readValue((O) object) != null? applyHead((O) object, null):
                        PropertyChange.EMPTY;
    }

    @Nonnull
    @Override
    public PropertyChange set(@Nonnull PropertyObject object, Object value) {
        return setSingle((O) object, (V) value);
    }

    @Nonnull
    @Override
    public PropertyChange set(@Nonnull PropertyObject object, Object... values) {
        return setChildren((O) object, (V[]) values);
    }

    @Override
    public Object getFirst(PropertyObject object) {
        return getHead((O) object);
    }

    @Override
    public Object getLast(PropertyObject object) {
        return getTail((O) object);
    }

    @Nonnull
    @Override
    public PropertyChange insertFirst(@Nonnull PropertyObject object, @Nonnull Object value) {
        return insertFirstChild((O) object, (V) value);
    }

    @Nonnull
    @Override
    public PropertyChange insertLast(@Nonnull PropertyObject object, @Nonnull Object value) {
        return appendChild((O) object, (V) value);
    }

    @Nonnull
    @Override
    public PropertyChange insertBelow(@Nonnull PropertyObject object, @Nonnull Object value, Object anchor) {
        return insertBelowWith((O) object, (V) value, (V) anchor);
    }

    @Nonnull
    @Override
    public PropertyChange insertAbove(@Nonnull PropertyObject object, @Nonnull Object value, Object anchor) {
        return insertAboveWith((O) object, (V) value, (V) anchor);
    }

    @Nonnull
    @Override
    public PropertyChange replace(@Nonnull PropertyObject object, @Nonnull Object value, Object oldValue) {
        return replaceChild((O) object, (V) value, (V) oldValue);
    }

    @Nonnull
    @Override
    public PropertyChange remove(@Nonnull PropertyObject object, @Nonnull Object value) {
        return removeChild((O) object, (V) value);
    }

    @Override
    public boolean contains(@Nonnull PropertyObject object, @Nullable PropertyObject value) {
        // Membership is read from the child's own container and containingProperty fields, so no
        // walk of the chain is needed; a null value is never contained.
        return value != null &&
                value.container == object && value.containingProperty == this;
    }

    public V getHead(@Nonnull O object) {
        assert checkHolder(object);
        assert object.checkAccess();

        return storage.readValue(object);
    }

    public V getTail(@Nonnull O object) {
        final V head = getHead(object);
        // The head's previousSibling is the last child, or the head itself when it is the only
        // child.
        return head == null? null: (V) head.previousSibling;
    }

    public PropertyChange setSingle(@Nonnull O object, @Nullable V value) {
        assert checkHolder(object);
        assert object.checkMutable();

        PropertyChange change;
        // Null empties the list but still marks a non-attached property as set, so a later unset
        // finds the flag bits to clear.
        if (value == null) {
            if (!attached)
                object.setFlagBits(maskIndex, mask);

            change = storage.readValue(object) != null? applyHead(object, null): PropertyChange.EMPTY;
        } else {
            assert value.checkMutable();

            // A value held by another container is refused, but one already among this holder's
            // children is allowed; applyHead detaches it with the rest of the old chain and then
            // relinks it alone.
            if (value.container != null && !contains(object, value))
                throw new InvalidHierarchyException();
            if (validator != null && !validator.checkValue(value))
                throw new IllegalArgumentException();

            if (!attached)
                object.setFlagBits(maskIndex, mask);

            final V head = storage.readValue(object);
            // Nothing changes only when value is already the sole child; if it is one of several,
            // the others are dropped.
            change = value == head && head != null && head.previousSibling == head?
                    PropertyChange.EMPTY:
                    applyHead(object, value);
        }
        return change;
    }

    /**
     * Replaces the whole chain with value alone, or empties it when value is null. The action is
     * fetched before any link changes, the child is notified only after the storage holds it, and
     * the holder is notified last.
     */
    private PropertyChange applyHead(@Nonnull O object, @Nullable V value) {
        final Property property = getViewOrSelf();
        final PropertyAction action = object.isActionEnabled()? object.actionFor(property): null;

        detachChain(storage.readValue(object));

        if (value == null) {
            storage.writeValue(object, null);
        } else {
            value.container = object;
            value.containingProperty = this;
            // Copies the holder's bits under Flag.inheritMask into the child, then passes the
            // child's bits under Flag.bubbleMask up to the holder.
            value.combineFlags(Flag.inheritMask, object.flagValues);
            object.propagateFlags(Flag.bubbleMask & value.flagValues);
            value.setRoot(object.root);
            value.nextSibling = null;
            // A lone child is both head and tail, so its previousSibling points to itself.
            value.previousSibling = value;

            storage.writeValue(object, value);

            value.propertyDidChange(PropertyObject.hierarchyProperty);
        }

        object.propertyDidChange(property);
        return PropertyChange.createChange(action, object, property);
    }

    public PropertyChange setChildren(@Nonnull O object, @Nullable V... values) {
        assert checkHolder(object);
        assert object.checkMutable();

        // A null or empty array behaves like setSingle with null.
        if (values == null || values.length == 0) {
            PropertyChange change;
            if (!attached)
                object.setFlagBits(maskIndex, mask);

            change = storage.readValue(object) != null? applyHead(object, null): PropertyChange.EMPTY;
            return change;
        } else {
            final ObjectValueValidator<V> validator = this.validator;
            // Every value is checked before any flag or link changes, so a refused value leaves
            // the holder as it was.
            for (V value : values) {
                assert value.checkMutable();

                if (value.container != null && !contains(object, value))
                    throw new InvalidHierarchyException();
                if (validator != null && !validator.checkValue(value))
                    throw new IllegalArgumentException();
            }

            if (!attached)
                object.setFlagBits(maskIndex, mask);

            final V head = storage.readValue(object);
            // When the array holds the same objects in the same order as the current chain, there
            // is no change and no notification.
            if (matchesChain(values, head)) {
                return PropertyChange.EMPTY;
            } else {
                final Property property = getViewOrSelf();
                final PropertyAction action = object.isActionEnabled()? object.actionFor(property): null;

                detachChain(head);

                PropertyObject newHead = values[0];
                final int valueCount = values.length;
                PropertyObject child = Preconditions.checkNotNull(values[valueCount - 1]);
                // The head's back link goes to the last value, and the loop links each later value
                // to the one before it. For example, values A, B, C give A.previousSibling = C,
                // B.previousSibling = A and C.previousSibling = B, with A.nextSibling = B and
                // B.nextSibling = C.
                newHead.previousSibling = child;

                child = newHead;
                newHead.container = object;
                newHead.containingProperty = this;
                final int inheritMask = Flag.inheritMask;
                final int bubbleMask = Flag.bubbleMask;
                final int objectFlags = object.flagValues;
                newHead.combineFlags(inheritMask, objectFlags);
                object.propagateFlags(bubbleMask & newHead.flagValues);
                final RootObject root = object.root;
                newHead.setRoot(root);

                for (int i = 1; i < valueCount; ++i) {
                    final PropertyObject value = values[i];
                    child.nextSibling = value;
                    value.previousSibling = child;
                    value.container = object;
                    value.containingProperty = this;
                    value.combineFlags(inheritMask, objectFlags);
                    object.propagateFlags(bubbleMask & value.flagValues);
                    value.setRoot(root);
                    child = value;
                }

                // The storage is written only after every link is in place, and the notifications
                // follow, so each propertyDidChange call sees the finished chain.
                storage.writeValue(object, values[0]);

                for (V value : values)
                    value.propertyDidChange(PropertyObject.hierarchyProperty);
                object.propertyDidChange(property);
                return PropertyChange.createChange(action, object, property);
            }
        }
    }

    /**
     * Walks the chain from head alongside values and matches only when both end together. For
     * values A, B and chain A then B, the walk ends with head null and returns true; for chain A,
     * B, C it stops with head at C and returns false.
     */
    private static boolean matchesChain(@Nonnull PropertyObject[] values, @Nullable PropertyObject head) {
        for (PropertyObject value : values) {
            if (head != value || head == null)
                return false;
            head = head.nextSibling;
        }

        return (head == null);
    }

    /**
     * Turns every child from head onward into a detached lone node, reading nextSibling before it
     * is cleared, and notifies each one; the storage itself is not written here.
     */
    private void detachChain(@Nullable V head) {
        while (head != null) {
            final V next = (V) head.nextSibling;

            head.container = null;
            head.containingProperty = null;
            head.combineFlags(Flag.inheritMask, 0);
            head.setRoot(null);
            head.previousSibling = head;
            head.nextSibling = null;
            head.propertyDidChange(PropertyObject.hierarchyProperty);

            head = next;
        }
    }

    public PropertyChange removeChild(@Nonnull O object, @Nonnull V value) {
        assert checkHolder(object);
        assert object.checkMutable();

        PropertyChange change;
        // A value that is not in this holder's list is ignored and gives EMPTY rather than an
        // error.
        if (!contains(object, value)) {
            change = PropertyChange.EMPTY;
        } else {
            final Property property = getViewOrSelf();
            final PropertyAction action = object.isActionEnabled()? object.actionFor(property): null;

            value.container = null;
            value.containingProperty = null;
            value.combineFlags(Flag.inheritMask, 0);
            value.setRoot(null);

            PropertyObject next = value.nextSibling;
            // The value is first when its previousSibling, the tail, has no nextSibling. A sole
            // child takes this branch too, because its previousSibling is itself and its
            // nextSibling is null.
            if (value.previousSibling.nextSibling == null) {
                // We are the first child
                if (next != null)
                    next.previousSibling = value.previousSibling;

                value.nextSibling = null;
                value.previousSibling = value;

                // For A, B, C, removing A gives B.previousSibling = C and makes B the head;
                // removing a sole child empties the storage.
                if (next == null) {
                    storage.writeValue(object, null);
                } else {
                    storage.writeValue(object, (V) next);
                    next.propertyDidChange(PropertyObject.hierarchyProperty);
                }
            } else {
                // We have siblings
                value.previousSibling.nextSibling = next;

                if (next == null) {
                    // We are the last child

                    next = storage.readValue(object);
                    assert next != null;
                    // When the last child goes, the head's back link must move to the new tail;
                    // e.g. removing C from A, B, C sets B.nextSibling = null and A.previousSibling
                    // = B.
                    next.previousSibling = value.previousSibling;
                    value.nextSibling = null;
                    value.previousSibling = value;

                } else {
                    // We are not the last child

                    next.previousSibling = value.previousSibling;
                    value.nextSibling = null;
                    value.previousSibling = value;
                }

                // Notifies the child now just before the gap and the one after it; in the
                // last-child case next is the head.
                next.previousSibling.propertyDidChange(PropertyObject.hierarchyProperty);
                next.propertyDidChange(PropertyObject.hierarchyProperty);
            }

            value.propertyDidChange(PropertyObject.hierarchyProperty);
            object.propertyDidChange(property);
            change = PropertyChange.createChange(action, object, property);
        }
        return change;
    }

    public PropertyChange replaceChild(@Nonnull O object, @Nonnull V value, @Nonnull V sibling) {
        assert checkHolder(object);
        // The new value must be unattached, while the replaced sibling must belong to this list.
        checkInsertable(object, value);
        if (!contains(object, sibling))
            throw new IllegalArgumentException();

        final Property property = getViewOrSelf();
        final PropertyAction action = object.isActionEnabled()? object.actionFor(property): null;

        value.container = object;
        value.containingProperty = this;
        value.combineFlags(Flag.inheritMask, object.flagValues);
        object.propagateFlags(Flag.bubbleMask & value.flagValues);
        value.setRoot(object.root);
        value.nextSibling = sibling.nextSibling;
        // A sole child's previousSibling is itself, so value must point to itself rather than to
        // the outgoing sibling.
        value.previousSibling = sibling.previousSibling == sibling? value: sibling.previousSibling;

        sibling.container = null;
        sibling.containingProperty = null;
        sibling.combineFlags(Flag.inheritMask, 0);
        sibling.setRoot(null);
        sibling.nextSibling = null;
        sibling.previousSibling = sibling;

        // Sibling's links were copied into value before sibling was reset, so the neighbours are
        // fixed from value's fields. If value is last but not alone, the head's back link moves to
        // it; e.g. replacing B in A, B with X sets A.previousSibling = X and A.nextSibling = X.
        PropertyObject next = value.nextSibling;
        if (next != null) {
            assert next.previousSibling == sibling;
            next.previousSibling = value;
        } else if(value.previousSibling != value) {
            // Last Child
            next = storage.readValue(object);
            assert next != null;
            next.previousSibling = value;
        }

        // As in removeChild, value is first when its previousSibling has no nextSibling; this
        // includes the sole-child case, where previousSibling is value itself with a null
        // nextSibling.
        if (value.previousSibling.nextSibling == null) {
            // We replace the first child
            storage.writeValue(object, value);
        } else {
            // We replace a non-first child
            assert value.previousSibling.nextSibling == sibling;
            value.previousSibling.nextSibling = value;

            value.previousSibling.propertyDidChange(PropertyObject.hierarchyProperty);
        }

        if (next != null)
            next.propertyDidChange(PropertyObject.hierarchyProperty);
        value.propertyDidChange(PropertyObject.hierarchyProperty);
        sibling.propertyDidChange(PropertyObject.hierarchyProperty);
        object.propertyDidChange(property);
        return PropertyChange.createChange(action, object, property);
    }

    public PropertyChange insertFirstChild(@Nonnull O object, @Nonnull V value) {
        assert checkHolder(object);
        checkInsertable(object, value);

        // Inserting before the current head makes value the new first child, or the only one when
        // the list is empty.
        if (!attached)
            object.setFlagBits(maskIndex, mask);
        return insertAfter(object, value, storage.readValue(object));
    }

    public PropertyChange insertBelowWith(@Nonnull O object, @Nonnull V newValue, @Nullable V value) {
        PropertyChange change;
        // A null anchor inserts at the front; otherwise the value goes directly before the anchor,
        // which must be in this list.
        if (value == null) {
            change = insertFirstChild(object, newValue);
        } else {
            assert checkHolder(object);
            checkInsertable(object, newValue);
            if (!contains(object, value))
                throw new IllegalArgumentException();
            change = insertAfter(object, newValue, value);
        }
        return change;
    }

    /**
     * Links value directly before previousChild, or as the sole child when previousChild is null.
     * For A, B with previousChild A, X takes A's back link B and A points back to X; since
     * B.nextSibling is null, X becomes the head. With previousChild B, the result is
     * X.previousSibling = A and A.nextSibling = X.
     */
    private PropertyChange insertAfter(@Nonnull O object, @Nonnull V value, @Nullable V previousChild) {
        final Property property = getViewOrSelf();
        final PropertyAction action = object.isActionEnabled()? object.actionFor(property): null;

        value.container = object;
        value.containingProperty = this;
        value.combineFlags(Flag.inheritMask, object.flagValues);
        object.propagateFlags(Flag.bubbleMask & value.flagValues);
        value.setRoot(object.root);
        value.nextSibling = previousChild;

        if (previousChild == null){
            // We are the first child
            value.previousSibling = value;

            storage.writeValue(object, value);
        } else {
            // We have siblings
            value.previousSibling = previousChild.previousSibling;
            previousChild.previousSibling = value;

            if (value.previousSibling.nextSibling == null) {
                // We are first
                storage.writeValue(object, value);
            } else {
                // We are not first
                value.previousSibling.nextSibling = value;

                value.previousSibling.propertyDidChange(PropertyObject.hierarchyProperty);
            }

            previousChild.propertyDidChange(PropertyObject.hierarchyProperty);
        }

        value.propertyDidChange(PropertyObject.hierarchyProperty);
        object.propertyDidChange(property);
        return PropertyChange.createChange(action, object, property);
    }

    public PropertyChange appendChild(@Nonnull O object, @Nonnull V value) {
        assert checkHolder(object);
        checkInsertable(object, value);

        if (!attached)
            object.setFlagBits(maskIndex, mask);
        final PropertyObject head = storage.readValue(object);
        // The anchor is the tail, reached through the head's back link, or null for an empty list.
        return appendAfter(object, value, (V) (head == null? null: head.previousSibling));
    }

    public PropertyChange insertAboveWith(@Nonnull O object, @Nonnull V newValue, @Nullable V value) {
        PropertyChange change;
        // A null anchor appends at the end; otherwise the value goes directly after the anchor,
        // which must be in this list.
        if (value == null) {
            change = appendChild(object, newValue);
        } else {
            assert checkHolder(object);
            checkInsertable(object, newValue);
            if (!contains(object, value))
                throw new IllegalArgumentException();
            change = appendAfter(object, newValue, value);
        }
        return change;
    }

    /**
     * Links value directly after previousChild, or as the sole child when previousChild is null.
     * If value ends up last, the head's back link moves to it; e.g. appending X to A, B sets
     * B.nextSibling = X and A.previousSibling = X.
     */
    private PropertyChange appendAfter(@Nonnull O object, @Nonnull V value, @Nullable V previousChild) {
        final Property property = getViewOrSelf();
        final PropertyAction action = object.isActionEnabled()? object.actionFor(property): null;

        value.container = object;
        value.containingProperty = this;
        value.combineFlags(Flag.inheritMask, object.flagValues);
        object.propagateFlags(Flag.bubbleMask & value.flagValues);
        value.setRoot(object.root);

        if (previousChild == null){
            // We are the first child

            value.nextSibling = null;
            value.previousSibling = value;

            storage.writeValue(object, value);
        } else {
            // We have siblings
            value.nextSibling = previousChild.nextSibling;
            value.previousSibling = previousChild;
            previousChild.nextSibling = value;

            if (value.nextSibling == null) {
                // We are last

                PropertyObject head = storage.readValue(object);
                assert head != null;
                head.previousSibling = value;

                head.propertyDidChange(PropertyObject.hierarchyProperty);
            } else {
                // We are not last

                value.nextSibling.previousSibling = value;

                value.nextSibling.propertyDidChange(PropertyObject.hierarchyProperty);
            }

            previousChild.propertyDidChange(PropertyObject.hierarchyProperty);
        }

        value.propertyDidChange(PropertyObject.hierarchyProperty);
        object.propertyDidChange(property);
        return PropertyChange.createChange(action, object, property);
    }

    private void checkInsertable(@Nonnull O object, @Nonnull V value) {
        assert object.checkMutable();
        assert value.checkMutable();

        // Unlike setSingle and setChildren, inserts refuse any value that has a container, even
        // when that container is this holder.
        if (value.container != null)
            throw new InvalidHierarchyException();
        if (validator != null && !validator.checkValue(value))
            throw new IllegalArgumentException();
    }

    @Override
    boolean isDefaultValue() {
        // Never reports a default, since the constructor allows only a constant null.
        return false;
    }

    @Override
    void applyDefault(PropertyObject object) {
        // Only a null default is allowed, so there is nothing to apply
    }

    @Override
    void copyValue(@Nonnull PropertyObject source, @Nonnull PropertyObject target) {
        // For an animatable property, the target gets the presentation that
        // TransactionObject.getPresentation returns for the source's head, or null. Either way
        // only the target's storage slot is written; no container, sibling link or notification
        // changes.
        if (animatable) {
            final TransactionObject value = (TransactionObject) storage.readValue((O) source);
            ((ObjectValueStorage) storage).writeValue(target, value == null? null: TransactionObject.getPresentation(value));
        } else {
            storage.writeValue((O) target, storage.readValue((O) source));
        }
    }
}
