/*
 * Lets an object hold a string-keyed chain of ActiveAnimation entries and feed animated values
 * into its properties. Animations are added or removed on a mutable object. copyAnimationsTo
 * advances the chain, hands the same chain to a target and sets one bit per animated property
 * there. The two value getters read those bits and ask the chain for a value before falling back
 * to the base value. nextEndTime records when the chain next needs work, and applyChanges advances
 * the chain once that time passes.
 */
package appfront.animation;

import appfront.property.FloatProperty;
import appfront.property.ObjectProperty;
import appfront.property.Property;

import com.lanrotro.appfront.FloatValueComputer;
import com.lanrotro.appfront.ObjectValueComputer;
import com.lanrotro.appfront.Preconditions;
import com.lanrotro.appfront.TransactionListener;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@code TransactionObject} that can track {@code Animation}'s for its
 * {@code Property}'s.
 */
public abstract class AnimationObject extends TransactionObject {

    @Nonnull
    static final TransactionListener defaultCallback = new AnimationMerger();
    /**
     * A class-wide void property named $animations$, registered once when the class is
     * initialized.
     */
    @Nonnull
    static final Property animationsProperty = Property.registerVoid("$animations$",
            AnimationObject.class, new AnimationMetadata(null, null));

    static {
        // Runs once at class initialization, before any instance exists, and installs an
        // AnimationPropertyFactory as the AnimationSupport provider.
        com.lanrotro.appfront.AnimationSupport.provider = new AnimationPropertyFactory();
    }

    AnimationObject parentObject;
    @Nullable
    private ActiveAnimation animationGroup;
    // one bit per animated property, 32 properties per word
    private int mainFlags, secondaryFlags, tertiaryFlags, quaternaryFlags;
    /**
     * Positive infinity means no end is pending. Negative infinity, set by copyAnimationsTo when a
     * pending end disappears, makes applyChanges skip all work until clearNextEndTime resets it.
     */
    private double nextEndTime = Double.POSITIVE_INFINITY;
    @Nonnull
    private final AnimationScheduler timeline;

    public AnimationObject() {
        // Takes the scheduler of this object's presentation, so a new object uses the same
        // timeline as its presentation.
        timeline = ((AnimationObject) getPresentationNonnull(this)).timeline;
    }

    protected AnimationObject(@Nonnull final AnimationObject model) {
        super(model);
        timeline = AnimationScheduler.current();
    }

    public void addAnimation(@Nonnull final Animation animation) {
        // A null key makes the key come from the animation itself, so this form throws for
        // animations that are neither transitions nor bound to a property.
        addAnimation(null, animation);
    }

    public void addAnimation(@Nullable String key,
                             @Nonnull final Animation animation) {
        assert checkMutable();
        Preconditions.checkNotNull(animation);

        // A transition always goes under $transition$, whatever key was passed. It is also written
        // to a $transition$ property when the class declares one of type Transition.
        if (animation instanceof Transition) {
            key = "$transition$";
            final Property transition = getPropertyClass().
                    getProperty("$transition$");
            if ((transition instanceof ObjectProperty) &&
                    (transition.getPropertyType() == Transition.class)) {
                ((ObjectProperty<AnimationObject, Transition>) transition).
                        set(this, (Transition) animation);
            }
        } else if ((animation instanceof PropertyAnimation) && (key == null)) {
            // Without a key, a property animation is stored under its property's name; for
            // example, an animation of a property named opacity goes under opacity. An animation
            // without a property cannot be keyed and throws.
            final Property property = ((PropertyAnimation) animation).
                    getProperty();
            if (property == null) {
                throw new IllegalStateException();
            }
            key = property.getName();
        }
        if (key == null) {
            throw new IllegalArgumentException();
        }

        // The current group is passed in and the result replaces it, so later lookups see the new
        // entry together with earlier ones.
        animationGroup = ActiveAnimation.create(this, key, animation,
                animationGroup);
    }

    void copyAnimationsTo(final AnimationObject target) {
        if (animationGroup != null) {
            double mediaTime = getMediaTime();
            if (Double.isNaN(mediaTime)) {
                // A NaN media time drops inactive head entries and then ticks the chain to
                // positive infinity.
                animationGroup = ActiveAnimation.dropInactiveHead(animationGroup,
                        false);
                mediaTime = Double.POSITIVE_INFINITY;
            }
            animationGroup = ActiveAnimation.tick(animationGroup, mediaTime);
        }
        // The target shares this chain rather than a copy. Its four flag words are cleared first,
        // so only properties of the current chain are marked.
        target.animationGroup = animationGroup;
        target.mainFlags = target.secondaryFlags = target.tertiaryFlags =
                target.quaternaryFlags = 0;
        ActiveAnimation.markProperties(animationGroup, target);

        // Compares the pending end before and after the tick. For example, with no pending end, a
        // new minimum of 5 and a media time of 2, the object schedules itself 3 units ahead.
        final boolean later = nextEndTime < Double.POSITIVE_INFINITY;
        final double maybeNextEndTime = ActiveAnimation.minEndTime(
                animationGroup);
        final boolean maybeLater = maybeNextEndTime < Double.POSITIVE_INFINITY;
        double nextEndTime = maybeNextEndTime;
        if (!later && maybeLater) {
            assert parentObject == null;
            timeline.schedule(this,
                    maybeNextEndTime - getMediaTime());
        } else if (later && !maybeLater) {
            // A pending end that no longer exists is marked with negative infinity, so
            // applyChanges returns at once.
            nextEndTime = Double.NEGATIVE_INFINITY;
        }
        // When an end was already pending, the new minimum is stored without calling schedule
        // again.
        this.nextEndTime = nextEndTime;
    }

    public void removeAllAnimations() {
        assert checkMutable();
        if (animationGroup != null) {
            animationGroup = ActiveAnimation.dropInactiveHead(animationGroup,
                    true);
        }
    }

    public void removeAnimationFor(@Nullable final String key) {
        assert checkMutable();
        if ((key != null) && (animationGroup != null)) {
            // Removing the transition key also unsets the $transition$ property, matching how
            // addAnimation sets it.
            if (key.equals("$transition$")) {
                final Property transition = getPropertyClass().
                        getProperty("$transition$");
                if ((transition instanceof ObjectProperty) &&
                        (transition.getPropertyType() == Transition.class)) {
                    ((ObjectProperty<AnimationObject, Transition>) transition).
                            unset(this);
                }
            }
            animationGroup = ActiveAnimation.removeByKey(animationGroup, key);
        }
    }

    @Nullable
    public Animation getAnimationFor(@Nullable final String key) {
        assert checkAccess();
        Animation animation = null;
        if ((key != null) && (animationGroup != null)) {
            // The model is queried at positive infinity. A presentation is queried at its own
            // media time, with NaN treated as infinity; the entry then picks which animation to
            // return for each view.
            final boolean model = (this == getModel());
            final double mediaTime = model ? Double.POSITIVE_INFINITY :
                    getEffectiveMediaTime();
            final ActiveAnimation active =
                    ActiveAnimation.findByKey(animationGroup, model, mediaTime, key);
            animation = (active == null) ? null : active.getAnimation(model);
        }
        return animation;
    }

    @Nonnull
    public String[] getAnimationKeys() {
        assert checkAccess();
        final boolean model = (this == getModel());
        final double mediaTime = model ? Double.POSITIVE_INFINITY :
                getEffectiveMediaTime();
        return ActiveAnimation.collectKeys(animationGroup, model, mediaTime);
    }

    public boolean hasAnimation() {
        assert checkAccess();
        // True whenever the chain is non-null, regardless of the time.
        return (animationGroup != null);
    }

    private double getEffectiveMediaTime() {
        final double time = getMediaTime();
        return Double.isNaN(time) ? Double.POSITIVE_INFINITY : time;
    }

    public double getMediaTime() {
        // Returns NaN here. An object whose media time is NaN loses all its animations in
        // applyChanges and has its chain ticked to infinity in copyAnimationsTo.
        return Double.NaN;
    }

    double applyChanges() {
        // Returns the delay until the chain next needs advancing; positive infinity means nothing
        // is pending.
        double nextDelay = Double.POSITIVE_INFINITY;
        if (nextEndTime != Double.NEGATIVE_INFINITY) {
            final double mediaTime = getMediaTime();
            if (Double.isNaN(mediaTime)) {
                removeAllAnimations();
            } else {
                // Advances only once the pending end has been reached. For example, with
                // nextEndTime 4 and media time 5 the chain is advanced, and a new minimum of 7
                // gives a delay of 2.
                if (nextEndTime <= mediaTime) {
                    nextEndTime = ActiveAnimation.advanceAll(animationGroup,
                            mediaTime);
                }
                nextDelay = nextEndTime - mediaTime;
            }
        }
        return nextDelay;
    }

    void clearNextEndTime() {
        nextEndTime = Double.POSITIVE_INFINITY;
    }

    @Nullable
    ActiveAnimation getAnimationGroup() {
        return animationGroup;
    }

    @Nonnull
    AnimationScheduler getTimeline() {
        return timeline;
    }

    /**
     * Tests one bit in one of four 32-bit words, so local property indices 0 to 127 can be marked;
     * any other word index throws IllegalStateException.
     */
    boolean hasFlag(final int index, final int flag) {
        boolean f = true;
        switch (index) {
            case 0:
                f = (mainFlags & flag) != 0;
                break;
            case 1:
                f = (secondaryFlags & flag) != 0;
                break;
            case 2:
                f = (tertiaryFlags & flag) != 0;
                break;
            case 3:
                f = (quaternaryFlags & flag) != 0;
                break;
            default:
                throw new IllegalStateException();
        }
        return f;
    }

    void setFlag(final int index, final int flag) {
        switch (index) {
            case 0:
                mainFlags |= flag;
                break;
            case 1:
                secondaryFlags |= flag;
                break;
            case 2:
                tertiaryFlags |= flag;
                break;
            case 3:
                quaternaryFlags |= flag;
                break;
            default:
                throw new IllegalStateException();
        }
    }

    static class FloatValueGetter extends FloatValueComputer {

        @Nonnull
        private final FloatProperty<AnimationObject> property;
        private final int flagIndex;
        private final int flagMask;

        public FloatValueGetter(@Nonnull final FloatProperty<?> property) {
            this.property = (FloatProperty<AnimationObject>) property;
            final int index = property.getLocalIndex();
            // Local index 37 gives word 37 >> 5 = 1 and mask 1 << (37 & 31) = 32.
            flagIndex = index >> 5;
            flagMask = 1 << (index & 31);
        }

        @Override
        public float computeFloat(final AnimationObject target) {
            float value;
            // Without the bit, the chain is not consulted. A NaN from the chain also means no
            // animated value, so the base value is used instead.
            if (target.hasFlag(flagIndex, flagMask)) {
                assert target.getPresentation() == target;
                value = ActiveAnimation.getFloatValue(
                        target.getAnimationGroup(), property, target);
                if (!Float.isNaN(value)) {
                    return value;
                }
            }
            value = property.getBaseValue(target);
            return value;
        }
    }

    static class ObjectValueGetter extends ObjectValueComputer {

        @Nonnull
        private final ObjectProperty<AnimationObject, ?> property;
        private final int flagIndex;
        private final int flagMask;

        public ObjectValueGetter(@Nonnull final ObjectProperty<?, ?> property) {
            this.property =
                    (ObjectProperty<AnimationObject, ?>) property;
            final int index = property.getLocalIndex();
            flagIndex = index >> 5;
            flagMask = 1 << (index & 31);
        }

        @Override
        public Object computeObject(final AnimationObject target) {
            Object value;
            if (target.hasFlag(flagIndex, flagMask)) {
                assert target.getPresentation() == target;
                value = ActiveAnimation.getObjectValue(
                        target.getAnimationGroup(), property, target);
                // The chain signals "no value" with NO_VALUE rather than null, so an animated null
                // is returned as a real value.
                if (value != ActiveAnimation.NO_VALUE) {
                    return value;
                }
            }
            value = property.getBaseValue(target);
            return value;
        }
    }
}
