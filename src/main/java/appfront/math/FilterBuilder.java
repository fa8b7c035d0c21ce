package appfront.math;

import com.lanrotro.appfront.ColorFilterType;
import com.lanrotro.appfront.FilterChain;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Filter chain builder.
 */
public class FilterBuilder
{
    /**
     * Stays true only while every appended operation uses its no-op value: 0 for grayscale, sepia,
     * hue rotation and invert, and 1 for saturate, brightness and contrast. build passes it into
     * the Filter.
     */
    private boolean identity;
    @Nonnull
    private FilterChain state;


    /**
     * Initializes the builder.
     */
    public FilterBuilder()
    {
        // The chain starts from the identity operation with no parameters, and the builder starts
        // out as identity.
        this(true, ColorFilterType.IDENTITY, null);
    }


    /**
     * Initializes the filter builder.
     * @param identity  {@code true} if state is identity.
     * @param op        Next operation in the chain.
     * @param params    Operation parameters.
     */
    private FilterBuilder(boolean identity, @Nonnull ColorFilterType op, @Nullable float... params)
    {
        this.identity  = identity;
        this.state  = new FilterChain(op, params);
    }


    /**
     * Set grayscale as the next filter operation in the chain.
     * @param proportion    The proportion of grayscale conversion
     *                      (0 is no change).
     * @return This instance for chaining calls.
     */
    @Nonnull
    public FilterBuilder grayscale(float proportion)
    {
        // Each operation stores exactly one parameter, at the slot paramCount points to.
        // paramCount then advances so the next operation's parameter follows it.
        state.add(ColorFilterType.GRAYSCALE);
        state.params[state.paramCount++] = proportion;
        // The comparison is exact: -0.0f still counts as no change, while NaN or any tiny nonzero
        // value clears the flag. Once cleared, no later call in this method sets it back.
        if (proportion != 0.0f) identity = false;
        return this;
    }


    /**
     * Set sepia as the next filter operation in the chain.
     * @param proportion    The portion of sepia color.
     *                      (0 is no change, 1 is fully sepia).
     * @return This instance for chaining calls.
     */
    @Nonnull
    public FilterBuilder sepia(float proportion)
    {
        state.add(ColorFilterType.SEPIA);
        state.params[state.paramCount++] = proportion;
        if (proportion != 0.0f) identity = false;
        return this;
    }


    /**
     * Set saturate as the next filter operation in the chain.
     * @param proportion    The amount of color saturation.
     *                      (0 is minimal color, 1 is normal color, >1 is oversaturated color).
     * @return This instance for chaining calls.
     */
    @Nonnull
    public FilterBuilder saturate(float proportion)
    {
        state.add(ColorFilterType.SATURATE);
        state.params[state.paramCount++] = proportion;
        // Saturation's neutral value is 1, not 0, so passing 0 here clears the flag.
        if (proportion != 1.0f) identity = false;
        return this;
    }


    /**
     * Set rotate hue as the next filter operation in the chain.
     * @param degrees   The amount of rotation in degrees
     *                  (0 is no change, 180 is complementary colors).
     * @return This instance for chaining calls.
     */
    @Nonnull
    public FilterBuilder hueRotate(float degrees)
    {
        state.add(ColorFilterType.HUE_ROTATE);
        state.params[state.paramCount++] = degrees;
        // Only exactly 0 degrees keeps the flag; 360 clears it even though it gives the same hue.
        if (degrees != 0.0f) identity = false;
        return this;
    }


    /**
     * Set invert as the next filter operation in the chain.
     * @param proportion    The amount of color inversion
     *                      (0 is normal color mapping, 1 is full color inversion).
     * @return This instance for chaining calls.
     */
    @Nonnull
    public FilterBuilder invert(float proportion)
    {
        state.add(ColorFilterType.INVERT);
        state.params[state.paramCount++] = proportion;
        if (proportion != 0.0f) identity = false;
        return this;
    }


    /**
     * Set brightness as the next filter operation in the chain.
     * @param slope     The amount of black-white slope in the colors
     *                  (1 is no change, 2 is double brightness).
     * @return This instance for chaining calls.
     */
    @Nonnull
    public FilterBuilder brightness(float slope)
    {
        state.add(ColorFilterType.BRIGHTNESS);
        state.params[state.paramCount++] = slope;
        // As with contrast, only exactly 1 leaves the flag set.
        if (slope != 1.0f) identity = false;
        return this;
    }


    /**
     * Set contrast as the next filter operation in the chain.
     * @param slope     The amount of black-white slope in the colors
     *                  (0 is constant gray, 2 is double contrast).
     * @return This instance for chaining calls.
     */
    @Nonnull
    public FilterBuilder contrast(float slope)
    {
        state.add(ColorFilterType.CONTRAST);
        state.params[state.paramCount++] = slope;
        if (slope != 1.0f) identity = false;
        return this;
    }


    /**
     * Append filter operations from an existing filter builder.
     * @param filter    The filter builder to append operations from.
     * @return This instance for chaining calls.
     */
    @Nonnull
    public FilterBuilder filter(FilterBuilder filter)
    {
        // A builder whose chain is still identity contributes nothing and leaves this flag alone.
        // Otherwise this builder stays identity only if both were.
        if (!filter.state.isIdentity()) {
            identity &= filter.identity;
            state.addAll(filter.state.operations, filter.state.count,
                         filter.state.params, filter.state.paramCount);
        }
        return this;
    }


    /**
     * Append filter operations from an existing filter.
     * @param filter    The filter to append operations from.
     * @return This instance for chaining calls.
     */
    @Nonnull
    public FilterBuilder filter(@Nonnull Filter filter)
    {
        // This is a reference check: only the shared Filter.IDENTITY instance is skipped. Any
        // other Filter is appended, even one built from neutral values.
        if (filter != Filter.IDENTITY) {
            identity &= filter.identity;
            state.addAll(filter.types, filter.types.length, filter.parameters, filter.parameters.length);
        }
        return this;
    }


    @Nonnull
    public FilterBuilder reset()
    {
        state.replaceWith(ColorFilterType.IDENTITY);
        identity = true;
        return this;
    }


    /**
     * Creates an immutable filter from the builder's state.
     * @return An immutable filter.
     */
    @Nonnull
    public Filter build()
    {
        // An identity chain yields the shared Filter.IDENTITY rather than a new object. Otherwise
        // the type array is sized to the chain's operation count.
        return (state.isIdentity()
                ? Filter.IDENTITY
                : new Filter(state.toArray(new ColorFilterType[state.count]),
                             state.getParams(),
                             identity));
    }
}
