/*
 * A layer type that draws text. It registers eight text properties and keeps a plain field for
 * each one. When its state is pushed to the peer it sends all eight values to a TextLabelLayer
 * taken from the node's layer tree. The public getters and setters go through the registered
 * properties instead of the fields, and each setter returns the PropertyChange that the property
 * produces.
 */
package appfront.layer;

import appfront.animation.BasicAnimationBuilder;
import appfront.graphics.Font;
import appfront.math.Color;
import appfront.property.BooleanProperty;
import appfront.property.DefaultValue;
import appfront.property.FloatProperty;
import appfront.property.ObjectPropertyNonnull;
import appfront.property.Property;
import appfront.property.PropertyChange;

import com.lanrotro.appfront.layer.LayerNode;
import com.lanrotro.appfront.layer.LayerProperties;
import com.lanrotro.appfront.layer.LayerType;
import com.lanrotro.appfront.layer.TextLabelLayer;
import com.lanrotro.appfront.layer.TextMeasurer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Specialized Layer for drawing text.
 */
public class TextLayer extends Layer {
    /**
     * Each registration below passes the name, the value type, the owning class, the metadata
     * (default value, transition, and a false flag), the storage, and a validator. The validator
     * is null for every text property.
     */
    @Nonnull
    public static final ObjectPropertyNonnull<TextLayer, String> stringProperty =
            Property.registerObjectNonnull("string", String.class, TextLayer.class,
                    new LayerPropertyMetadata(new DefaultValue(""), null,
                            false), new TextStringStorage(), null);

    @Nonnull
    public static final ObjectPropertyNonnull<TextLayer, Font> fontProperty =
            Property.registerObjectNonnull("font", Font.class, TextLayer.class,
                    new LayerPropertyMetadata(new DefaultValue(Font.DEFAULT), null,
                            false), new TextFontStorage(), null);

    /**
     * The defaults are 36 for fontSize and 1 for lineHeightFactor. These two properties and
     * wrapped use the layer default transition, while string, font, alignmentMode and
     * truncationMode pass no transition.
     */
    @Nonnull
    public static final FloatProperty<TextLayer> fontSizeProperty =
            Property.registerFloat("fontSize", TextLayer.class,
                    new LayerPropertyMetadata(new DefaultValue(36f), defaultTransition,
                            false), new TextLineHeightStorage(), null);

    @Nonnull
    public static final FloatProperty<TextLayer> lineHeightFactorProperty =
            Property.registerFloat("lineHeightFactor", TextLayer.class,
                    new LayerPropertyMetadata(new DefaultValue(1f), defaultTransition,
                            false), new TextPaddingStorage(), null);

    /**
     * Unlike the other text properties, this uses TextForegroundColorAnimator with an opaque white default
     * and an action from a BasicAnimationBuilder with a null argument.
     */
    @Nonnull
    public static final ObjectPropertyNonnull<TextLayer, Color> foregroundColorProperty =
            Property.registerObjectNonnull("foregroundColor", Color.class, TextLayer.class,
                    new TextForegroundColorAnimator(new DefaultValue(Color.OPAQUE_WHITE),
                            new BasicAnimationBuilder<>(null).build()), new TextColorStorage(), null);

    @Nonnull
    public static final BooleanProperty<TextLayer> wrappedProperty =
            Property.registerBoolean("wrapped", TextLayer.class, new LayerPropertyMetadata(
                    new DefaultValue(false), defaultTransition,
                    false), new TextWrappingStorage());

    /**
     * The default alignment is NATURAL.
     */
    @Nonnull
    public static final ObjectPropertyNonnull<TextLayer, TextAlignmentMode> alignmentModeProperty =
            Property.registerObjectNonnull("alignmentMode", TextAlignmentMode.class, TextLayer.class,
                    new LayerPropertyMetadata(new DefaultValue(
                                    TextAlignmentMode.NATURAL), null
                            , false), new TextAlignmentStorage(), null);

    /**
     * The default truncation mode is NONE, so text is not truncated unless it is set.
     */
    @Nonnull
    public static final ObjectPropertyNonnull<TextLayer, TextTruncationMode> truncationModeProperty =
            Property.registerObjectNonnull("truncationMode", TextTruncationMode.class, TextLayer.class,
                    new LayerPropertyMetadata(new DefaultValue(
                                    TextTruncationMode.NONE), null,
                            false), new TextTruncationStorage(), null);
    /**
     * Backing fields that getEffectiveMediaTime reads when it copies the text state into the peer.
     */
    String string;

    Font font;

    float fontSize;

    float lineHeightFactor;

    Color foregroundColor;

    boolean wrapped;

    TextAlignmentMode alignmentMode;

    TextTruncationMode truncationMode;


    /**
     * Returns an initialized layer object.
     */
    public TextLayer() {
        super(LayerType.TEXT);
    }

    /**
     * Builds the presentation copy of the given model; createPresentation calls it.
     */
    protected TextLayer(@Nonnull TextLayer model) {
        super(model, LayerType.TEXT);
    }

    @Override
    @Nonnull
    protected TextLayer createPresentation() {
        return new TextLayer(this);
    }

    @Nonnull
    @Override
    public TextLayer getModel() {
        return (TextLayer) super.getModel();
    }

    @Nonnull
    @Override
    public TextLayer getPresentation() {
        return (TextLayer) super.getPresentation();
    }

    @Override
    LayerProperties createPeerFrom(LayerNode node) {
        // Text layers take their peer from the node's layer tree, while PlayerLayer uses the
        // node's style.
        return node.getLayerTree();
    }

    @Override
    void getEffectiveMediaTime() {
        super.getEffectiveMediaTime();

        // Runs after the base class has set up the peer. The cast requires the presentation peer
        // to be a TextLabelLayer.
        TextLabelLayer peer = (TextLabelLayer) presentationPeer;
        peer.setString(string);
        // The font is sent as its TextMeasurer adapter, not as the Font itself. A null font field
        // would throw here.
        peer.setFont(font.getAdapter(TextMeasurer.class));
        peer.setFontSize(fontSize);
        peer.setLineHeightFactor(lineHeightFactor);
        assert foregroundColor != null;
        // The color is checked before it is sent, because the peer's tint color is set directly
        // from it.
        peer.setTintColor(foregroundColor);
        peer.setWrapped(wrapped);
        peer.setAlignmentMode(alignmentMode);
        peer.setTruncationMode(truncationMode);
    }

    /**
     * Text to display
     */
    @Nonnull
    public String getString() {
        return stringProperty.get(this);
    }


    /**
     * Sets the value of {@code getString()}.
     */
    @Nonnull
    public PropertyChange setString(@Nullable final String newValue) {
        // A null string is stored as the empty string, which keeps the property non-null and equal
        // to its default.
        return stringProperty.set(this, newValue == null ? "" : newValue);
    }

    /**
     * The font with which the text is rendered.
     */
    @Nonnull
    public Font getFont() {
        return fontProperty.get(this);
    }

    /**
     * Sets the value of {@code getFont()}.
     */
    @Nonnull
    public PropertyChange setFont(@Nonnull final Font newValue) {
        return fontProperty.set(this, newValue);
    }

    /**
     * The size of the font.
     */
    public float getFontSize() {
        return fontSizeProperty.get(this);
    }

    /**
     * Sets the value of {@code getFontSize()}.
     */
    @Nonnull
    public PropertyChange setFontSize(final float newValue) {
        return fontSizeProperty.set(this, newValue);
    }

    /**
     * Factor applied to the line height.
     */
    public float getLineHeightFactor() {
        return lineHeightFactorProperty.get(this);
    }

    /**
     * Sets the value of {@code getLineHeightFactor()}.
     */
    @Nonnull
    public PropertyChange setLineHeightFactor(final float newValue) {
        return lineHeightFactorProperty.set(this, newValue);
    }

    /**
     * Text foreground color
     */
    @Nonnull
    public Color getForegroundColor() {
        return foregroundColorProperty.get(this);
    }

    /**
     * Convenience method for setting the {@code getForegroundColor()} property.
     */
    @Nonnull
    public PropertyChange setForegroundColor(final float red, final float green,
                                             final float blue) {
        // Builds the color from three components through Color.create; alpha is left to that
        // method.
        return foregroundColorProperty.set(this, Color.create(red, green, blue));
    }

    /**
     * Convenience method for setting the {@code getForegroundColor()} property.
     */
    @Nonnull
    public PropertyChange setForegroundColor(final float red, final float green,
                                             final float blue, final float alpha) {
        // Same as the three-component setter, but with an explicit alpha.
        return foregroundColorProperty.set(this, Color.create(red, green, blue, alpha));
    }

    /**
     * Sets the value of {@code getForegroundColor()}.
     */
    @Nonnull
    public PropertyChange setForegroundColor(@Nonnull final Color newValue) {
        return foregroundColorProperty.set(this, newValue);
    }


    /**
     * Whether the text is wrapped.
     */
    public boolean isWrapped() {
        return wrappedProperty.get(this);
    }

    /**
     * Sets the value of {@code isWrapped()}.
     */
    @Nonnull
    public PropertyChange setWrapped(final boolean wrapped) {
        return wrappedProperty.set(this, wrapped);
    }

    /**
     * Text alignment
     */
    @Nonnull
    public TextAlignmentMode getAlignmentMode() {
        return alignmentModeProperty.get(this);
    }

    /**
     * Sets the value of {@code getAlignmentMode()}.
     */
    @Nonnull
    public PropertyChange setAlignmentMode(@Nonnull final TextAlignmentMode newValue) {
        return alignmentModeProperty.set(this, newValue);
    }

    /**
     * Truncation mode
     */
    @Nonnull
    public TextTruncationMode getTruncationMode() {
        return truncationModeProperty.get(this);
    }

    /**
     * Sets the value of {@code getTruncationMode()}.
     */
    @Nonnull
    public PropertyChange setTruncationMode(@Nonnull final TextTruncationMode newValue) {
        return truncationModeProperty.set(this, newValue);
    }
}
