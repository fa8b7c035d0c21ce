package appfront.ui;

import appfront.event.Event;
import appfront.graphics.Font;
import appfront.graphics.Image;
import appfront.graphics.ImageValue;
import appfront.layer.ContentsRenderingMode;
import appfront.layer.Layer;
import appfront.layer.TextAlignmentMode;
import appfront.layer.TextTruncationMode;
import appfront.math.Color;
import appfront.math.EdgeInsets;
import appfront.math.Point;
import appfront.math.Rect;
import appfront.math.Size;
import appfront.property.PropertyChange;

import com.lanrotro.appfront.Preconditions;
import com.lanrotro.appfront.layer.LayerContainer;
import com.lanrotro.appfront.layer.TextProperties;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Control that displays inputtable text.
 */
public class TextField extends Control
{
    /**
     * Created by the first createLayer call and then shared by every TextField, which all take
     * their text layer from it.
     */
    @Nullable
    private static LayerContainer sharedLayerAdapter ;

    /**
     * No initializer. The constructor reads textLayer right after super(frame), so createLayer
     * must have assigned both layers by then. A field initializer would run after super() and
     * overwrite them.
     */
    private Layer backgroundLayer ;
    private Layer textLayer ;

    /**
     * Most text state (text, font, size, alignment, secure entry) lives in this adapter of
     * textLayer rather than in fields here.
     */
    @Nonnull
    private TextProperties peer ;

    /**
     * Decides which of the two resolved colors is pushed to the peer: resolvedHighlightedColor
     * while true, resolvedTextColor otherwise.
     */
    private boolean highlighted2 ;
    /**
     * Package-private; this class only reads it, in isEditing.
     */
    boolean editing ;

    /**
     * Explicit values only. Null, or NaN for fontSize, means resolve from the appearances each
     * time applyAppearanceProperties runs.
     */
    @Nullable
    private Font font ;
    private float fontSize = Float.NaN ;
    @Nullable
    private Color textColor ;
    /**
     * The effective colors after resolution, kept so the color not currently shown can be applied
     * when the highlight changes.
     */
    @Nonnull
    private Color resolvedTextColor ;
    @Nullable
    private Color highlightedColor ;
    @Nonnull
    private Color resolvedHighlightedColor ;

    @Nullable TextFieldDelegate delegate ;

    @Nullable
    private EdgeInsets textEdgeInsets ;
    @Nullable
    private EdgeInsets backgroundEdgeInsets ;
    @Nullable
    private ImageValue backgroundImage ;
    @Nullable
    private ImageValue disabledBackgroundImage ;

    /**
     * Result of stopTracking, kept until didInvalidateLayout clears it.
     */
    @Nullable
    private Size cachedSize ;

    public TextField(@Nonnull Rect frame, @Nullable String text)
    {
        super(frame) ;
        // createLayer has already run inside super(frame), so textLayer is set here.
        peer = Preconditions.checkNotNull(textLayer.getAdapter(TextProperties.class)) ;
        peer.setListener(new TextFieldEditingListener(this)) ;
        getLayer().setLayoutManager(new TextFieldLayoutManager(this)) ;

        // Seeds the non-null color fields from the peer. applyAppearanceProperties below then
        // replaces them with resolved values.
        resolvedHighlightedColor = resolvedTextColor = peer.getTextColor() ;
        setText(text) ;
        // Runs last, after peer, listener and text are in place. All explicit fields are still
        // unset, so every property is resolved from the appearances.
        applyAppearanceProperties() ;
    }

    @Override
    protected Layer createLayer()
    {
        // The shared adapter is built once; later text fields reuse it.
        if (sharedLayerAdapter == null)
        {
            Layer sharedLayer = new Layer() ;
            sharedLayerAdapter = sharedLayer.getAdapter(LayerContainer.class) ;
        }

        backgroundLayer = new Layer() ;

        assert sharedLayerAdapter != null ;
        textLayer = sharedLayerAdapter.getLayer(false) ;

        Layer layer = new Layer() ;
        assert backgroundLayer != null ;
        // The background layer is added first, so it comes before the text layer in sublayer
        // order.
        layer.addSublayer(backgroundLayer) ;
        assert textLayer != null ;
        layer.addSublayer(textLayer) ;
        return layer ;
    }

    @Override
    public void sendActionsForControlEvent(ControlEvent controlEvent, Event cause)
    {
        // Actions run before editing starts. POINTER_UP_INSIDE then starts editing, which the
        // delegate may still refuse.
        super.sendActionsForControlEvent(controlEvent, cause) ;
        if (controlEvent == ControlEvent.POINTER_UP_INSIDE)
        {
            beginEditing() ;
        }
    }

    /**
     * Sets the delegate.
     * @param delegate The new delegate, or null.
     */
    public void setDelegate(@Nullable TextFieldDelegate delegate)
    {
        this.delegate = delegate ;
    }

    /**
     * Starts editing the text.
     * <p>
     *     Calls the delegate's
     *     {@link TextFieldDelegate#textFieldShouldBeginEditing(TextField)}
     *     method first, giving the delegate an opportunity to refuse.
     * </p>
     */
    public void beginEditing()
    {
        // Read once, so the null check and the call use the same delegate.
        TextFieldDelegate delegate = this.delegate ;
        if (delegate == null || delegate.textFieldShouldBeginEditing(this))
        {
            // The caret point is reset to NaN coordinates before editing is switched on.
            peer.setEditingTouchPoint(new Point(Float.NaN, Float.NaN)) ;
            peer.setEditing(true) ;
        }
    }

    /**
     * Stops editing the text.
     */
    public void endEditing()
    {
        peer.setEditing(false) ;
    }

    /**
     * Returns true if the text field is in editing mode.
     * @return Whether the text field is in editing mode.
     */
    public boolean isEditing()
    {
        return editing ;
    }

    /**
     * Returns the text displayed in the field.
     * @return The text.
     */
    @Nonnull
    public String getText()
    {
        return peer.getText() ;
    }

    /**
     * Sets the text displayed in the field.
     * @param text The new text.
     * @return The resulting property change.
     */
    @Nonnull
    public PropertyChange setText(@Nullable String text)
    {
        return peer.setText(text) ;
    }

    /**
     * Returns the typeface.
     * <p>
     *     The default is Font#DEFAULT.
     * </p>
     * @return The typeface.
     */
    @Nonnull
    public Font getFont()
    {
        return peer.getFont() ;
    }

    /**
     * Sets the typeface for displaying the text.
     * @param font The new type face, or null to resolve to the default.
     * @return The resulting property change.
     */
    @Nonnull
    public PropertyChange setFont(@Nullable Font font)
    {
        // The explicit value is stored before resolving, so a later applyAppearanceProperties
        // resolves again only while it stays null.
        this.font = font ;
        return peer.setFont(font == null ? TextFieldAppearance.resolveFont(getAppearances()) : font) ;
    }

    /**
     * Returns the typeface size.
     * <p>
     *     The default is 36.
     * </p>
     * @return The font size.
     */
    public float getFontSize()
    {
        return peer.getFontSize() ;
    }

    /**
     * Sets the font size.
     * @param fontSize The font size, or Float#NaN to resolve to the default.
     * @return The resulting property change.
     */
    @Nonnull
    public PropertyChange setFontSize(float fontSize)
    {
        // NaN is the "unset" value. With no TextFieldAppearance setting a size,
        // setFontSize(Float.NaN) gives the peer 36.
        this.fontSize = fontSize ;
        return peer.setFontSize(Float.isNaN(fontSize) ? TextFieldAppearance.resolveFontSize(getAppearances()) : fontSize) ;
    }

    /**
     * Returns the color of text when not highlighted.
     * <p>
     *     The default is Color#OPAQUE_WHITE.
     * </p>
     * @return The text color.
     */
    @Nonnull
    public Color getTextColor()
    {
        return resolvedTextColor ;
    }

    /**
     * Sets the color of text when not highlighted.
     * @param red The red component.
     * @param green The green component.
     * @param blue The blue component.
     * @return The resulting property change.
     */
    @Nonnull
    public PropertyChange setTextColor(float red, float green, float blue)
    {
        return setTextColor(Color.create(red, green, blue)) ;
    }

    /**
     * Sets the color of text when not highlighted.
     * @param red The red component.
     * @param green The green component.
     * @param blue The blue component.
     * @param alpha The opacity component.
     * @return The resulting property change.
     */
    @Nonnull
    public PropertyChange setTextColor(float red, float green, float blue, float alpha)
    {
        return setTextColor(Color.create(red, green, blue, alpha)) ;
    }

    /**
     * Sets the color of text when not highlighted.
     * @param textColor The new color, or null to resolve to the default.
     * @return The resulting property change.
     */
    @Nonnull
    public PropertyChange setTextColor(@Nullable Color textColor)
    {
        this.textColor = textColor ;
        resolvedTextColor = textColor == null ? TextFieldAppearance.resolveTextColor(getAppearances()) : textColor ;

        // While highlighted, the peer shows the highlighted color. Only resolvedTextColor is
        // updated and the result is EMPTY; the new color reaches the peer when
        // setHighlighted(false) is called.
        return highlighted2 ? PropertyChange.EMPTY : peer.setTextColor(resolvedTextColor) ;
    }

    /**
     * Returns whether the receiver is highlighted.
     * @return Whether the receiver is highlighted.
     */
    @Override
    public boolean isHighlighted()
    {
        return highlighted2 ;
    }

    /**
     * Sets whether the receiver is highlighted.
     * @param highlighted Whether the receiver is highlighted.
     * @return The resulting property change.
     */
    @Override
    @Nonnull
    public PropertyChange setHighlighted(boolean highlighted)
    {
        PropertyChange change ;
        // Only a real change touches the peer. Setting the same state again returns EMPTY.
        if (highlighted2 != highlighted)
        {
            highlighted2 = highlighted ;
            change = peer.setTextColor(highlighted ? resolvedHighlightedColor : resolvedTextColor) ;
        }
        else
        {
            change = PropertyChange.EMPTY ;
        }
        return change ;
    }

    /**
     * Returns the color of highlighted text.
     * <p>
     *     The default is the text color.
     * </p>
     * @return The highlighted text color.
     */
    @Nonnull
    public Color getHighlightedColor()
    {
        return resolvedHighlightedColor ;
    }

    /**
     * Sets the color of highlighted text.
     * @param red The red component.
     * @param green The green component.
     * @param blue The blue component.
     * @return The resulting property change.
     */
    @Nonnull
    public PropertyChange setHighlightedColor(float red, float green, float blue)
    {
        return setHighlightedColor(Color.create(red, green, blue)) ;
    }

    /**
     * Sets the color of highlighted text.
     * @param red The red component.
     * @param green The green component.
     * @param blue The blue component.
     * @param alpha The opacity component.
     * @return The resulting property change.
     */
    @Nonnull
    public PropertyChange setHighlightedColor(float red, float green, float blue, float alpha)
    {
        return setHighlightedColor(Color.create(red, green, blue, alpha)) ;
    }

    /**
     * Sets the color of highlighted text.
     * @param highlightedColor The new color, or null to resolve to the default.
     * @return The resulting property change.
     */
    @Nonnull
    public PropertyChange setHighlightedColor(@Nullable Color highlightedColor)
    {
        this.highlightedColor = highlightedColor ;
        this.resolvedHighlightedColor = highlightedColor == null ? TextFieldAppearance.resolveHighlightedColor(getAppearances()) : highlightedColor ;

        // Mirror of setTextColor: the peer is updated only while highlighted.
        return highlighted2 ? peer.setTextColor(resolvedHighlightedColor) : PropertyChange.EMPTY;
    }

    /**
     * Returns the text alignment.
     * @return The alignment mode.
     */
    @Nonnull
    public TextAlignmentMode getTextAlignment()
    {
        return peer.getAlignment() ;
    }

    /**
     * Sets the text alignment.
     * @param alignmentMode The alignment mode.
     * @return The resulting property change.
     */
    public PropertyChange setTextAlignment(@Nonnull TextAlignmentMode alignmentMode)
    {
        return peer.setAlignment(alignmentMode) ;
    }

    /**
     * Returns the truncation behavior when the text doesn't fit.
     * @return The truncation mode.
     */
    @Nonnull
    public TextTruncationMode getTextTruncation()
    {
        return peer.getTruncationMode() ;
    }

    /**
     * Sets the truncation behavior when the text doesn't fit.
     * @param truncationMode The truncation mode.
     * @return The resulting property change.
     */
    @Nonnull
    public PropertyChange setTextTruncation(@Nonnull TextTruncationMode truncationMode)
    {
        return peer.setTruncationMode(truncationMode) ;
    }

    /**
     * Returns the keyboard type.
     * @return The keyboard type.
     */
    @Nonnull
    public KeyboardType getKeyboardType()
    {
        return peer.getKeyboardType() ;
    }

    /**
     * Sets the keyboard type.
     * @param keyboardType The keyboard type.
     */
    public void setKeyboardType(@Nonnull KeyboardType keyboardType)
    {
        peer.setKeyboardType(keyboardType) ;
    }

    /**
     * Returns the type of the return key.
     * @return The type of return key.
     */
    @Nonnull
    public ReturnKeyType getReturnKeyType()
    {
        return peer.getReturnKeyType() ;
    }

    /**
     * Sets the type of the return key.
     * @param returnKeyType The type of return key.
     */
    public void setReturnKeyType(@Nonnull ReturnKeyType returnKeyType)
    {
        peer.setReturnKeyType(returnKeyType) ;
    }

    /**
     * Returns whether the text field is a secure text entry.
     * @return Whether the text field is a secure text entry.
     */
    public boolean isSecureTextEntry()
    {
        return peer.isSecure() ;
    }

    /**
     * Sets whether the text field is a secure text entry.
     * @param secureTextEntry Whether the text field is a secure text entry.
     * @return The resulting property change.
     */
    @Nonnull
    public PropertyChange setSecureTextEntry(boolean secureTextEntry)
    {
        return peer.setSecure(secureTextEntry) ;
    }

    /**
     * Insets or outsets the text rectangle for a given bounds rectangle.
     * @return The insets.
     */
    @Nonnull
    public EdgeInsets getTextEdgeInsets()
    {
        EdgeInsets textEdgeInsets = this.textEdgeInsets ;
        return textEdgeInsets == null ? TextFieldAppearance.resolveTextEdgeInsets(getAppearances()) : textEdgeInsets ;
    }

    public void setTextEdgeInsets(@Nonnull EdgeInsets textEdgeInsets)
    {
        this.textEdgeInsets = textEdgeInsets ;
        // The text layer frame depends on these insets, so layout must run again.
        getLayer().setNeedsLayout() ;
    }

    /**
     * Insets or outsets the background rectangle for a given bounds rectangle.
     * @return The edge insets.
     */
    @Nonnull
    public EdgeInsets getBackgroundEdgeInsets()
    {
        EdgeInsets backgroundEdgeInsets = this.backgroundEdgeInsets ;
        return backgroundEdgeInsets == null ? TextFieldAppearance.resolveBackgroundEdgeInsets(getAppearances()) : backgroundEdgeInsets ;
    }

    public void setBackgroundEdgeInsets(@Nonnull EdgeInsets backgroundEdgeInsets)
    {
        this.backgroundEdgeInsets = backgroundEdgeInsets ;
        getLayer().setNeedsLayout() ;
    }

    /**
     * Returns the image to be displayed in the text field’s background based on
     * the text field’s current state.
     * @return The image based on the text fields control state.
     */
    @Nullable
    public ImageValue currentBackgroundImage()
    {
        // The disabled image is used only when the control is DISABLED and such an image resolves.
        // Otherwise the enabled background image is used, which may itself be null.
        if (getState().contains(ControlState.DISABLED))
        {
            ImageValue disabledBackgroundImage = getDisabledBackgroundImage() ;
            if (disabledBackgroundImage != null)
            {
                return disabledBackgroundImage ;
            }
        }

        return getBackgroundImage() ;
    }

    /**
     * Returns the background image that is displayed when the text field is
     * enabled.
     * @return The background image, or null.
     */
    @Nullable
    public ImageValue getBackgroundImage()
    {
        return backgroundImage == null ? TextFieldAppearance.resolveBackgroundImage(getAppearances()) : backgroundImage ;
    }

    /**
     * Sets the background image that is displayed when the text field is
     * enabled.
     * @param backgroundImage An image to use as a background for the text
     *                        field, or null to resolve to the default.
     */
    public void setBackgroundImage(@Nullable ImageValue backgroundImage)
    {
        this.backgroundImage = backgroundImage ;
        getLayer().setNeedsLayout() ;
    }

    /**
     * Returns the background image to display when the text field is disabled.
     * @return The disabled background image.
     */
    @Nullable
    public ImageValue getDisabledBackgroundImage()
    {
        return disabledBackgroundImage == null ? TextFieldAppearance.resolveDisabledBackgroundImage(getAppearances()) : disabledBackgroundImage ;
    }

    /**
     * Sets the background image to display when the text field is disabled.
     * @param disabledBackgroundImage An image to use as a background for the
     *                                text field when it is disabled, or null
     *                                to resolve to the default.
     */
    public void setDisabledBackgroundImage(@Nullable ImageValue disabledBackgroundImage)
    {
        this.disabledBackgroundImage = disabledBackgroundImage ;
        getLayer().setNeedsLayout() ;
    }

    /**
     * Returns the rectangle used to draw the text field’s text.
     * <p>
     *     The default implementation insets the bounds by #getTextEdgeInsets.
     * </p>
     * @param bounds The bounds of the receiver.
     * @return The drawing rectangle for the text.
     */
    @Nonnull
    protected Rect textRectForBounds(@Nonnull Rect bounds)
    {
        return getTextEdgeInsets().insetRect(bounds) ;
    }

    /**
     * Returns the rectangle where the background image for the text field is
     * drawn.
     * <p>
     *     The default implementation insets the bounds by
     *     #getBackgroundEdgeInsets.
     * </p>
     * @param bounds The bounds of the receiver.
     * @return The rectangle on which to draw the background image.
     */
    @Nonnull
    protected Rect backgroundRectForBounds(@Nonnull Rect bounds)
    {
        return getBackgroundEdgeInsets().insetRect(bounds) ;
    }

    /**
     * Positions the background and text layers within the current bounds.
     */
    @Nonnull
    PropertyChange updateBackgroundColor()
    {
        // Both frames are derived from the same bounds, but each uses its own insets.
        Rect bounds = getBounds() ;
        return backgroundLayer.setFrame(backgroundRectForBounds(bounds))
                .composite(textLayer.setFrame(textRectForBounds(bounds))) ;
    }

    /**
     * Returns a default minimum width for TextField instances.
     * <p>
     *     The default implementation returns the font size.
     * </p>
     * @param heightHint The height, if known. Otherwise, Float#NaN.
     * @return The default minimum width (in points).
     */
    @Override
    protected float defaultMinimumWidth(float heightHint)
    {
        // With the default size of 36 the minimum width is 36 points.
        return peer.getFontSize() ;
    }

    /**
     * Returns a default minimum height for TextField instances.
     * <p>
     *     The default implementation returns the preferred height.
     * </p>
     * @param widthHint The width, if known. Otherwise, Float#NaN.
     * @return The default minimum height (in points).
     */
    @Override
    protected float defaultMinimumHeight(float widthHint)
    {
        return defaultPreferredHeight(widthHint) ;
    }

    /**
     * Returns a default preferred width for TextField instances.
     * <p>
     *     The default implementation returns the larger of five times the
     *     font size and the width of #stopTracking.
     * </p>
     * @param heightHint The height, if known. Otherwise, Float#NaN.
     * @return The default preferred width (in points).
     */
    @Override
    protected float defaultPreferredWidth(float heightHint)
    {
        // Example: at font size 36 this is at least 180 points, or more if the fitted text or
        // background is wider.
        return Math.max(peer.getFontSize() * 5, stopTracking().width()) ;
    }

    /**
     * Returns a default preferred height for TextField instances.
     * <p>
     *     The default implementation returns the height of #stopTracking.
     * </p>
     * @param widthHint The width, if known. Otherwise, Float#NaN.
     * @return The default preferred height (in points).
     */
    @Override
    protected float defaultPreferredHeight(float widthHint)
    {
        Size size = stopTracking() ;
        return size.height() ;
    }

    /**
     * Returns the default location of the baseline relative to the origin of
     * this view.
     * <p>
     *     The default implementation returns the top of #getTextEdgeInsets
     *     plus the ascender of the font at the current font size.
     * </p>
     * @return The distance from the top of the view to its baseline.
     */
    @Override
    protected float defaultBaseline(float suggestedWidth, float suggestedHeight)
    {
        // The baseline sits below the top text inset by the ascender of the font at the peer's
        // current size.
        return getTextEdgeInsets().top() + peer.getFont().metricsOfSize(peer.getFontSize()).getAscender() ;
    }

    /**
     * Returns whether a TextField instance always has a baseline relative to
     * the origin of this view.
     * <p>
     *     The default implementation returns true.
     * </p>
     * @return True if the TextField instance always has a baseline.
     */
    @Override
    protected boolean defaultHasBaseline()
    {
        return true ;
    }

    @Override
    protected void didInvalidateLayout()
    {
        super.didInvalidateLayout() ;
        // Drops the fitted size so stopTracking measures again after the next invalidation.
        cachedSize = null ;
    }

    /**
     * Returns the size of the receiver that best fits the specified size.
     * <p>
     *     Computes the size of the text as specified in {@link #getText},
     *     {@link #getFont} and the font size, outset by
     *     {@link #getTextEdgeInsets}.
     * </p>
     * <p>
     *     If #currentBackgroundImage is an Image instance, the size of the
     *     image outset by #getBackgroundEdgeInsets replaces any components of
     *     the text size that are smaller.
     * </p>
     * @param size The size that this view sizes itself to fit.
     * @return The fitting size.
     */
    @Override
    @Nonnull
    public Size sizeThatFits(@Nonnull Size size)
    {
        // The size argument is ignored; the result depends only on text, font, insets and
        // background image.
        return stopTracking() ;
    }

    @Nonnull
    private Size stopTracking()
    {
        if (cachedSize == null)
        {
            // The text is measured with the font and size currently held by the peer.
            Size textSize = getFont().sizeOfText(getText(), peer.getFontSize(), 1) ;
            // The measured size is adjusted first and then outset by the text insets.
            textSize = getTextEdgeInsets().outsetSize(getPixelGrid().adjust(textSize)) ;

            ImageValue image = currentBackgroundImage() ;
            // Only an Image has a size to compare. Other ImageValue kinds leave the text size as
            // the result.
            if (image instanceof Image)
            {
                Size backgroundSize = getBackgroundEdgeInsets().outsetSize(((Image)image).getSize()) ;
                // Each dimension takes the larger value. Example: text 100 x 40 and background 80
                // x 50 give 100 x 50.
                cachedSize = Size.create(Math.max(textSize.width(), backgroundSize.width()),
                                         Math.max(textSize.height(), backgroundSize.height())) ;
            }
            else
            {
                cachedSize = textSize ;
            }
        }

        assert cachedSize != null ;
        return cachedSize ;
    }

    @Override
    PropertyChange invalidateState()
    {
        // A state change such as DISABLED can change currentBackgroundImage, so appearance
        // properties are applied again before layout is requested.
        PropertyChange change = super.invalidateState().composite(applyAppearanceProperties()) ;
        getLayer().setNeedsLayout() ;
        return change ;
    }

    @Override
    PropertyChange updateBackgroundColorRecursively()
    {
        // Appearance properties are applied again after the recursive update, then layout is
        // requested.
        PropertyChange change = super.updateBackgroundColorRecursively().composite(applyAppearanceProperties()) ;
        getLayer().setNeedsLayout() ;
        return change ;
    }

    @Nonnull
    private PropertyChange applyAppearanceProperties()
    {
        // Re-runs each setter with its stored explicit value. Unset properties pick up the current
        // appearances, and explicit ones are applied unchanged.
        return PropertyChange.EMPTY.composite(setFont(font))
                                   .composite(setFontSize(fontSize))
                                   .composite(setTextColor(textColor))
                                   .composite(setHighlightedColor(highlightedColor))
                                   .composite(applyContents(Preconditions.checkNotNull(backgroundLayer), currentBackgroundImage(), ContentsRenderingMode.ORIGINAL)) ;
    }

    public static Appearance getAppearance()
    {
        return getTextFieldAppearance() ;
    }

    public static Appearance getAppearanceWhenContainedIn(Class... containerClasses)
    {
        return getTextFieldAppearanceWhenContainedIn(containerClasses) ;
    }

    /**
     * Returns the default appearance.
     * @return The default appearance.
     */
    @Nonnull
    public static TextFieldAppearance getTextFieldAppearance()
    {
        // A lone null passed to the varargs parameter becomes a null array, meaning no container
        // classes.
        return getTextFieldAppearanceWhenContainedIn(null) ;
    }

    /**
     * Returns the appearance to be used when a TextField is contained within a
     * particular set of classes.
     * @param containerClasses The classes of the ancestors of the instance to
     *                         resolve.
     */
    @Nonnull
    public static TextFieldAppearance getTextFieldAppearanceWhenContainedIn(@Nullable Class<? extends AppearanceContainer>... containerClasses)
    {
        return getAppearanceOfSubclassWhenContainedIn(TextField.class, containerClasses) ;
    }

    /**
     * Returns the appearance to be used for a TextField subclass.
     * @param targetClass The class whose appearance is to be resolved.
     */
    @Nonnull
    public static TextFieldAppearance getAppearanceOfSubclass(@Nonnull Class<? extends TextField> targetClass)
    {
        return getAppearanceOfSubclassWhenContainedIn(targetClass, null) ;
    }

    /**
     * Returns the appearance to be used for a subclass of TextField when it is
     * contained within a particular set of classes.
     * @param targetClass The class whose appearance is to be resolved.
     * @param containerClasses The classes of the ancestors of the instance to
     *                         resolve.
     */
    @SuppressWarnings("unchecked")
    @Nonnull
    public static TextFieldAppearance getAppearanceOfSubclassWhenContainedIn(@Nonnull Class<? extends TextField> targetClass,
                                                                            @Nullable Class<? extends AppearanceContainer>... containerClasses)
    {
        // The cast assumes the registry holds a TextFieldAppearance for this target class; any
        // other type throws ClassCastException.
        TextFieldAppearance appearance = (TextFieldAppearance)AppearanceRegistry.getInstance().find(targetClass, containerClasses) ;
        if (appearance == null)
        {
            // On a miss a new appearance is created and registered under targetClass, so later
            // lookups can find it.
            appearance = new TextFieldAppearance(targetClass, containerClasses) ;
            AppearanceRegistry.getInstance().register(targetClass, appearance) ;
        }
        return appearance ;
    }
}
