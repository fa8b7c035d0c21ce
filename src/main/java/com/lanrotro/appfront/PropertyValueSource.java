/*
 * Converts animated property values to and from flat float arrays so an animation can keep its
 * start and end values side by side in one buffer. A caller picks a PropertyValueSource, either
 * one of the shared constants or one built by resolveTransform, resolveTransforms, resolveFilter
 * or resolveFilters, and then uses its componentCount to size each slot. resolveValues fills the
 * start slot at index0 and the end slot at index1 from a base, override or delta value, falling
 * back to the target's model or presentation value. writeValue encodes one value into a slot, and
 * evaluate turns a slot back into a property value. The float buffer is owned by the caller and is
 * changed in place by every write.
 */
package com.lanrotro.appfront;

import appfront.animation.AnimationObject;
import appfront.animation.TransactionObject;
import appfront.math.Filter;
import appfront.math.FilterBuilder;
import appfront.math.Transform;
import appfront.math.TransformBuilder;
import appfront.property.FloatProperty;
import appfront.property.ObjectProperty;
import appfront.property.ObjectPropertyNonnull;
import appfront.property.Property;
import appfront.runtime.IAdaptable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class PropertyValueSource {
    /**
     * Result of resolveValues. Both COMPLETE and CAPTURE_RENDER_VALUE count as success.
     * CAPTURE_RENDER_VALUE is returned only when none of base, override or delta could be used, so
     * the start slot was filled from the presentation object rather than from an explicit value.
     */
    public enum ResolveStatus {
        @Nonnull COMPLETE(true),
        @Nonnull CAPTURE_RENDER_VALUE(true),
        @Nonnull FAIL(false);

        private final boolean succeeded;

        ResolveStatus(boolean succeeded) {
            this.succeeded = succeeded;
        }

        /**
         * FAIL is the only constant that reports false. The scalar and vector sources return it
         * when they cannot form both endpoints; the float source never does.
         */
        public boolean isSuccess() {
            return succeeded;
        }
    }

    /**
     * Package-private, so only classes in this package can extend it; every concrete source in
     * this file is a nested private subclass reached through the public constants or the resolve
     * factories.
     */
    PropertyValueSource() {}

    /**
     * Number of floats one value of the given property takes in the buffer, or 0 when this source
     * cannot handle the property. Callers use it as the stride between the index0 and index1
     * slots.
     */
    abstract public int componentCount(@Nonnull Property property);

    /**
     * Same count as componentCount, but judged from a concrete value. A result of 0 means the
     * value does not fit this source's layout.
     */
    public abstract int componentCountOf(@Nonnull Object value);

    /**
     * Fills two slots, the start at index0 and the end at index1, using the same case order in
     * every subclass: base plus override, base plus delta (end = base + delta), override plus
     * delta (start = override - delta), then the subclasses that can read properties fall back to
     * the target's current value. Both regions must already fit inside values.
     */
    @Nonnull
    public abstract ResolveStatus resolveValues(@Nonnull float[] values,
                                                int index0, int index1,
                                                @Nullable Object baseValue,
                                                @Nullable Object overrideValue,
                                                @Nullable Object deltaValue,
                                                @Nonnull AnimationObject target,
                                                @Nonnull Property property);

    /**
     * Inverse of writeValue: reads the slot at index0 and builds a property value, folding in base
     * when the subclass supports it.
     */
    @Nonnull
    public abstract Object evaluate(@Nonnull float[] values, int index0, @Nullable Object base,
                                    @Nonnull Property property);

    /**
     * Whether animated values from this source are meant to be combined additively. Scalar and
     * vector sources take it from their constructor, the transform source from
     * RenderAdapter.isCompatible, and the adapter and float sources always report false.
     */
    public abstract boolean isAdditive();

    /**
     * Encodes value into the slot at index0 and reports whether it was of a type this source
     * accepts. A false result leaves the buffer untouched, which resolveValues relies on when it
     * tries base, override and delta one after another.
     */
    public abstract boolean writeValue(@Nonnull float[] values, int index0, @Nullable Object value);

    /**
     * Operation chain that describes this source's slot layout for the property, or null when the
     * property is not of the matching type.
     */
    @Nullable
    public abstract FilterOperation[] componentsFor(@Nonnull Property property);


    /** Transform values **/
    static final int IDENTITY_COMPONENT_COUNT =
            ValueCodec.fromAdaptable(Transform.IDENTITY).getSize();

    /**
     * Stores a single float at a fixed offset inside a block laid out by writeIdentity. Every
     * other float in the block keeps its writeIdentity value, so a value can be set without
     * decoding the whole block.
     */
    private static class ScalarValueSource extends PropertyValueSource {
        /**
         * Position of the animated float inside the block, added to the slot start. For example,
         * with offset 10 and index0 = 40 the start value lands at values[50].
         */
        final int offset;
        final boolean additive;

        public ScalarValueSource(int offset, boolean additive) {
            this.offset = offset;
            this.additive = additive;
        }

        /**
         * Accepts only Transform-typed properties; the slot is a full block of
         * IDENTITY_COMPONENT_COUNT floats even though just one of them carries the animated value.
         */
        @Override
        public int componentCount(@Nonnull Property property) {
            if (property.getPropertyType() == Transform.class) {
                return IDENTITY_COMPONENT_COUNT;
            }
            return 0;
        }

        /**
         * Any Number fits, and it still takes a whole identity-sized block because writeValue
         * first writes the identity layout around it.
         */
        @Override
        public int componentCountOf(@Nonnull Object value) {
            if (value instanceof Number) {
                return IDENTITY_COMPONENT_COUNT;
            }
            return 0;
        }

        @Nonnull
        @Override
        public ResolveStatus resolveValues(@Nonnull float[] values,
                                           int index0, int index1, @Nullable Object base, @Nullable Object override,
                                           @Nullable Object delta,
                                           @Nonnull AnimationObject target,
                                           @Nonnull Property property) {
            // Precondition: the target must be the model object, not its presentation copy. This
            // is only checked when assertions are enabled.
            assert  target.isModel();

            // Unlike FloatValueSource this method never reads the target's property, so at least
            // two of base, override and delta must be Numbers in one of the accepted pairings or
            // the result is FAIL.
            float animationStart;
            float animationEnd;
            // Base is the start. Example: base 2 and delta 3 give start 2 and end 5; if override 7
            // is also present it wins, giving end 7.
            if (base instanceof Number) {
                animationStart = ((Number)base).floatValue();
                if (override instanceof Number) {
                    animationEnd = ((Number) override).floatValue();
                } else if (delta instanceof Number) {
                    animationEnd = ((Number) delta).floatValue() + animationStart;
                } else {
                    return ResolveStatus.FAIL;
                }
            } else if (override instanceof Number) {
                // Without a base the override is the end and the delta is subtracted to get the
                // start, for example override 10 and delta 4 give start 6 and end 10.
                animationEnd = ((Number) override).floatValue();
                if (delta instanceof Number) {
                    animationStart = animationEnd - ((Number) delta).floatValue();
                } else {
                    return ResolveStatus.FAIL;
                }
            } else {
                return ResolveStatus.FAIL;
            }

            // The identity block must be written before the single offset slot, because
            // writeIdentity covers the offset position too and would overwrite the animated value
            // if called afterwards.
            writeIdentity(values, index0);
            values[offset + index0] = animationStart;
            writeIdentity(values, index1);
            values[offset + index1] = animationEnd;
            return ResolveStatus.COMPLETE;
        }

        /**
         * Same two-step write as resolveValues: identity layout first, then the number at offset.
         * Non-Number input returns false without touching the buffer.
         */
        @Override
        public boolean writeValue(@Nonnull float[] values, int index0, @Nullable Object value) {
            if (value instanceof Number) {
                writeIdentity(values, index0);
                values[offset + index0] = ((Number) value).floatValue();
                return true;
            }
            return false;
        }

        @Nullable
        @Override
        public FilterOperation[] componentsFor(@Nonnull Property property) {
            if (property.getPropertyType() == Transform.class) {
                return PropertyValueSource.MATRIX_COMPONENTS;
            }
            return null;
        }

        /**
         * Decoding is left to the property's ValueCodec, which reads the whole block that
         * writeIdentity and the offset write produced. A property without a codec is treated as a
         * misuse and throws IllegalStateException.
         */
        @Nonnull
        @Override
        public Object evaluate(@Nonnull float[] values, int index0,
                               @Nullable Object base,
                               @Nonnull Property property) {
            ValueCodec codec = property.getAdapter(ValueCodec.class);
            if (codec == null) {
                throw new IllegalStateException();
            }
            return codec.decode(values, index0, base);
        }

        @Override
        public boolean isAdditive() {
            return additive;
        }
    }

    /**
     * Three-float variant of ScalarValueSource: x, y and z go to offset, offset + 1 and offset + 2
     * inside an identity block. The same cases and the same FAIL behaviour apply, but component by
     * component.
     */
    private static class Vector3ValueSource extends PropertyValueSource {
        /**
         * First of three consecutive positions. VECTOR_ADDITIVE_13, for instance, writes positions
         * 13, 14 and 15, the same positions that SCALAR_ADDITIVE_13, SCALAR_ADDITIVE_14 and
         * SCALAR_ADDITIVE_15 write one at a time.
         */
        final int offset;
        final boolean additive;

        public Vector3ValueSource(int offset, boolean additive) {
            this.offset = offset;
            this.additive = additive;
        }

        @Override
        public int componentCount(@Nonnull Property property) {
            if (property.getPropertyType() == Transform.class) {
                return IDENTITY_COMPONENT_COUNT;
            }
            return 0;
        }

        @Override
        public int componentCountOf(@Nonnull Object value) {
            // Only Vec3 values fit; other values, including plain Numbers, report 0.
            if (value instanceof Vec3) {
                return IDENTITY_COMPONENT_COUNT;
            }
            return 0;
        }

        @Override
        public ResolveStatus resolveValues(@Nonnull float[] values,
                                           int index0, int index1, @Nullable Object base, @Nullable Object override,
                                           @Nullable Object delta,
                                           @Nonnull AnimationObject target,
                                           @Nonnull Property property) {
            assert  target.isModel();

            float animationStartX;
            float animationStartY;
            float animationStartZ;
            float animationEndX;
            float animationEndY;
            float animationEndZ;
            // Each axis is computed on its own. Example: base (1, 2, 3) with delta (10, 0, -1)
            // gives end (11, 2, 2).
            if (base instanceof Vec3) {
                animationStartX = ((Vec3) base).getX();
                animationStartY = ((Vec3) base).getY();
                animationStartZ = ((Vec3) base).getZ();

                if (override instanceof Vec3) {
                    animationEndX = ((Vec3) override).getX();
                    animationEndY = ((Vec3) override).getY();
                    animationEndZ = ((Vec3) override).getZ();
                } else if (delta instanceof Vec3) {
                    animationEndX = animationStartX + ((Vec3) delta).getX();
                    animationEndY = animationStartY + ((Vec3) delta).getY();
                    animationEndZ = animationStartZ + ((Vec3) delta).getZ();
                } else {
                    return ResolveStatus.FAIL;
                }
            } else if (override instanceof Vec3) {
                // Override is the end and the start is override minus delta per axis, for example
                // override (5, 5, 5) with delta (1, 2, 3) gives start (4, 3, 2).
                animationEndX = ((Vec3) override).getX();
                animationEndY = ((Vec3) override).getY();
                animationEndZ = ((Vec3) override).getZ();
                if (delta instanceof Vec3) {
                    animationStartX = animationEndX - ((Vec3) delta).getX();
                    animationStartY = animationEndY - ((Vec3) delta).getY();
                    animationStartZ = animationEndZ - ((Vec3) delta).getZ();
                } else {
                    return ResolveStatus.FAIL;
                }
            } else {
                return ResolveStatus.FAIL;
            }

            // As in ScalarValueSource, the identity block is written first so the three axis
            // values are not overwritten.
            writeIdentity(values, index0);
            values[offset + index0 + 0] = animationStartX;
            values[offset + index0 + 1] = animationStartY;
            values[offset + index0 + 2] = animationStartZ;

            writeIdentity(values, index1);
            values[offset + index1 + 0] = animationEndX;
            values[offset + index1 + 1] = animationEndY;
            values[offset + index1 + 2] = animationEndZ;
            return ResolveStatus.COMPLETE;
        }

        /**
         * Encodes a Vec3 the same way resolveValues encodes an endpoint; any other type returns
         * false and writes nothing.
         */
        @Override
        public boolean writeValue(@Nonnull float[] values, int index0, @Nullable Object value) {
            if (value instanceof Vec3) {
                writeIdentity(values, index0);
                values[offset + index0 + 0] = ((Vec3) value).getX();
                values[offset + index0 + 1] = ((Vec3) value).getY();
                values[offset + index0 + 2] = ((Vec3) value).getZ();
                return true;
            }
            return false;
        }

        @Nullable
        @Override
        public FilterOperation[] componentsFor(@Nonnull Property property) {
            if (property.getPropertyType() == Transform.class) {
                return MATRIX_COMPONENTS;
            }
            return null;
        }

        @Nonnull
        @Override
        public Object evaluate(@Nonnull float[] values, int index0, @Nullable Object base, @Nonnull Property property) {
            ValueCodec codec = property.getAdapter(ValueCodec.class);
            if (codec == null) {
                throw new IllegalStateException();
            }
            return codec.decode(values, index0, base);
        }

        @Override
        public boolean isAdditive() {
            return additive;
        }
    }
    /**
     * Writes the default block shared by the scalar and vector sources: positions 0 to 2, 9 and 19
     * get 1, all others 0, twenty floats in total starting at index0. values must have room for
     * index0 + 19, and the scalar and vector sources then overwrite one or three positions at
     * their offset.
     */
    public static void writeIdentity(@Nonnull float[] values, int index0) {
        values[index0 + 0] = 1;
        values[index0 + 1] = 1;
        values[index0 + 2] = 1;

        values[index0 + 3] = 0;
        values[index0 + 4] = 0;
        values[index0 + 5] = 0;

        values[index0 + 6] = 0;
        values[index0 + 7] = 0;
        values[index0 + 8] = 0;

        values[index0 + 9] = 1;
        values[index0 +10] = 0;
        values[index0 +11] = 0;

        values[index0 +12] = 0;
        values[index0 +13] = 0;
        values[index0 +14] = 0;

        values[index0 +15] = 0;
        values[index0 +16] = 0;
        values[index0 +17] = 0;
        values[index0 +18] = 0;

        values[index0 +19] = 1;
    }

    /**
     * One-element chain used by the scalar, vector and adapter sources to describe a Transform
     * slot as a single MATRIX operation, and passed to addComponents and subtractComponents for
     * codec-encoded values.
     */
    @Nonnull
    static final MatrixType[] MATRIX_COMPONENTS = new MatrixType[] {
        MatrixType.MATRIX,
    };
    /**
     * Fallback source that hands encoding and decoding to a ValueCodec obtained through
     * IAdaptable.getAdapter. The resolve factories return it whenever a chain cannot be shared
     * between the values involved.
     */
    private static class AdapterValueSource extends PropertyValueSource {
        public AdapterValueSource() {}

        /**
         * The slot size is whatever the property's codec reports; a property without a codec
         * yields 0.
         */
        @Override
        public int componentCount(@Nonnull Property property) {
            ValueCodec codec = property.getAdapter(ValueCodec.class);
            return (codec != null) ? codec.getSize() : 0;
        }

        /**
         * Only values that adapt to a ValueCodec are counted, using the value's own codec rather
         * than the property's.
         */
        @Override
        public int componentCountOf(@Nonnull Object value) {
            if (value instanceof IAdaptable) {
                ValueCodec codec = ((IAdaptable)value).getAdapter(ValueCodec.class);
                if (codec != null) {
                    return codec.getSize();
                }
            }
            return 0;
        }

        @Nonnull
        @Override
        public ResolveStatus resolveValues(@Nonnull float[] values,
                                           int index0, int index1,
                                           @Nullable Object base,
                                           @Nullable Object override,
                                           @Nullable Object delta,
                                           @Nonnull AnimationObject target,
                                           @Nonnull Property property) {
            // Same model-only precondition as the other sources, checked only with assertions
            // enabled.
            assert target.isModel();

            // Without a codec on the property nothing can be encoded, so the method fails before
            // touching the buffer.
            ValueCodec codec = property.getAdapter(ValueCodec.class);
            if (codec == null) {
                return ResolveStatus.FAIL;
            }
            // The raw cast lets the fallback branches read the current value from the target
            // object and from its presentation copy.
            @SuppressWarnings("unchecked")
            ObjectPropertyNonnull<AnimationObject, Object> propertyObject =
                    (ObjectPropertyNonnull)property;
            // A value is used only if it adapts to the very same codec instance as the property
            // (compared with ==), so values encoded with a different codec fall through to the
            // next case.
            if (base instanceof IAdaptable &&
                    ((IAdaptable)base).getAdapter(ValueCodec.class) == codec) {
                codec.encode(base, values, index0);

                // Base is encoded at index0; the end comes from the override, from base plus
                // delta, or from the target's model value, in that order of preference.
                if (override instanceof IAdaptable &&
                        ((IAdaptable)override).getAdapter(ValueCodec.class) == codec) {
                    codec.encode(override, values, index1);
                } else if (delta instanceof IAdaptable &&
                        ((IAdaptable)delta).getAdapter(ValueCodec.class) == codec) {
                    codec.encode(delta, values, index1);
                    // end = start + delta
                    addComponents(codec.getSize(), values, index0, index1, MATRIX_COMPONENTS);
                } else {
                    // Neither override nor delta fits, so the end is the target's current model
                    // value.
                    Object targetValue = propertyObject.get(target);
                    codec.encode(targetValue, values, index1);
                }
            } else if (override instanceof IAdaptable &&
                    ((IAdaptable)override).getAdapter(ValueCodec.class) == codec) {
                // Without a usable base the override fills the end slot and the start is derived
                // or read from the target.
                codec.encode(override, values, index1);
                if (delta instanceof IAdaptable &&
                        ((IAdaptable)delta).getAdapter(ValueCodec.class) == codec) {
                    // The delta is written into the start slot first so subtractComponents can
                    // replace it in place with end minus delta.
                    codec.encode(delta, values, index0);
                    // start = end - delta
                    subtractComponents(codec.getSize(), values, index0, index1, MATRIX_COMPONENTS);
                } else {
                    Object targetValue = propertyObject.get(target);
                    codec.encode(targetValue, values, index0);
                }
            } else if (delta instanceof IAdaptable &&
                    ((IAdaptable)delta).getAdapter(ValueCodec.class) == codec) {
                // Only a delta is given: the start is the target's current value and the end is
                // start plus delta.
                Object targetValue = propertyObject.get(target);
                codec.encode(targetValue, values, index0);
                codec.encode(delta, values, index1);
                addComponents(codec.getSize(), values, index0, index1, MATRIX_COMPONENTS);
            } else {
                // Nothing usable was passed, so the start is read from the presentation object and
                // the end from the model, and the status tells the caller the start came from the
                // presentation object.
                Object presentationValue = propertyObject.get((AnimationObject)
                        TransactionObject.getPresentationNonnull(target));
                codec.encode(presentationValue, values, index0);
                Object targetValue = propertyObject.get(target);
                codec.encode(targetValue, values, index1);
                // Returning here skips the COMPLETE result below; every other path ends in
                // COMPLETE.
                return ResolveStatus.CAPTURE_RENDER_VALUE;
            }
            return ResolveStatus.COMPLETE;
        }

        @Nonnull
        @Override
        public Object evaluate(@Nonnull float[] values, int index0, @Nullable Object base, @Nonnull Property property) {
            ValueCodec codec = property.getAdapter(ValueCodec.class);
            if (codec == null) {
                throw new IllegalStateException();
            }
            return codec.decode(values, index0, base);
        }

        @Override
        public boolean isAdditive() {
            return false;
        }

        /**
         * Unlike resolveValues, this uses the value's own codec and does not compare it with any
         * property codec.
         */
        @Override
        public boolean writeValue(@Nonnull float[] values, int index0, @Nullable Object value) {
            if (value instanceof IAdaptable) {
                ValueCodec codec = ((IAdaptable)value).getAdapter(ValueCodec.class);
                if (codec != null) {
                    codec.encode(value, values, index0);
                    return true;
                }
            }
            return false;
        }

        @Nullable
        @Override
        public FilterOperation[] componentsFor(@Nonnull Property property) {
            if (property.getPropertyType() == Transform.class) {
                return MATRIX_COMPONENTS;
            }
            return null;
        }
    }

    /**
     * Encodes a Transform or Filter as the flat concatenation of its operation chain, each
     * operation taking getInputCount floats. All values handled by one instance must share the
     * chain given to the constructor, which the resolve factories check before creating it.
     */
    private static class TransformOrFilterValueSource extends PropertyValueSource {
        /**
         * Operation chain shared by all values this instance encodes. Its entries are cast to
         * MatrixType or ColorFilterType depending on the value, so they must come from the
         * matching enum.
         */
        @Nonnull
        private FilterOperation[] components;
        @Nonnull
        private Class<?> valueType;
        private int totalComponents;
        private boolean additive;

        /**
         * totalComponents is the sum of each operation's input count, computed once here and used
         * as the slot size and as the count for addComponents and subtractComponents.
         */
        public TransformOrFilterValueSource(@Nonnull FilterOperation[] components,
                                            @Nonnull Class<?> valueType,
                                            boolean additive) {
            this.components = components;
            this.valueType = valueType;
            this.additive = additive;
            int totalComponents = 0;
            for (FilterOperation op: components) {
                totalComponents += op.getInputCount();
            }
            this.totalComponents = totalComponents;
        }

        @Override
        public int componentCount(@Nonnull Property property) {
            if (property.getPropertyType() == valueType) {
                return totalComponents;
            }
            return 0;
        }

        /**
         * The value's class must equal valueType exactly, so subclasses do not match.
         */
        @Override
        public int componentCountOf(@Nonnull Object value) {
            // The cast to IAdaptable assumes valueType is an IAdaptable type, which holds for the
            // Transform and Filter types the factories pass.
            if (value.getClass() == valueType) {
                IAdaptable adaptableValue = (IAdaptable)value;
                RenderAdapter renderAdapter = RenderAdapter.adapterFor(adaptableValue);
                // A value whose chain is a single identity operation is accepted for any chain.
                // Otherwise the lengths must be equal and each position must pass sameComponent,
                // which also tolerates identity operations at individual positions.
                if (renderAdapter.getFilterCount(adaptableValue) == 1 &&
                        renderAdapter.getFilter(adaptableValue, 0).isIdentity()) {
                    // A single identity component matches any chain.
                } else if (components.length == renderAdapter.getFilterCount(adaptableValue)) {
                    int index = 0;
                    for (FilterOperation expected: components) {
                        assert expected != null;
                        if (!sameComponent(expected, renderAdapter.getFilter(adaptableValue, index++))) {
                            return 0;
                        }
                    }
                } else {
                    return 0; // Chains of different lengths don't match.
                }
                return totalComponents;
            }
            return 0;
        }

        /**
         * Identity Transform and identity Filter values are written as neutral inputs per
         * operation; other values are delegated to RenderAdapter.writeChain, which fills the slot
         * following this instance's chain.
         */
        @Override
        public boolean writeValue(@Nonnull float[] values, int index0, @Nullable Object value) {
            if (value instanceof Transform) {
                // The identity value has no chain of its own to copy, so neutral inputs are
                // written for each operation of this source's chain, keeping the slot the same
                // size as any other value's.
                if (value == Transform.IDENTITY) {
                    int index = index0;
                    for (FilterOperation op: components) {
                        switch ((MatrixType)op) {
                            case IDENTITY:
                                break;
                            case MATRIX:
                                values[index + 0] = 1;
                                values[index + 1] = 1;
                                values[index + 2] = 1;

                                values[index + 3] = 0;
                                values[index + 4] = 0;
                                values[index + 5] = 0;

                                values[index + 6] = 0;
                                values[index + 7] = 0;
                                values[index + 8] = 0;

                                values[index + 9] = 1;
                                values[index +10] = 0;
                                values[index +11] = 0;

                                values[index +12] = 0;
                                values[index +13] = 0;
                                values[index +14] = 0;

                                values[index +15] = 0;
                                values[index +16] = 0;
                                values[index +17] = 0;
                                values[index +18] = 0;

                                values[index +19] = 1;
                                break;
                            case TRANSLATE:
                                values[index + 0] = 0;
                                values[index + 1] = 0;
                                values[index + 2] = 0;
                                break;
                            case SCALE:
                                values[index + 0] = 1;
                                values[index + 1] = 1;
                                values[index + 2] = 1;
                                break;
                            case ROTATEX:
                                values[index + 0] = 0;
                                break;
                            case ROTATEY:
                                values[index + 0] = 0;
                                break;
                            case ROTATEZ:
                                values[index + 0] = 0;
                                break;
                            default:
                                throw new IllegalStateException();
                        }
                        // Advances past the inputs of the operation just written. IDENTITY writes
                        // nothing, but its input count still moves the index.
                        index += op.getInputCount();
                    }
                } else {
                    // The chain match is only asserted, so with assertions disabled a mismatched
                    // value is still written.
                    IAdaptable adaptableValue = (IAdaptable)value;
                    assert matchesChain(adaptableValue);
                    RenderAdapter renderAdapter = RenderAdapter.adapterFor(adaptableValue);
                    renderAdapter.writeChain(adaptableValue, components, values, index0);
                }
                return true;
            } else if (value instanceof Filter) {
                // Neutral inputs for the filter chain: the operations set to 1 are SATURATE,
                // BRIGHTNESS and CONTRAST, the others are set to 0.
                if (value == Filter.IDENTITY) {
                    int index = index0;
                    for (FilterOperation op: components) {
                        switch ((ColorFilterType)op) {
                            case IDENTITY:
                                break;
                            case GRAYSCALE:
                                values[index + 0] = 0;
                                break;
                            case SEPIA:
                                values[index + 0] = 0;
                                break;
                            case SATURATE:
                                values[index + 0] = 1;
                                break;
                            case HUE_ROTATE:
                                values[index + 0] = 0;
                                break;
                            case INVERT:
                                values[index + 0] = 0;
                                break;
                            case BRIGHTNESS:
                                values[index + 0] = 1;
                                break;
                            case CONTRAST:
                                values[index + 0] = 1;
                                break;
                            default:
                                throw new IllegalStateException();
                        }
                        index += op.getInputCount();
                    }
                } else {
                    IAdaptable adaptableValue = (IAdaptable)value;
                    assert matchesChain(adaptableValue);
                    RenderAdapter renderAdapter = RenderAdapter.adapterFor(adaptableValue);
                    renderAdapter.writeChain(adaptableValue, components, values, index0);
                }
                return true;
            }
            return false;
        }

        /**
         * Returns the instance's own chain, not a copy, for properties of exactly valueType.
         */
        @Nullable
        @Override
        public FilterOperation[] componentsFor(@Nonnull Property property) {
            if (property.getPropertyType() == valueType) {
                return components;
            }
            return null;
        }

        /**
         * Checks each expected operation against the value's operation at the same position using
         * sameComponent. The value's chain length is not compared here.
         */
        private boolean matchesChain(@Nonnull IAdaptable adaptable) {
            RenderAdapter renderAdapter = RenderAdapter.adapterFor(adaptable);
            int index = 0;
            for (FilterOperation expected: components) {
                assert expected != null;
                if (!sameComponent(expected, renderAdapter.getFilter(adaptable,index++))) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Same case order as FloatValueSource, with writeValue doubling as the type test: a false
         * return writes nothing, so the same slot can be tried with the next candidate.
         */
        @Nonnull
        @Override
        public ResolveStatus resolveValues(@Nonnull float[] values,
                                           int index0, int index1,
                                           @Nullable Object base,
                                           @Nullable Object override,
                                           @Nullable Object delta,
                                           @Nonnull AnimationObject target,
                                           @Nonnull Property property) {
            // A property of a different type than the chain was built for fails before anything is
            // written.
            if (property.getPropertyType() != valueType) {
                return ResolveStatus.FAIL;
            }

            @SuppressWarnings("unchecked")
            ObjectProperty<AnimationObject,Object> objectProperty =
                    (ObjectProperty<AnimationObject,Object>)property;
            // Base goes to index0; if the override cannot be written, the delta is written to
            // index1 and start is added to it, or else the target's current value is written.
            if (writeValue(values, index0, base)) {
                if (!writeValue(values, index1, override)) {
                    // Example with one scale-like chain of three inputs: base (1, 1, 1) and delta
                    // (0.5, 0.5, 0.5) end up as start (1, 1, 1) and end (1.5, 1.5, 1.5).
                    if (writeValue(values, index1, delta)) {
                        addComponents(totalComponents, values, index0, index1, components);
                    } else {
                        // The result of this writeValue is not checked, so the method returns
                        // COMPLETE even if the target's value is of another type.
                        Object targetValue = objectProperty.get(target);
                        writeValue(values, index1, targetValue);
                    }
                }
            } else if (writeValue(values, index1, override)) {
                // Delta is written into the start slot, and subtractComponents turns it into end
                // minus delta in place.
                if (writeValue(values, index0, delta)) {
                    subtractComponents(totalComponents, values, index0, index1, components);
                } else {
                    Object targetValue = objectProperty.get(target);
                    writeValue(values, index0, targetValue);
                }
            } else if (writeValue(values, index1 , delta)) {
                Object targetValue = objectProperty.get(target);
                writeValue(values, index0, targetValue);
                addComponents(totalComponents, values, index0, index1, components);
            } else {
                // Nothing fits: start from the presentation object, end from the model, reported
                // as CAPTURE_RENDER_VALUE.
                Object presentationValue = objectProperty.get((AnimationObject)
                        TransactionObject.getPresentationNonnull(target));
                writeValue(values, index0, presentationValue);
                Object targetValue = objectProperty.get(target);
                writeValue(values, index1, targetValue);
                return ResolveStatus.CAPTURE_RENDER_VALUE;
            }
            return ResolveStatus.COMPLETE;
        }

        /**
         * Rebuilds the value by replaying the chain on a builder, reading each operation's inputs
         * from a running index that starts at index0. A non-null base is applied first, so the
         * animated chain composes after it.
         */
        @Nonnull
        @Override
        public Object evaluate(@Nonnull float[] values, int index0, @Nullable Object base, @Nonnull Property property) {
            int index = index0;
            // The property type chooses the builder, not valueType, and a type other than
            // Transform or Filter ends in IllegalStateException.
            if (property.getPropertyType() == Transform.class) {
                ValueCodec codec = property.getAdapter(ValueCodec.class);
                if (codec == null) {
                    throw new IllegalStateException();
                }
                FilterOperation[] chain = components;
                TransformBuilder builder = new TransformBuilder();
                // With base null the builder starts empty and only the chain is applied.
                if (base != null) {
                    builder.transform((Transform) base);
                }
                // Example: chain [TRANSLATE, ROTATEZ] reads three floats for the translation at
                // index0 to index0 + 2, then the rotation from the index reached after adding
                // TRANSLATE's input count.
                for (FilterOperation rawType : chain) {
                    final MatrixType type = (MatrixType) rawType;
                    switch (type) {
                        case IDENTITY:
                            break;
                        case MATRIX:
                            // A MATRIX operation is decoded through the property's ValueCodec and
                            // applied as a whole transform, with no base passed to the codec.
                            builder.transform((Transform) codec.decode(values, index, null));
                            break;
                        case TRANSLATE:
                            builder.translate(values[index + 0], values[index + 1], values[index + 2]);
                            break;
                        case SCALE:
                            builder.scale(values[index + 0], values[index + 1], values[index + 2]);
                            break;
                        case ROTATEX:
                            builder.rotateX(values[index + 0]);
                            break;
                        case ROTATEY:
                            builder.rotateY(values[index + 0]);
                            break;
                        case ROTATEZ:
                            builder.rotateZ(values[index + 0]);
                            break;
                        default:
                            throw new IllegalStateException();
                    }
                    // The index must advance by the same input counts that writeValue and
                    // totalComponents use, or later operations would read the wrong floats.
                    index += type.getInputCount();
                }
                Object result = builder.build();
                return result;
            } else if (property.getPropertyType() == Filter.class) {
                FilterOperation[] chain = components;
                FilterBuilder builder = new FilterBuilder();
                if (base != null) {
                    builder.filter((Filter) base);
                }
                for (FilterOperation rawType : chain) {
                    final ColorFilterType type = (ColorFilterType)rawType;
                    switch (type) {
                        case IDENTITY:
                            break;
                        case GRAYSCALE:
                            builder.grayscale(values[index + 0]);
                            break;
                        case SEPIA:
                            builder.sepia(values[index + 0]);
                            break;
                        case SATURATE:
                            builder.saturate(values[index + 0]);
                            break;
                        case HUE_ROTATE:
                            builder.hueRotate(values[index + 0]);
                            break;
                        case INVERT:
                            builder.invert(values[index + 0]);
                            break;
                        case BRIGHTNESS:
                            builder.brightness(values[index + 0]);
                            break;
                        case CONTRAST:
                            builder.contrast(values[index + 0]);
                            break;
                        default:
                            throw new IllegalStateException();
                    }
                    index += type.getInputCount();
                }
                return builder.build();
            }
            // Reached only when the property is neither Transform nor Filter.
            throw new IllegalStateException();
        }

        @Override
        public boolean isAdditive() {
            return additive;
        }
    }

    /**
     * Two operations are treated as matching when they are the same instance or when either is an
     * identity operation, so identity entries act as wildcards.
     */
    static boolean sameComponent(@Nonnull FilterOperation expected, @Nonnull FilterOperation matrix) {
        return expected == matrix || expected.isIdentity() || matrix.isIdentity();
    }

    /** utilities for updating basic property source value arrays **/
    static void addComponents(final int count,
                              @Nonnull final float[] values,
                              final int index0,
                              final int index1,
                              @Nonnull final FilterOperation[] matrixTypes) {
        // Turns the end slot into start plus end, element by element, for count floats. Example:
        // start [1, 2] and delta [3, 4] leave the end slot as [4, 6]; the start slot is unchanged.
        for (int offset = 0; offset < count; offset++) {
            values[index1 + offset] += values[index0 + offset];
        }
    }

    /**
     * Replaces the start slot with end minus start, for count floats. Callers first write the
     * delta into the start slot, so the start becomes end minus delta; for example end [5, 7] with
     * delta [1, 2] gives start [4, 5].
     */
    static void subtractComponents(final int count,
                                   @Nonnull final float[] values,
                                   final int index0,
                                   final int index1,
                                   @Nonnull final FilterOperation[] matrixTypes) {
        for (int offset = 0; offset < count; offset++) {
            values[index0 + offset] = values[index1 + offset] - values[index0 + offset];
        }
    }


    /** Float values **/
    private static class FloatValueSource extends PropertyValueSource {
        /**
         * Single-float source for FloatProperty values. It never fails: whatever is missing is
         * read from the target, and evaluate adds the animated value to a numeric base.
         */
        public FloatValueSource() {}

        @Override
        public int componentCount(@Nonnull Property property) {
            // Checks the property's class rather than its declared value type; any other property
            // yields 0.
            if (property instanceof FloatProperty) {
                return 1;
            }
            return 0;
        }

        @Override
        public int componentCountOf(@Nonnull Object value) {
            if (value instanceof Number) {
                return 1;
            }
            return 0;
        }

        @Nonnull
        @Override
        public ResolveStatus resolveValues(@Nonnull float[] values,
                                           int index0, int index1,
                                           @Nullable Object base, @Nullable Object override,
                                           @Nullable Object delta,
                                           @Nonnull AnimationObject target,
                                           @Nonnull Property property) {
            // Same model-only precondition as the other sources, checked only with assertions
            // enabled.
            assert target.isModel();

            // The unchecked cast assumes callers only pair this source with FloatProperty, as
            // componentCount reports.
            FloatProperty floatProperty = (FloatProperty)property;
            float animationStart;
            float animationEnd;
            ResolveStatus resolveStatus = ResolveStatus.COMPLETE;
            if (base instanceof Number) {
                animationStart = ((Number)base).floatValue();
                if (override instanceof Number) {
                    animationEnd = ((Number) override).floatValue();
                } else if (delta instanceof Number) {
                    animationEnd = ((Number) delta).floatValue() + animationStart;
                } else {
                    // Base given with neither override nor delta: the end is the target's current
                    // value, for example base 0 with a target value of 1 animates from 0 to 1.
                    animationEnd = floatProperty.get(target);
                }
            } else if (override instanceof Number) {
                animationEnd = ((Number)override).floatValue();
                if (delta instanceof Number) {
                    animationStart = animationEnd - ((Number)delta).floatValue();
                } else {
                    animationStart = floatProperty.get(target);
                }
            } else if (delta instanceof Number) {
                // Only a delta given: the start is the current value and the end is start plus
                // delta, for example current 3 with delta 2 gives 3 to 5.
                animationStart = floatProperty.get(target);
                animationEnd = ((Number)delta).floatValue() + animationStart;
            } else {
                // Nothing given: the start is read from the presentation object so an animation
                // can continue from what is currently shown, and the end from the model.
                animationStart = floatProperty.get((AnimationObject)
                        TransactionObject.getPresentationNonnull(target));
                animationEnd = floatProperty.get(target);
                resolveStatus = ResolveStatus.CAPTURE_RENDER_VALUE;
            }
            // Both slots are always written here, because every branch above assigns both
            // endpoints.
            values[index0] = animationStart;
            values[index1] = animationEnd;
            return resolveStatus;
        }

        /**
         * No codec is used, unlike the other sources' evaluate.
         */
        @Nonnull
        @Override
        public Object evaluate(@Nonnull float[] values, int index0, @Nullable Object base, @Nonnull Property property) {
            float animationValue = values[index0];
            // Adds the base when it is a Number and otherwise treats it as 0; for example a stored
            // 0.5 with base 2 evaluates to 2.5.
            Float result = animationValue + ((base instanceof Number) ? ((Number)base).floatValue() : 0);
            assert result != null;
            return result;
        }

        @Override
        public boolean isAdditive() {
            return false;
        }

        @Override
        public boolean writeValue(@Nonnull float[] values, int index0, @Nullable Object value) {
            if (value instanceof Number) {
                values[index0] = ((Number) value).floatValue();
                return true;
            }
            return false;
        }

        @Nullable
        @Override
        public FilterOperation[] componentsFor(@Nonnull Property property) {
            return null;
        }
    }

    /**
     * Shared sources for parts of a transform block: TRANSLATE_VALUES writes a Vec3 at positions 0
     * to 2 and the SCALAR_ADDITIVE constants write one float at positions 0, 1 and 2. All of them
     * are additive.
     */
    public static final PropertyValueSource TRANSLATE_VALUES =
            new Vector3ValueSource(0, true);
    public static final PropertyValueSource SCALAR_ADDITIVE_ZERO = new ScalarValueSource(0, true);
    public static final PropertyValueSource SCALAR_ADDITIVE_ONE = new ScalarValueSource(1, true);
    public static final PropertyValueSource SCALAR_ADDITIVE_TWO = new ScalarValueSource(2, true);


    /**
     * Non-additive single-float sources at positions 10, 11 and 12 of the identity block.
     */
    public static final PropertyValueSource ROTATE_X_VALUES =
            new ScalarValueSource(10, false);
    public static final PropertyValueSource ROTATE_Y_VALUES =
            new ScalarValueSource(11, false);
    public static final PropertyValueSource ROTATE_Z_VALUES =
            new ScalarValueSource(12, false);

    /**
     * Stateless shared instances, safe to reuse across properties because these two classes keep
     * no fields.
     */
    public static final PropertyValueSource FLOAT_VALUES = new FloatValueSource();
    public static final PropertyValueSource ADAPTER_VALUES = new AdapterValueSource();

    /**
     * Additive sources writing positions 13 to 15 of the block, either as one Vec3 or one float
     * each.
     */
    public static final PropertyValueSource VECTOR_ADDITIVE_13 = new Vector3ValueSource(13, true);

    public static final PropertyValueSource SCALAR_ADDITIVE_13 = new ScalarValueSource(13,  true);
    public static final PropertyValueSource SCALAR_ADDITIVE_14 = new ScalarValueSource(14,  true);
    public static final PropertyValueSource SCALAR_ADDITIVE_15 = new ScalarValueSource(15,  true);


    /** Default component count for transforms: **/
    public static final int DEFAULT_COMPONENT_COUNT = IDENTITY_COMPONENT_COUNT;

    /**
     * Picks the start and end transforms from base, override, delta or the target, then derives
     * one operation chain for both. If the chains cannot be shared it returns ADAPTER_VALUES;
     * otherwise it builds a chain source whose additive flag comes from
     * RenderAdapter.isCompatible.
     */
    @Nonnull
    public static PropertyValueSource resolveTransform(Object base, Object override, Object delta,
                                                       @Nonnull AnimationObject target,
                                                       @Nonnull ObjectPropertyNonnull<AnimationObject,Transform> property) {
        assert target.isModel();
        Transform fromValue;
        Transform toValue;
        // Unlike resolveValues, a delta is taken here as the end value itself, not added to the
        // start, because only its chain shape is needed.
        if (base instanceof Transform) {
            fromValue = (Transform)base;
            if (override instanceof Transform) {
                toValue = (Transform)override;
            } else if (delta instanceof Transform) {
                toValue = (Transform)delta;
            } else {
                toValue = property.get(target);
            }
        } else if (override instanceof Transform) {
            fromValue = (Transform)override;
            if (delta instanceof Transform) {
                toValue = (Transform)delta;
            } else {
                toValue = property.get(target);
            }
        } else if (delta instanceof Transform) {
            fromValue = property.get(target);
            toValue = (Transform)delta;
        } else {
            fromValue = property.get((AnimationObject)
                    TransactionObject.getPresentationNonnull(target));
            toValue = property.get(target);
        }

        // The chain comes from whichever endpoint is not the identity transform, since the
        // identity is accepted for any chain.
        FilterOperation[] chain;
        // An identity start takes the end's chain unchecked; for example identity to a
        // translate-then-rotate transform uses that two-operation chain.
        if (fromValue == Transform.IDENTITY) {
            chain = componentsOf(toValue);
        } else {
            chain = componentsOf(fromValue);
            // componentsMatch requires the same operation instances in the same order, or an end
            // whose chain is a single identity operation; otherwise the codec fallback is used.
            if (!componentsMatch(chain, toValue)) {
                return ADAPTER_VALUES;
            }
        }

        // The adapter is looked up from fromValue, so compatibility is judged from the start
        // value's side.
        return new TransformOrFilterValueSource(chain, Transform.class,
                RenderAdapter.adapterFor(fromValue).isCompatible(fromValue, toValue, chain));
    }

    /**
     * Finds one chain shared by a whole list of transforms. The first transform that is not the
     * identity supplies the chain and the compatibility adapter, every value must then match it,
     * and any value that is not a Transform sends the caller to ADAPTER_VALUES.
     */
    public static PropertyValueSource resolveTransforms(@Nonnull Object[] restValues) {
        FilterOperation[] chain = null;
        boolean isCompatible = true;
        RenderAdapter compatibilityAdapter = null;
        // Labelled block so that the first non-identity Transform ends the search at once;
        // identity values before it are skipped.
        findingchain: {
            for (Object value : restValues) {
                if (value == Transform.IDENTITY) {
                    continue;
                } else if (value instanceof Transform) {
                    chain = componentsOf((IAdaptable) value);
                    compatibilityAdapter = ((IAdaptable)value)
                            .getAdapter(RenderAdapter.class);
                    break findingchain;
                } else {
                    return ADAPTER_VALUES; // Heterogenous...
                }
            }
        }
        // Example: [IDENTITY, IDENTITY] or an empty array yields the one-element chain
        // [MatrixType.IDENTITY].
        if (chain == null) {
            // Every element was Transform.IDENTITY, or there were none:
            chain = new FilterOperation[]{MatrixType.IDENTITY};
        }
        // With an empty array this check is skipped and the result is an identity chain source
        // marked compatible.
        if (restValues.length > 0) {
            // The first element is either the identity or a Transform here, because the search
            // loop returns ADAPTER_VALUES when it meets anything else first.
            Transform baseValue = (Transform) restValues[0];
            assert baseValue != null;
            for (Object value : restValues) {
                if (value instanceof Transform) {
                    if (!componentsMatch(chain, (Transform) value)) {
                        return ADAPTER_VALUES; // Heterogenous...
                    }
                    // Compatibility is judged against the first element and ANDed over all values;
                    // a null adapter leaves the flag unchanged, so it stays true when no adapter
                    // was found.
                    isCompatible &= (compatibilityAdapter == null ||
                            compatibilityAdapter.isCompatible(baseValue, (Transform) value, chain));
                } else {
                    return ADAPTER_VALUES; // Heterogenous...
                }
            }
        }
        // The additive flag is true only if every element passed the compatibility check.
        return new TransformOrFilterValueSource(chain, Transform.class, isCompatible);
    }

    /**
     * Filter counterpart of resolveTransform with the same choice of endpoints and the same chain
     * rules, but the resulting source is never additive.
     */
    @Nonnull
    public static PropertyValueSource resolveFilter(Object base, Object override, Object delta,
                                                    @Nonnull AnimationObject target,
                                                    @Nonnull ObjectPropertyNonnull<AnimationObject,Filter> property) {
        assert target.isModel();
        // The property must carry Filter values; only checked when assertions are enabled.
        assert property.getPropertyType() == Filter.class;
        Filter fromValue;
        Filter toValue;
        if (base instanceof Filter) {
            fromValue = (Filter)base;
            if (override instanceof Filter) {
                toValue = (Filter)override;
            } else if (delta instanceof Filter) {
                toValue = (Filter)delta;
            } else {
                toValue = property.get(target);
            }
        } else if (override instanceof Filter) {
            fromValue = (Filter)override;
            if (delta instanceof Filter) {
                toValue = (Filter)delta;
            } else {
                toValue = property.get(target);
            }
        } else if (delta instanceof Filter) {
            fromValue = property.get(target);
            toValue = (Filter)delta;
        } else {
            fromValue = property.get((AnimationObject)
                    TransactionObject.getPresentationNonnull(target));
            toValue = property.get(target);
        }

        FilterOperation[] chain;
        // An identity start takes the end's chain; otherwise the start's chain must match the end
        // or the codec fallback is returned.
        if (fromValue == Filter.IDENTITY) {
            chain = componentsOf(toValue);
        } else {
            chain = componentsOf(fromValue);
            if (!componentsMatch(chain, toValue)) {
                return ADAPTER_VALUES;
            }
        }
        // The additive flag is fixed to false for filters, with no compatibility check.
        return new TransformOrFilterValueSource(chain, Filter.class, false);
    }

    /**
     * Filter counterpart of resolveTransforms: the first non-identity Filter supplies the chain,
     * every value must match it, and the result is never additive.
     */
    public static PropertyValueSource resolveFilters(@Nonnull Object[] restValues) {
        FilterOperation[] chain = null;
        findingchain: {
            for (Object value: restValues) {
                if (value == Filter.IDENTITY) {
                    continue;
                } else if (value instanceof Filter) {
                    chain = componentsOf((IAdaptable)value);
                    break findingchain;
                } else {
                    return ADAPTER_VALUES; // Heterogenous...
                }
            }
        }
        if (chain == null) {
            // Every element was Filter.IDENTITY, or there were none:
            chain = new FilterOperation[] { ColorFilterType.IDENTITY };
        }
        // Unlike resolveTransforms this loop runs even for an empty array, which simply yields the
        // identity chain source.
        for (Object value: restValues) {
            if (value instanceof Filter) {
                if (!componentsMatch(chain, (Filter) value)) {
                    return ADAPTER_VALUES; // Heterogenous...
                }
            } else {
                return ADAPTER_VALUES; // Heterogenous...
            }
        }
        return new TransformOrFilterValueSource(chain, Filter.class, false);
    }

    /**
     * Copies the value's operations from its RenderAdapter into a new array, one entry per filter,
     * in adapter order.
     */
    @Nonnull
    private static FilterOperation[] componentsOf(@Nonnull IAdaptable adaptable) {
        RenderAdapter defaultAdapter = RenderAdapter.adapterFor(adaptable);
        FilterOperation[] chain = new FilterOperation[defaultAdapter.getFilterCount(adaptable)];
        for (int componentIndex = 0; componentIndex < chain.length; componentIndex++) {
            chain[componentIndex] = defaultAdapter.getFilter(adaptable, componentIndex);
        }
        return chain;
    }

    /**
     * Stricter than sameComponent: apart from the trivial case, every position must hold the very
     * same operation instance.
     */
    private static boolean componentsMatch(FilterOperation[] chain, @Nonnull IAdaptable adaptable) {
        RenderAdapter defaultAdapter = RenderAdapter.adapterFor(adaptable);
        // A value whose chain is a single identity operation matches any chain, mirroring
        // componentCountOf.
        boolean trivialValue = (defaultAdapter.getFilterCount(adaptable) == 1) &&
                (defaultAdapter.getFilter(adaptable, 0).isIdentity());
        if (trivialValue) {
            return true;
        }
        // Lengths must agree before comparing positions; for example a chain of two operations
        // never matches a value with three.
        if (chain.length == defaultAdapter.getFilterCount(adaptable)) {
            int componentIndex = 0;
            for (FilterOperation rawOp: chain) {
                // Identity compared with ==, so an identity operation inside a longer chain only
                // matches another identity operation at that position.
                if (rawOp != defaultAdapter.getFilter(adaptable, componentIndex++)) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }
}
