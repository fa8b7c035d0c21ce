/*
 * Pairs a mutable model object with a presentation copy that receives changes only at commit. When
 * a model property changes, recordChange sets that property's bit in four 32-bit masks and, on the
 * first change, links the model into the animation context's pending chain through nextPending. At
 * commit, flushPending walks the chain. Each model's applyChanges clears its masks and calls the
 * TransactionListener at every changed index with the model and its presentation. It then lets an
 * optional PropertyBinder bind the presentation. Mutation is refused on the presentation and while
 * the context commits.
 */
package appfront.animation;

import appfront.property.Property;
import appfront.property.PropertyObject;

import com.lanrotro.appfront.ClassUtils;
import com.lanrotro.appfront.AnimationContext;
import com.lanrotro.appfront.PropertyBinder;
import com.lanrotro.appfront.TransactionAdapter;
import com.lanrotro.appfront.TransactionListener;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class TransactionObject extends PropertyObject {

    /**
     * Shared by every instance and returned from getAdapter for TransactionAdapter queries.
     */
    @Nonnull
    private static final TransactionAdapter transactionAdapter = new AnimationCommitAction();

    @Nonnull
    private final AnimationContext context;
    /**
     * Listeners from the property class, indexed by local property index; the presentation shares
     * the same array.
     */
    @Nonnull
    private final TransactionListener adapters[];
    @Nonnull
    private final TransactionObject model;
    @Nonnull
    private final TransactionObject presentation;
    @Nullable
    private PropertyBinder listener;
    /**
     * Next model in the context's pending chain; null once flushed.
     */
    @Nullable
    private TransactionObject nextPending;
    /**
     * Set while this model is in the pending chain, so repeated changes before a commit link it
     * only once.
     */
    private boolean queued;
    // one bit per local property index, 32 indices per mask
    private int changedMask0;
    private int changedMask1;
    private int changedMask2;
    private int changedMask3;

    public TransactionObject() {
        context = AnimationContext.forExecutor(getExecutor());
        TransactionListener adapters[] = getPropertyClass().getAdapter(TransactionListener[].class);
        assert adapters != null;
        this.adapters = adapters;
        model = this;
        // createPresentation must be overridden; the presentation's class must be this class or a
        // subclass of it.
        presentation = createPresentation();
        listener = getAdapter(PropertyBinder.class);
        assert ClassUtils.isSubclassOf(presentation.getClass(), getClass());
    }

    /**
     * Builds the presentation side: it shares the model's context and listeners, and its model
     * field points at the given object while presentation points at itself.
     */
    protected TransactionObject(@Nonnull TransactionObject model) {
        this.context = model.context;
        this.adapters = model.adapters;
        this.model = model;
        this.presentation = this;
    }

    @Nonnull
    protected TransactionObject createPresentation() {
        throw new IllegalStateException("Client must override this method");
    }

    @Nullable
    public static <T extends TransactionObject> T getModel(@Nullable T object) {
        if (object == null) {
            return null;
        }
        return TransactionObject.getModelNonnull(object);
    }

    @SuppressWarnings("unchecked")
    @Nonnull
    public static <T extends TransactionObject> T getModelNonnull(@Nonnull T object) {
        return (T) ((TransactionObject) object).model;
    }

    @Nullable
    public static <T extends TransactionObject> T getPresentation(@Nullable T object) {
        if (object == null) {
            return null;
        }
        return getPresentationNonnull(object);
    }

    @SuppressWarnings("unchecked")
    @Nonnull
    public static <T extends TransactionObject> T getPresentationNonnull(@Nonnull T object) {
        return (T) ((TransactionObject) object).presentation;
    }

    @Nonnull
    public TransactionObject getModel() {
        return model;
    }

    @Nonnull
    public TransactionObject getPresentation() {
        return presentation;
    }

    public final boolean isModel() {
        return model == this;
    }

    public final boolean isPresentation() {
        return presentation == this;
    }

    @Nullable
    @Override
    public <T> T getAdapter(@Nonnull Class<T> adapter) {
        if (adapter == TransactionAdapter.class) {
            return adapter.cast(transactionAdapter);
        }
        return super.getAdapter(adapter);
    }

    @Override
    public boolean checkMutable() {
        // Only the model is mutable, and only while its context is not committing.
        return super.checkMutable() && model == this && context.isNotCommitting();
    }

    @Override
    public void verifyMutable() throws RuntimeException {
        super.verifyMutable();
        // Where checkMutable reports false, this throws UnsupportedOperationException for a
        // presentation or during a commit.
        if (isModel() && context.isNotCommitting()) {
            return;
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isActionEnabled() {
        // Actions are disabled while the context is animating.
        return !context.isAnimating();
    }

    @Override
    protected void propertyDidChange(@Nonnull Property property) {
        super.propertyDidChange(property);
        if (this == model) {
            recordChange(property);
        }
    }

    /**
     * Attached properties are ignored. Example: local index 37 sets bit 37 & 31 = 5 in
     * changedMask1, since 37 >> 5 = 1. Indices of 128 or more throw IllegalStateException.
     */
    void recordChange(@Nonnull Property property) {
        if (!property.isAttached()) {
            if (queued) {
                assert context.isNotCommitting();
            } else {
                assert nextPending == null;
                assert !queued;

                // The context links this model in; the returned object becomes the next entry that
                // flushPending visits.
                nextPending = context.setTransaction(this);
                queued = true;
            }

            int localIndex = property.getLocalIndex();
            int mask = 1 << (localIndex & 31);
            switch (localIndex >> 5) {
                case 0:
                    changedMask0 |= mask;
                    break;
                case 1:
                    changedMask1 |= mask;
                    break;
                case 2:
                    changedMask2 |= mask;
                    break;
                case 3:
                    changedMask3 |= mask;
                    break;
                default:
                    throw new IllegalStateException();
            }
        }
    }

    /**
     * Called on the chain head; each link is cleared before applyChanges, so the model can join a
     * later chain.
     */
    void flushPending() {
        TransactionObject next;
        for (TransactionObject pending = this; pending != null; pending = next) {
            next = pending.nextPending;
            pending.nextPending = null;
            pending.applyChanges();
        }
    }

    /**
     * Snapshots and zeroes the masks and clears queued before any listener runs. Each 32-bit mask
     * splits into two 16-bit halves with offsets 0, 16, 32 and so on up to 112; empty halves are
     * skipped.
     */
    private void applyChanges() {
        assert AnimationContext.current().isCommitting();
        assert this == model;
        assert queued;

        int v0 = changedMask0;
        int v1 = changedMask1;
        int v2 = changedMask2;
        int v3 = changedMask3;
        changedMask0 = 0;
        changedMask1 = 0;
        changedMask2 = 0;
        changedMask3 = 0;
        queued = false;

        TransactionObject presentation = this.presentation;
        TransactionListener adapters[] = this.adapters;
        if (v0 != 0) {
            int v = v0 & 0xFFFF;
            if (v != 0) {
                dispatchChanges(presentation, v, adapters, 0);
            }
            // The & 0xFFFF drops sign bits that the arithmetic shift copies in when bit 31 is set.
            v = (v0 >> 16) & 0xFFFF;
            if (v != 0) {
                dispatchChanges(presentation, v, adapters, 16);
            }
        }
        if (v1 != 0) {
            int v = v1 & 0xFFFF;
            if (v != 0) {
                dispatchChanges(presentation, v, adapters, 32);
            }
            v = (v1 >> 16) & 0xFFFF;
            if (v != 0) {
                dispatchChanges(presentation, v, adapters, 48);
            }
        }
        if (v2 != 0) {
            int v = v2 & 0xFFFF;
            if (v != 0) {
                dispatchChanges(presentation, v, adapters, 64);
            }
            v = (v2 >> 16) & 0xFFFF;
            if (v != 0) {
                dispatchChanges(presentation, v, adapters, 80);
            }
        }
        if (v3 != 0) {
            int v = v3 & 0xFFFF;
            if (v != 0) {
                dispatchChanges(presentation, v, adapters, 96);
            }
            v = (v3 >> 16) & 0xFFFF;
            if (v != 0) {
                dispatchChanges(presentation, v, adapters, 112);
            }
        }

        // The binder, if any, gets the presentation after every listener for this commit has run.
        if (listener != null) {
            listener.bind(presentation);
        }
    }

    /**
     * Scans the 16-bit mask one nibble at a time and calls the listener at offset plus bit
     * position. Example: mask 0x5 at offset 16 calls adapters[16] and adapters[18] with this model
     * and the target.
     */
    private void dispatchChanges(@Nonnull TransactionObject target, int mask, @Nonnull TransactionListener adapters[], int offset) {
        for (int index = 0; index < 16; index += 4) {
            int v = (mask >> index) & 0xF;
            if (v != 0) {
                if ((v & 1) != 0) {
                    adapters[offset + index + 0].onTransactionChanged(this, target);
                }
                if ((v & 2) != 0) {
                    adapters[offset + index + 1].onTransactionChanged(this, target);
                }
                if ((v & 4) != 0) {
                    adapters[offset + index + 2].onTransactionChanged(this, target);
                }
                if ((v & 8) != 0) {
                    adapters[offset + index + 3].onTransactionChanged(this, target);
                }
            }
        }
    }
}
