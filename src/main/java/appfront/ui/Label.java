package appfront.ui;

import appfront.graphics.Font;
import appfront.layer.Layer;
import appfront.layer.TextAlignmentMode;
import appfront.layer.TextLayer;
import appfront.layer.TextTruncationMode;
import appfront.math.Color;
import appfront.math.EdgeInsets;
import appfront.math.Rect;
import appfront.math.Size;
import appfront.property.PropertyChange;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Static text rendered in a {@linkplain Font font}.
 *
 */
public class Label extends View implements Highlightable {

    @Nonnull
    private TextLayer textLayer;
    private boolean highlighted;

    /**
     * NaN or null in the explicit fields means "use the appearance value"; any other value
     * overrides the appearance.
     */
    private float explicitFontSize = Float.NaN;
    private float explicitLineHeightFactor = Float.NaN;
    @Nullable private Font explicitFont;
    @Nonnull private Color textColor;
    @Nullable private Color explicitTextColor;
    @Nonnull private Color highlightedColor;
    @Nullable private Color explicitHighlightedColor;

    @Nullable private Size cachedWrappedSize;
    private float cachedWrapWidth;

    @Nullable private Size cachedSize;

    public static Appearance getAppearance() {
        return getLabelAppearance();
    }

    public static Appearance getAppearanceWhenContainedIn(final Class... containerClasses) {
        return getLabelAppearanceWhenContainedIn(containerClasses);
    }

    public Label(@Nonnull final Rect frame, @Nullable final String text) {
        super(frame);
        // The cast relies on createLayer returning a TextLayer; a subclass overriding createLayer
        // must keep returning one.
        textLayer = (TextLayer) super.getLayer();
        // Gives the non-null color fields a value before anything reads them.
        // reapplyExplicitValues below then replaces both with values resolved from the
        // appearances.
        textColor = highlightedColor = textLayer.getForegroundColor();
        setText(text);
        // All explicit fields are still null or NaN here, so this applies the appearance values
        // for font, size, line height and both colors.
        reapplyExplicitValues();
    }

    @Nonnull
    @Override
    protected Layer createLayer() {
        return new TextLayer();
    }

    @Nonnull
    public String getText() {
        return textLayer.getString();
    }

    @Nonnull
    public PropertyChange setText(@Nullable final String text) {
        return textLayer.setString(text);
    }

    @Nonnull
    public Font getFont() {
        return textLayer.getFont();
    }

    /**
     * Sets the font or {@code null} to use the appropriate value from the
     * Appearance.
     *
     * @param font The font or <tt>null</tt>
     * @return what changed
     */
    @Nonnull
    public PropertyChange setFont(@Nullable final Font font) {
        explicitFont = font;
        return textLayer.setFont(font == null ? LabelAppearance.resolveFont(getAppearances())
                : font);
    }

    public float getFontSize() {
        return textLayer.getFontSize();
    }

    /**
     * Sets the font size or {@link Float#NaN} to use the appropriate value from
     * the Appearance.
     *
     * @param fontSize The font size or {@link Float#NaN}
     * @return what changed
     */
    @Nonnull
    public PropertyChange setFontSize(final float fontSize) {
        explicitFontSize = fontSize;
        return textLayer.setFontSize(Float.isNaN(fontSize) ? LabelAppearance.resolveFontSize(getAppearances())
                : fontSize);
    }

    public float getLineHeightFactor() {
        return textLayer.getLineHeightFactor();
    }

    /**
     * Sets the line height as a factor of the font's natural line height or
     * {@link Float#NaN} to use the appearance's line height.
     *
     * @param lineHeightFactor  The line height or {@link Float#NaN}
     * @return what changed
     */
    @Nonnull
    public PropertyChange setLineHeightFactor(final float lineHeightFactor) {
        explicitLineHeightFactor = lineHeightFactor;
        return textLayer.setLineHeightFactor(Float.isNaN(lineHeightFactor) ? LabelAppearance.resolveLineHeightFactor(getAppearances())
                : lineHeightFactor);
    }

    @Nonnull
    public Color getTextColor() {
        return textColor;
    }

    /**
     * Sets the text color.
     *
     * @param red The red component
     * @param green The green component
     * @param blue The blue component
     * @return what changed
     */
    @Nonnull
    public PropertyChange setTextColor(final float red,
                                       final float green,
                                       final float blue) {
        return setTextColor(Color.create(red, green, blue));
    }

    /**
     * Sets the text color.
     *
     * @param red The red component
     * @param green The green component
     * @param blue The blue component
     * @param alpha The alpha component
     * @return what changed
     */
    @Nonnull
    public PropertyChange setTextColor(final float red,
                                       final float green,
                                       final float blue,
                                       final float alpha) {
        return setTextColor(Color.create(red, green, blue, alpha));
    }

    /**
     * Sets the text color or {@code null} to use the appropriate value from the
     * Appearance.
     *
     * @param textColor  The text color or <tt>null</tt>
     * @return what changed
     */
    @Nonnull
    public PropertyChange setTextColor(@Nullable final Color textColor) {
        explicitTextColor = textColor;
        this.textColor = textColor == null ? LabelAppearance.resolveTextColor(getAppearances())
                : textColor;
        // While highlighted, the layer shows the highlighted color, so the new text color is only
        // stored here. setHighlighted pushes it to the layer when highlighting ends.
        return highlighted ? PropertyChange.EMPTY
                : textLayer.setForegroundColor(this.textColor);
    }

    @Override
    public boolean isHighlighted() {
        return highlighted;
    }

    @Nonnull
    @Override
    public PropertyChange setHighlighted(final boolean highlighted) {
        final PropertyChange change;
        // Setting the same state again changes nothing and returns an empty change.
        if (this.highlighted != highlighted) {
            this.highlighted = highlighted;
            change = textLayer.setForegroundColor(highlighted ? this.highlightedColor
                    : this.textColor);
        } else {
            change = PropertyChange.EMPTY;
        }
        return change;
    }

    @Nonnull
    public Color getHighlightedColor() {
        return highlightedColor;
    }

    /**
     * Sets the highlighted color.
     *
     * @param red The red component
     * @param green The green component
     * @param blue The blue component
     * @return what changed
     */
    @Nonnull
    public PropertyChange setHighlightedColor(final float red,
                                        final float green,
                                        final float blue) {
        return setHighlightedColor(Color.create(red, green, blue));
    }

    /**
     * Sets the highlighted color.
     *
     * @param red The red component
     * @param green The green component
     * @param blue The blue component
     * @param alpha The alpha component
     * @return what changed
     */
    @Nonnull
    public PropertyChange setHighlightedColor(final float red,
                                        final float green,
                                        final float blue,
                                        final float alpha) {
        return setHighlightedColor(Color.create(red, green, blue, alpha));
    }

    /**
     * Sets the highlighted color or {@code null} to use the appropriate value
     * from the Appearance.
     *
     * @param highlightedColor  The highlighted color or <tt>null</tt>
     * @return what changed
     */
    @Nonnull
    public PropertyChange setHighlightedColor(@Nullable final Color highlightedColor) {
        explicitHighlightedColor = highlightedColor;
        this.highlightedColor = highlightedColor == null ? LabelAppearance.resolveHighlightedColor(getAppearances())
                : highlightedColor;
        // The mirror of setTextColor: the layer only shows this color while highlighted, so
        // otherwise the value is just kept for the next setHighlighted(true).
        return highlighted ? textLayer.setForegroundColor(this.highlightedColor)
                : PropertyChange.EMPTY;
    }

    @Nonnull
    public TextAlignmentMode getTextAlignment() {
        return textLayer.getAlignmentMode();
    }

    @Nonnull
    public PropertyChange setTextAlignment(@Nonnull final TextAlignmentMode alignmentMode) {
        return textLayer.setAlignmentMode(alignmentMode);
    }

    @Nonnull
    public TextTruncationMode getTextTruncation() {
        return textLayer.getTruncationMode();
    }

    @Nonnull
    public PropertyChange setTextTruncation(@Nonnull final TextTruncationMode truncationMode) {
        return textLayer.setTruncationMode(truncationMode);
    }

    public boolean isWrapped() {
        return textLayer.isWrapped();
    }

    @Nonnull
    public PropertyChange setWrapped(final boolean wrapped) {
        return textLayer.setWrapped(wrapped);
    }

    @Override
    protected float defaultMinimumHeight(final float widthHint) {
        // The minimum equals the preferred height, so the label is never laid out shorter than its
        // measured text.
        return defaultPreferredHeight(widthHint);
    }

    @Override
    protected float defaultPreferredWidth(final float heightHint) {
        return measureUnwrappedSize().width();
    }

    @Override
    protected float defaultPreferredHeight(final float widthHint) {
        // A negative width hint means no width is known, so the unwrapped size is used even for
        // wrapped text. A NaN hint also fails the check.
        return isWrapped() && 0 <= widthHint ? measureWrappedSize(widthHint).height()
                : measureUnwrappedSize().height();
    }

    @Override
    protected float defaultBaseline(final float suggestedWidth,
                                    final float suggestedHeight) {
        // The ascender at the current font size, ignoring the suggested width and height.
        return textLayer.getFont().metricsOfSize(textLayer.getFontSize()).getAscender();
    }

    @Override
    protected boolean defaultHasBaseline() {
        return true;
    }

    @Override
    protected void didInvalidateLayout() {
        super.didInvalidateLayout();
        // These caches are cleared only here, so measurements stay in use until the layout is
        // invalidated.
        cachedWrappedSize = null;
        cachedSize = null;
    }

    @Nonnull
    private Size measureWrappedSize(final float wrapWidth) {
        // A one-entry cache keyed on the wrap width. Asking for 200, then 300, then 200 again
        // measures three times, because each new width replaces the previous entry. A NaN width
        // never equals the stored width, so it is measured again on every call.
        if (null == cachedWrappedSize || cachedWrapWidth != wrapWidth) {
            final Size textSize = textLayer.getFont().sizeOfTextWithWidth(textLayer.getString(),
                    textLayer.getFontSize(),
                    textLayer.getLineHeightFactor(),
                    wrapWidth);
            // Padding is added on top of the measured text, so the cached size is the whole label
            // size.
            cachedWrappedSize = getPadding().outsetSize(textSize);
            cachedWrapWidth = wrapWidth;
        }
        assert null != cachedWrappedSize;
        return cachedWrappedSize;
    }

    @Nonnull
    private Size measureUnwrappedSize() {
        if (null == cachedSize) {
            final Size textSize = textLayer.getFont().sizeOfText(textLayer.getString(),
                    textLayer.getFontSize(),
                    textLayer.getLineHeightFactor());
            cachedSize = getPadding().outsetSize(textSize);
        }
        assert null != cachedSize;
        return cachedSize;
    }

    /**
     * Space added around the measured text. A label adds none.
     */
    @Nonnull
    EdgeInsets getPadding() {
        return EdgeInsets.ZERO;
    }

    @Nonnull
    @Override
    public Size sizeThatFits(@Nonnull final Size size) {
        // Unwrapped text ignores the offered size and reports its natural single-layout size.
        return isWrapped() ? measureWrappedSize(size.width()) : measureUnwrappedSize();
    }

    @Override
    PropertyChange updateBackgroundColorRecursively() {
        // After the superclass pass, properties left to the appearance are resolved again, and
        // their changes are merged into the returned change.
        return super.updateBackgroundColorRecursively().composite(reapplyExplicitValues());
    }

    @Nonnull
    private PropertyChange reapplyExplicitValues() {
        // Each call passes the stored explicit value, so null or NaN properties are re-resolved
        // from the current appearances and explicit ones are reapplied unchanged. When no
        // appearance gives a highlighted color, it falls back to the appearance text color, not to
        // an explicit text color set on this label.
        return PropertyChange.EMPTY.composite(setFont(explicitFont))
                                   .composite(setFontSize(explicitFontSize))
                                   .composite(setLineHeightFactor(explicitLineHeightFactor))
                                   .composite(setTextColor(explicitTextColor))
                                   .composite(setHighlightedColor(explicitHighlightedColor));
    }

    @Nonnull
    public static LabelAppearance getLabelAppearance() {
        // A typed null array is passed as the varargs array itself, so the callee receives null,
        // meaning no container classes, not an array holding one null.
        @SuppressWarnings("unchecked") final Class<? extends AppearanceContainer>[] emptyContainerClasses = null;
        return getLabelAppearanceWhenContainedIn(emptyContainerClasses);
    }

    @Nonnull
    public static LabelAppearance getLabelAppearanceWhenContainedIn(@Nullable final Class<? extends AppearanceContainer>... containerClasses) {
        return getAppearanceOfSubclassWhenContainedIn(Label.class,
                containerClasses);
    }

    @Nonnull
    public static LabelAppearance getAppearanceOfSubclass(@Nonnull final Class<? extends Label> targetClass) {
        @SuppressWarnings("unchecked") final Class<? extends AppearanceContainer>[] emptyContainerClasses = null;
        return getAppearanceOfSubclassWhenContainedIn(targetClass, emptyContainerClasses);
    }

    @Nonnull
    public static LabelAppearance getAppearanceOfSubclassWhenContainedIn(@Nonnull final Class<? extends Label> targetClass,
                                                                         @Nullable final Class<? extends AppearanceContainer>... containerClasses) {
        LabelAppearance appearance = (LabelAppearance) AppearanceRegistry.getInstance().find(targetClass,
                containerClasses);
        // The first request for this class and containers creates the appearance and registers it
        // under the target class.
        if (null == appearance) {
            appearance = new LabelAppearance(targetClass,
                    containerClasses);
            AppearanceRegistry.getInstance().register(targetClass,
                    appearance);
        }
        return appearance;
    }

}
