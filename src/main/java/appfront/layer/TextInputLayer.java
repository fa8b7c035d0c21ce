/*
 * Models an editable text layer whose state lives in registered properties: each setter goes
 * through a property whose storage writes a field on this layer and forwards the value to a
 * TextFieldLayer peer when one is attached; some storages instead mark a model for layout when no
 * peer exists. Layers come in model and presentation pairs, the presentation built with the copy
 * constructor. When a peer is created, createPeerFrom opens a host session with a
 * TextInputDelegateForwarder, which copies edited text back into both layers and dispatches
 * listener tasks. getEffectiveMediaTime pushes every stored field to the peer in one pass.
 */
package appfront.layer;

import appfront.animation.BasicAnimationBuilder;
import appfront.graphics.Font;
import appfront.math.Color;
import appfront.math.Point;
import appfront.property.BooleanProperty;
import appfront.property.DefaultValue;
import appfront.property.FloatProperty;
import appfront.property.ObjectProperty;
import appfront.property.ObjectPropertyNonnull;
import appfront.property.Property;
import appfront.property.PropertyChange;
import appfront.ui.KeyboardType;
import appfront.ui.ReturnKeyType;

import com.lanrotro.appfront.layer.LayerNode;
import com.lanrotro.appfront.layer.LayerProperties;
import com.lanrotro.appfront.layer.LayerType;
import com.lanrotro.appfront.layer.TextFieldLayer;
import com.lanrotro.appfront.layer.TextInputListener;
import com.lanrotro.appfront.layer.TextMeasurer;
import com.lanrotro.appfront.layer.TextProperties;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@code TextInputLayer} displays editable text and can perform scrolling.
 *
 */
class TextInputLayer extends Layer implements TextProperties {

    /**
     * The text of the layer.
     */
    @Nonnull
    public static final ObjectPropertyNonnull<TextInputLayer, String> textProperty =
        Property.registerObjectNonnull("string", String.class, TextInputLayer.class,
                new LayerPropertyMetadata(new DefaultValue(""), null, false),
                new TextInputTextStorage(), null);


    /**
     * The font of the layer.
     */
    @Nonnull
    public static final ObjectPropertyNonnull<TextInputLayer, Font> fontProperty =
        Property.registerObjectNonnull("font", Font.class, TextInputLayer.class,
                new LayerPropertyMetadata(new DefaultValue(Font.DEFAULT), null, false),
                new TextInputFontStorage(), null);


    /**
     * The font size of the layer.
     */
    @Nonnull
    public static final FloatProperty<TextInputLayer> fontSizeProperty =
        Property.registerFloat("fontSize", TextInputLayer.class,
                new LayerPropertyMetadata(new DefaultValue(36.0f), TextInputLayer.defaultTransition, false),
                new TextInputFontSizeStorage(), null);


    /**
     * The line-height scale-factor of the layer.
     */
    @Nonnull
    public static final FloatProperty<TextInputLayer> lineHeightFactorProperty =
        Property.registerFloat("lineHeightFactor", TextInputLayer.class,
                new LayerPropertyMetadata(new DefaultValue(1.0f), TextInputLayer.defaultTransition, false),
                new TextInputLineHeightStorage(), null);


    /**
     * The text-color of the layer.
     */
    @Nonnull
    public static final ObjectPropertyNonnull<TextInputLayer, Color> foregroundColorProperty =
        Property.registerObjectNonnull("foregroundColor", Color.class, TextInputLayer.class,
                new TextInputColorAnimator(new DefaultValue(Color.create(1.0f, 1.0f, 1.0f)), new BasicAnimationBuilder<Object>(null).build()),
                new TextInputForegroundColorStorage(), null);


    /**
     * The text-alignment of the layer.
     */
    @Nonnull
    public static final ObjectPropertyNonnull<TextInputLayer, TextAlignmentMode> alignmentModeProperty =
        Property.registerObjectNonnull("alignmentMode", TextAlignmentMode.class, TextInputLayer.class,
                new LayerPropertyMetadata(new DefaultValue(TextAlignmentMode.NATURAL), null, false),
                new ShapeTextAlignmentStorage(), null);


    /**
     * The text-truncation of the layer.
     */
    @Nonnull
    public static final ObjectPropertyNonnull<TextInputLayer, TextTruncationMode> truncationModeProperty =
        Property.registerObjectNonnull("truncationMode", TextTruncationMode.class, TextInputLayer.class,
                new LayerPropertyMetadata(new DefaultValue(TextTruncationMode.END), null, false),
                new ShapeTruncationModeStorage(), null);


    /**
     * The on-screen keyboard type.
     */
    @Nonnull
    public static final ObjectPropertyNonnull<TextInputLayer, KeyboardType> keyboardTypeProperty =
        Property.registerObjectNonnull("keyboardType", KeyboardType.class, TextInputLayer.class,
                new LayerPropertyMetadata(new DefaultValue(KeyboardType.DEFAULT), null, false),
                new ShapeKeyboardTypeStorage(), null);


    /**
     * The keyboard return-key type.
     */
    @Nonnull
    public static final ObjectPropertyNonnull<TextInputLayer, ReturnKeyType> returnKeyTypeProperty =
        Property.registerObjectNonnull("returnKeyType", ReturnKeyType.class, TextInputLayer.class,
                new LayerPropertyMetadata(new DefaultValue(ReturnKeyType.DEFAULT), null, false),
                new TextInputReturnKeyStorage(), null);


    /**
     * Text entry obfuscation state.
     */
    @Nonnull
    public static final BooleanProperty<TextInputLayer> secureTextEntryProperty =
        Property.registerBoolean("secureTextEntry", TextInputLayer.class,
                new LayerPropertyMetadata(new DefaultValue(Boolean.FALSE), TextInputLayer.defaultTransition, false),
                new TextInputSecureEntryStorage());


    /**
     * Text entry editing state.
     */
    @Nonnull
    public static final BooleanProperty<TextInputLayer> editingProperty =
        Property.registerBoolean("editing", TextInputLayer.class,
                new LayerPropertyMetadata(new DefaultValue(Boolean.FALSE), TextInputLayer.defaultTransition, false),
                new TextInputEditingStorage());


    /**
     * The editing touch point.
     */
    @Nonnull
    public static final ObjectProperty<TextInputLayer, Point> editingTouchPointProperty =
        Property.registerObject("editingTouchPoint", Point.class, TextInputLayer.class,
                new LayerPropertyMetadata(DefaultValue.NULL, null, true),
                new TextInputEditingTouchPointStorage(), null);


    /**
     * The on-screen keyboard type.
     */
    KeyboardType                 keyboardType;


    /**
     * The keyboard return-key type.
     */
    ReturnKeyType               returnKeyType;


    /**
     * Text entry obfuscation state.
     */
    boolean                     secureEntry;


    /**
     * Text entry editing state.
     */
    boolean                     editing;


    /**
     * The editing touch point.
     */
    Point                       editingTouchPoint;


    /**
     * The text-listener of the layer.
     */
    TextInputListener           listener2;


    /**
     * The text of the layer.
     */
    String                      text;


    /**
     * The font of the layer.
     */
    Font                        font;


    /**
     * The font size of the layer.
     */
    float                       fontSize;


    /**
     * The line-height scale-factor of the layer.
     */
    float                       lineHeightFactor;


    /**
     * The text-color of the layer.
     */
    Color                       foregroundColor;


    /**
     * The text-alignment of the layer.
     */
    TextAlignmentMode           alignmentMode;


    /**
     * The text-truncation of the layer.
     */
    TextTruncationMode          truncationMode;


    /**
     * The scroll-enabled state.
     */
    boolean                     scrollable;

    /**
     * Builds the presentation through the typed factory, which copies this layer with the copy
     * constructor.
     */
    @Override
    protected Layer createPresentation() {
        return createPresentationTextInput();
    }

    /**
     * getModel and getPresentation return the typed accessors' results, which cast Layer's model
     * or presentation to TextInputLayer.
     */
    @Override
    public Layer getModel() {
        return getModelTextInput();
    }

    @Override
    public Layer getPresentation() {
        return getPresentationTextInput();
    }

    /**
     * Initializes the text-input.
     *
     * @param scrolling the text-input scroll-state
     */
    public TextInputLayer(boolean scrolling) {
        // LayerType.TEXT_INPUT is the value the forwarder's scroll tasks test before touching a
        // parent ScrollLayer.
        super(LayerType.TEXT_INPUT);
        // The flag is stored on the presentation returned by getPresentationTextInput, not on this
        // instance; createPeerFrom and the scroll tasks read scrollable from whichever layer built
        // the peer.
        getPresentationTextInput().scrollable = scrolling;
    }

    /**
     * A copy-constructor.
     * <p>Used internally.</p>
     *
     * @param copy the model being copied
     */
    protected TextInputLayer(@Nonnull TextInputLayer copy) {
       // Only Layer's copy logic runs here; this constructor body assigns none of this class's own
       // fields.
       super(copy, LayerType.TEXT_INPUT);
    }

    @Nonnull
    protected TextInputLayer createPresentationTextInput() {
       return new TextInputLayer(this);
    }

    @Nonnull
    public TextInputLayer getModelTextInput() {
        return (TextInputLayer) super.getModel();
    }

    @Nonnull
    public TextInputLayer getPresentationTextInput() {
        return (TextInputLayer) super.getPresentation();
    }

    @Override
    LayerProperties createPeerFrom(LayerNode host) {
        // The forwarder holds this layer, so its scroll tasks read this instance's scrollable flag
        // and layerType, and the same flag is handed to the host session.
        return host.openSession(scrollable, new TextInputDelegateForwarder(this));
    }

    @Nullable
    @Override
    public <T> T getAdapter(@Nonnull Class<T> adapter) {
        // the layer is its own text properties adapter
        if (adapter == TextProperties.class)
            return adapter.cast(this);
        // Any other adapter type falls back to Layer's lookup.
        return super.getAdapter(adapter);
    }

    @Override
    void getEffectiveMediaTime() {
        // Layer's work runs first; then every field is pushed to the peer. Unlike the storage
        // setters, presentationPeer is not tested for null here, so this must only run once a peer
        // is attached.
        super.getEffectiveMediaTime();
        TextFieldLayer peer = (TextFieldLayer) presentationPeer;
        peer.setText(text);
        // font must be non-null because its TextMeasurer adapter is fetched directly; the font
        // property is non-null and defaults to Font.DEFAULT.
        peer.setTextMeasurer(font.getAdapter(TextMeasurer.class));
        peer.setFontSize(fontSize);
        peer.setLineHeightFactor(lineHeightFactor);
        // The assert is checked only when assertions are enabled; otherwise a null color reaches
        // the peer unchecked.
        assert null != foregroundColor;
        peer.setTintColor(foregroundColor);
        peer.setAlignmentMode(alignmentMode);
        peer.setTruncationMode(truncationMode);
        peer.setKeyboardType(keyboardType);
        peer.setReturnKeyType(returnKeyType);
        peer.setSecureTextEntry(secureEntry);
        peer.setEditing(editing);
        // editingTouchPoint may be null, since its property defaults to DefaultValue.NULL, and is
        // passed on as is.
        peer.setEditingTouchPoint(editingTouchPoint);
    }

    @Override
    public void setListener(@Nullable TextInputListener listener) {
        // The listener is a plain field, not a property, so it is not forwarded to the peer;
        // forwarder tasks read listener2 from the model layer.
        listener2 = listener;
    }

    @Nonnull
    @Override
    public String getText() {
        // The read goes through textProperty, whose storage returns the text field.
        return textProperty.get(this);
    }

    @Nonnull
    @Override
    public PropertyChange setText(@Nullable String newValue) {
        // textProperty is non-null, so null is replaced by the empty string: setText(null) stores
        // "" and the peer, if attached, receives "".
        return textProperty.set(this, (newValue == null) ? "" : newValue);
    }

    @Nonnull
    @Override
    public Font getFont() {
        return fontProperty.get(this);
    }

    @Nonnull
    @Override
    public PropertyChange setFont(@Nonnull Font newValue) {
        // The peer receives the font's TextMeasurer adapter rather than the Font itself; without a
        // peer a model is marked for layout.
        return fontProperty.set(this, newValue);
    }

    @Override
    public float getFontSize() {
        // Defaults to 36.0f; with no peer, a change marks a model layer for layout.
        return fontSizeProperty.get(this);
    }

    @Nonnull
    @Override
    public PropertyChange setFontSize(float newValue) {
        return fontSizeProperty.set(this, newValue);
    }

    @Override
    public float getLineSpacing() {
        // Line spacing here is the line-height scale factor, default 1.0f, not an absolute
        // distance.
        return lineHeightFactorProperty.get(this);
    }

    @Nonnull
    @Override
    public PropertyChange setLineSpacing(float newValue) {
        return lineHeightFactorProperty.set(this, newValue);
    }

    @Nonnull
    @Override
    public Color getTextColor() {
        // This property's metadata is TextInputColorAnimator, which hands color animations to the
        // peer's animateTintColor.
        return foregroundColorProperty.get(this);
    }

    @Nonnull
    @Override
    public PropertyChange setTextColor(@Nonnull Color newValue) {
        return foregroundColorProperty.set(this, newValue);
    }

    @Nonnull
    @Override
    public TextAlignmentMode getAlignment() {
        // Defaults to TextAlignmentMode.NATURAL.
        return alignmentModeProperty.get(this);
    }

    @Nonnull
    @Override
    public PropertyChange setAlignment(@Nonnull TextAlignmentMode newValue) {
        return alignmentModeProperty.set(this, newValue);
    }

    @Nonnull
    @Override
    public TextTruncationMode getTruncationMode() {
        // Defaults to TextTruncationMode.END.
        return truncationModeProperty.get(this);
    }

    @Nonnull
    @Override
    public PropertyChange setTruncationMode(@Nonnull TextTruncationMode newValue) {
        return truncationModeProperty.set(this, newValue);
    }

    @Nonnull
    @Override
    public KeyboardType getKeyboardType() {
        return keyboardTypeProperty.get(this);
    }

    @Override
    public void setKeyboardType(@Nonnull KeyboardType newValue) {
        // Unlike most setters here, the PropertyChange from the property is discarded; the same
        // holds for setReturnKeyType, setEditing and setEditingTouchPoint.
        keyboardTypeProperty.set(this, newValue);
    }

    @Nonnull
    @Override
    public ReturnKeyType getReturnKeyType() {
        return returnKeyTypeProperty.get(this);
    }

    @Override
    public void setReturnKeyType(@Nonnull ReturnKeyType newValue) {
        returnKeyTypeProperty.set(this, newValue);
    }

    @Override
    public boolean isSecure() {
        // Defaults to false; with no peer, a change marks a model layer for layout.
        return secureTextEntryProperty.get(this);
    }

    @Nonnull
    @Override
    public PropertyChange setSecure(boolean entry) {
        return secureTextEntryProperty.set(this, entry);
    }

    @Override
    public void setEditing(boolean edit) {
        // The scroll-origin task calls this with false on the model when the peer finishes
        // editing, before notifying the listener.
        editingProperty.set(this, edit);
    }

    @Override
    public void setEditingTouchPoint(@Nullable Point point) {
        // Accepts null because editingTouchPointProperty is a nullable object property.
        editingTouchPointProperty.set(this, point);
    }
}
