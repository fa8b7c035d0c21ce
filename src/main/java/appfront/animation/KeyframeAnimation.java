package appfront.animation;

import appfront.math.Filter;
import appfront.math.Transform;
import appfront.property.Property;
import appfront.runtime.IAdaptable;

import com.lanrotro.appfront.AnimationMath;
import com.lanrotro.appfront.PropertyValueSource;
import com.lanrotro.appfront.ValueCodec;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An animation that runs a property through a list of key values. The key values are encoded once
 * into a keyframe table: for each keyframe its components, its key time, the control points of the
 * timing function of the segment that follows it and, in CUBIC mode, three spline weights.
 */
public class KeyframeAnimation extends PropertyAnimation {

    /**
     * Null when the key values have no float encoding; the animation then selects them by index.
     */
    @Nullable
    final PropertyValueSource valueSource;
    final int keyframeCount;
    @Nonnull
    final float[] keyframeData;
    final int stride;
    final int componentCount;
    @Nonnull
    final Object[] objectValues;
    @Nonnull
    final CalculationMode options;

    KeyframeAnimation(@Nonnull final KeyframeAnimationBuilder<?> builder) {
        super(builder);
        final Object[] values = builder.keyValues.clone();
        final int count = values.length;
        final PropertyValueSource source = valueSourceOf(values);
        final boolean cubic = builder.calculationMode == CalculationMode.CUBIC;
        final int components = (source == null || count == 0) ? 0 : source.componentCountOf(values[0]);
        final int entryCount = AnimationMath.keyframeStride(components, cubic);
        final float[] data = new float[entryCount * count];
        final float[] times = builder.keyTimes;
        final TimingFunction[] functions = builder.timingFunctions;
        if (times != null && times.length != count) {
            throw new IllegalArgumentException();
        }
        for (int i = 0; i < count; i++) {
            final int offset = i * entryCount;
            if (source != null && !source.writeValue(data, offset, values[i])) {
                throw new IllegalArgumentException();
            }
            data[offset + components] =
                    times != null ? times[i] : (count == 1 ? 0.0f : (float) i / (count - 1));
            final TimingFunction function = (functions != null && i < functions.length && functions[i] != null) ?
                    functions[i] : TimingFunction.LINEAR;
            ActiveAnimation.writeControlPoints(function, data, offset + components + 1, false);
            // Spline weights (tension, continuity, bias) stay 0.
        }
        valueSource = source;
        keyframeCount = count;
        keyframeData = data;
        stride = entryCount;
        componentCount = components;
        objectValues = values;
        options = builder.calculationMode;
    }

    /**
     * Picks the value source that encodes the key values: floats for numbers, a transform or
     * filter chain, the values' codec, or none.
     */
    @Nullable
    private static PropertyValueSource valueSourceOf(@Nonnull final Object[] values) {
        final Object first = values.length == 0 ? null : values[0];
        if (first instanceof Number) {
            return PropertyValueSource.FLOAT_VALUES;
        } else if (first instanceof Transform) {
            return PropertyValueSource.resolveTransforms(values);
        } else if (first instanceof Filter) {
            return PropertyValueSource.resolveFilters(values);
        } else if (first instanceof IAdaptable &&
                ((IAdaptable) first).getAdapter(ValueCodec.class) != null) {
            return PropertyValueSource.ADAPTER_VALUES;
        }
        return null;
    }

    /**
     * Returns true if the key values can be applied to the given property.
     */
    boolean supportsProperty(@Nonnull final Property property) {
        if (valueSource == null) {
            return property.getPropertyType() != float.class;
        }
        return valueSource.componentCount(property) == componentCount;
    }
}
