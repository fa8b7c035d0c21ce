package appfront.ui;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Immutable set of the traits of an interface environment: the size classes of both axes and the
 * display scale. Two collections with the same traits are equal.
 */
public final class TraitCollection {

    @Nonnull private final UserInterfaceSizeClass horizontalSizeClass;
    @Nonnull private final UserInterfaceSizeClass verticalSizeClass;
    private final float displayScale;

    public TraitCollection(@Nonnull UserInterfaceSizeClass horizontalSizeClass,
            @Nonnull UserInterfaceSizeClass verticalSizeClass, float displayScale) {
        this.horizontalSizeClass = horizontalSizeClass;
        this.verticalSizeClass = verticalSizeClass;
        this.displayScale = displayScale;
    }

    @Nonnull
    public UserInterfaceSizeClass getHorizontalSizeClass() {
        return horizontalSizeClass;
    }

    @Nonnull
    public UserInterfaceSizeClass getVerticalSizeClass() {
        return verticalSizeClass;
    }

    /**
     * Device pixels per point; one device pixel is 1 / scale points.
     */
    public float getDisplayScale() {
        return displayScale;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof TraitCollection)) return false;
        TraitCollection other = (TraitCollection) obj;
        return horizontalSizeClass == other.horizontalSizeClass && verticalSizeClass == other.verticalSizeClass
            && Float.compare(displayScale, other.displayScale) == 0;
    }

    @Override
    public int hashCode() {
        return (horizontalSizeClass.hashCode() * 31 + verticalSizeClass.hashCode()) * 31
            + Float.floatToIntBits(displayScale);
    }

    @Override
    public String toString() {
        return "TraitCollection [horizontalSizeClass=" + horizontalSizeClass + ", verticalSizeClass="
            + verticalSizeClass + ", displayScale=" + displayScale + "]";
    }
}
