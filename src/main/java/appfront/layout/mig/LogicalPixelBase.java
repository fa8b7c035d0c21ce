package appfront.layout.mig;

/** Which base to use when calculating logical pixel sizes (such as sp).
 */
public enum LogicalPixelBase
{

    /** Font size. */
    FONT_SIZE,

    /** Device scaling factor, 1.25f is a factor of 125%. */
    SCALE_FACTOR,

    /** No scaling. */
    REAL_PIXEL

}
