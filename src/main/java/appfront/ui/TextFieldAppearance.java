package appfront.ui;

import appfront.graphics.Font;
import appfront.graphics.ImageValue;
import appfront.math.Color;
import appfront.math.EdgeInsets;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * UI customization of TextField objects.
 */
public class TextFieldAppearance extends Appearance
{
    /**
     * Null, or NaN for fontSize, means unset, which lets later appearances in the resolution array
     * supply the value.
     */
    @Nullable
    private Font font ;
    private float fontSize = Float.NaN ;
    @Nullable
    private Color textColor ;
    @Nullable
    private Color highlightedColor ;

    @Nullable
    private EdgeInsets textEdgeInsets ;
    @Nullable
    private EdgeInsets backgroundEdgeInsets ;

    @Nullable
    private ImageValue backgroundImage ;
    @Nullable
    private ImageValue disabledBackgroundImage ;

    TextFieldAppearance(@Nonnull Class<? extends TextField> targetClass,
                        @Nullable Class<? extends AppearanceContainer>[] containerClasses)
    {
        super(targetClass, containerClasses) ;
    }

    /**
     * Resolve the font appearance override.
     * @param appearances Appearances in the container hierarchy.
     * @return The font, if specified in any appearance, else Font#DEFAULT.
     */
    @Nonnull
    static Font resolveFont(@Nonnull Appearance[] appearances)
    {
        // The first TextFieldAppearance with a non-null font wins. A null entry ends the scan, and
        // other appearance types are skipped.
        for (Appearance appearance : appearances)
        {
            if (appearance == null)
            {
                break ;
            }
            else if(appearance instanceof TextFieldAppearance)
            {
                Font font = ((TextFieldAppearance)appearance).font ;
                if (font != null)
                {
                    return font ;
                }
            }
        }
        // Returned for an empty array, a leading null, or when no appearance sets a font.
        return Font.DEFAULT ;
    }

    /**
     * Returns the typeface.
     * @return The font.
     * @see #setFont
     */
    @Nullable
    public Font getFont()
    {
        return font ;
    }

    /**
     * Sets the typeface.
     * @param font The new font.
     * @see #getFont
     */
    public void setFont(@Nullable Font font)
    {
        this.font = font ;
        // Font, size and color setters notify the registry so dependent views can resolve again.
        AppearanceRegistry.getInstance().notifyChanged() ;
    }

    /**
     * Resolve the font size override.
     * @param appearances Appearances in the container hierarchy.
     * @return The font size, if specified in any appearance, else 36.
     */
    static float resolveFontSize(@Nonnull Appearance[] appearances)
    {
        // Example: [A with NaN, B with 24] resolves to 24; if every size is NaN the result is 36.
        for (Appearance appearance : appearances)
        {
            if (appearance == null)
            {
                break ;
            }
            else if(appearance instanceof TextFieldAppearance)
            {
                float fontSize = ((TextFieldAppearance)appearance).fontSize ;
                // NaN marks an unset size. Any other value, including 0, stops the search.
                if (!Float.isNaN(fontSize))
                {
                    return fontSize ;
                }
            }
        }
        return 36.0F ;
    }

    /**
     * Returns the typeface size.
     * @return The typeface size.
     * @see #setFontSize
     */
    public float getFontSize()
    {
        return fontSize ;
    }

    /**
     * Sets the typeface size.
     * @param fontSize The new typeface size.
     * @see #getFontSize
     */
    public void setFontSize(float fontSize)
    {
        // Passing Float.NaN clears the override so later appearances or the default apply.
        this.fontSize = fontSize ;
        AppearanceRegistry.getInstance().notifyChanged() ;
    }

    /**
     * Resolve the text color override.
     * @param appearances Appearances in the container hierarchy.
     * @return The text color, if specified in any appearance, else
     *         Color#OPAQUE_WHITE.
     */
    @Nonnull
    static Color resolveTextColor(@Nonnull Appearance[] appearances)
    {
        // Same rules as resolveFont. The fallback is Color.OPAQUE_WHITE.
        for (Appearance appearance : appearances)
        {
            if (appearance == null)
            {
                break ;
            }
            else if (appearance instanceof TextFieldAppearance)
            {
                Color textColor = ((TextFieldAppearance) appearance).textColor ;
                if (textColor != null)
                {
                    return textColor ;
                }
            }
        }
        return Color.OPAQUE_WHITE ;
    }

    /**
     * Returns the text color.
     * @return The text color.
     * @see #setTextColor
     */
    @Nullable
    public Color getTextColor()
    {
        return textColor ;
    }

    /**
     * Sets the text color.
     * @param textColor The new color, or null.
     * @see #getTextColor
     */
    public void setTextColor(@Nullable Color textColor)
    {
        this.textColor = textColor ;
        AppearanceRegistry.getInstance().notifyChanged() ;
    }

    /**
     * Resolve the highlighted text color override.
     * @param appearances Appearances in the container hierarchy.
     * @return The highlighted text color, or the resolved text color.
     */
    @Nonnull
    static Color resolveHighlightedColor(@Nonnull Appearance[] appearances)
    {
        // An unset highlighted color in every appearance falls through to the resolved text color
        // below.
        for (Appearance appearance : appearances)
        {
            if (appearance == null)
            {
                break ;
            }
            else if(appearance instanceof TextFieldAppearance)
            {
                Color highlightedColor = ((TextFieldAppearance)appearance).highlightedColor ;
                if (highlightedColor != null)
                {
                    return highlightedColor ;
                }
            }
        }
        // Resolves over the same array, so an unset highlighted color matches the text color from
        // these appearances.
        return resolveTextColor(appearances) ;
    }

    /**
     * Returns the highlighted text color.
     * @return The highlighted text color.
     * @see #setHighlightedColor
     */
    @Nullable
    public Color getHighlightedColor()
    {
        return highlightedColor ;
    }

    /**
     * Sets the highlighted text color.
     * @param highlightedColor The new color, or null.
     * @see #getHighlightedColor
     */
    public void setHighlightedColor(@Nullable Color highlightedColor)
    {
        this.highlightedColor = highlightedColor ;
        AppearanceRegistry.getInstance().notifyChanged() ;
    }

    /**
     * Returns the text edge insets.
     * @return The text edge insets.
     * @see #setTextEdgeInsets
     */
    @Nullable
    public EdgeInsets getTextEdgeInsets()
    {
        return textEdgeInsets ;
    }

    /**
     * Sets the text edge insets.
     * @param textEdgeInsets The new insets, or null. Note that zero insets are
     *                       distinct from null, since an explicit value
     *                       overrides the property's default.
     * @see #getTextEdgeInsets
     */
    public void setTextEdgeInsets(@Nullable EdgeInsets textEdgeInsets)
    {
        // Unlike the font, size and color setters, this does not call appearancesDidChange.
        this.textEdgeInsets = textEdgeInsets ;
    }

    /**
     * Resolve the text edge insets override.
     * @param appearances Appearances in the container hierarchy.
     * @return The text edge insets, or zero insets.
     */
    @Nonnull
    static EdgeInsets resolveTextEdgeInsets(@Nonnull Appearance[] appearances)
    {
        // The first non-null insets win. An explicit zero in an earlier appearance stops the
        // search, unlike null.
        for (Appearance appearance : appearances)
        {
            if (appearance == null)
            {
                break ;
            }
            else if(appearance instanceof TextFieldAppearance)
            {
                EdgeInsets textEdgeInsets = ((TextFieldAppearance)appearance).textEdgeInsets ;
                if (textEdgeInsets != null)
                {
                    return textEdgeInsets ;
                }
            }
        }
        // Fallback when no appearance sets text insets, including for an empty array.
        return EdgeInsets.ZERO ;
    }

    /**
     * Returns the background edge insets.
     * @return The background edge insets.
     * @see #setBackgroundEdgeInsets
     */
    @Nullable
    public EdgeInsets getBackgroundEdgeInsets()
    {
        return backgroundEdgeInsets ;
    }

    /**
     * Sets the background edge insets.
     * @param backgroundEdgeInsets The new insets, or null. Note that zero
     *                         insets are distinct from null, since an explicit
     *                         value overrides the property's default.
     * @see #getBackgroundEdgeInsets
     */
    public void setBackgroundEdgeInsets(@Nullable EdgeInsets backgroundEdgeInsets)
    {
        // Like setTextEdgeInsets, this does not call appearancesDidChange.
        this.backgroundEdgeInsets = backgroundEdgeInsets ;
    }

    /**
     * Resolve the background edge insets override.
     * @param appearances Appearances in the container hierarchy.
     * @return The background edge insets, or zero insets.
     */
    @Nonnull
    static EdgeInsets resolveBackgroundEdgeInsets(@Nonnull Appearance[] appearances)
    {
        // Same precedence as resolveTextEdgeInsets, with zero insets as the fallback.
        for (Appearance appearance : appearances)
        {
            if (appearance == null)
            {
                break ;
            }
            else if((appearance instanceof TextFieldAppearance))
            {
                EdgeInsets backgroundEdgeInsets = ((TextFieldAppearance)appearance).backgroundEdgeInsets ;
                if (backgroundEdgeInsets != null)
                {
                    return backgroundEdgeInsets ;
                }
            }
        }
        return EdgeInsets.ZERO ;
    }

    /**
     * Returns the background image.
     * @return The background image.
     * @see #setBackgroundImage
     */
    @Nullable
    public ImageValue getBackgroundImage()
    {
        return backgroundImage ;
    }

    /**
     * Sets the background image.
     * @param backgroundImage The new image, or null.
     * @see #getBackgroundImage
     */
    public void setBackgroundImage(@Nullable ImageValue backgroundImage)
    {
        // Does not call appearancesDidChange.
        this.backgroundImage = backgroundImage ;
    }

    /**
     * Resolve the background image override.
     * @param appearances Appearances in the container hierarchy.
     * @return The background image, if specified in any appearance.
     */
    @Nullable
    static ImageValue resolveBackgroundImage(@Nonnull Appearance[] appearances)
    {
        // First non-null image wins. Null is returned when none is set, meaning no background
        // image.
        for (Appearance appearance : appearances)
        {
            if (appearance == null)
            {
                break ;
            }
            else if((appearance instanceof TextFieldAppearance))
            {
                ImageValue backgroundImage = ((TextFieldAppearance)appearance).backgroundImage ;
                if (backgroundImage != null)
                {
                    return backgroundImage ;
                }
            }
        }
        return null ;
    }

    /**
     * Returns the disabled background image.
     * @return The disabled background image.
     * @see #setDisabledBackgroundImage
     */
    @Nullable
    public ImageValue getDisabledBackgroundImage()
    {
        return disabledBackgroundImage ;
    }

    /**
     * Sets the disabled background image.
     * @param disabledBackgroundImage The new image, or null.
     * @see #getDisabledBackgroundImage
     */
    public void setDisabledBackgroundImage(@Nullable ImageValue disabledBackgroundImage)
    {
        // Does not call appearancesDidChange.
        this.disabledBackgroundImage = disabledBackgroundImage ;
    }

    /**
     * Resolve the disabled background image override.
     * @param appearances Appearances in the container hierarchy.
     * @return The disabled background image, if specified in any appearance.
     */
    @Nullable
    static ImageValue resolveDisabledBackgroundImage(@Nonnull Appearance[] appearances)
    {
        // First non-null image wins. Null lets TextField fall back to the enabled background
        // image.
        for (Appearance appearance : appearances)
        {
            if (appearance == null)
            {
                break ;
            }
            else if((appearance instanceof TextFieldAppearance))
            {
                ImageValue disabledBackgroundImage = ((TextFieldAppearance)appearance).disabledBackgroundImage ;
                if (disabledBackgroundImage != null)
                {
                    return disabledBackgroundImage ;
                }
            }
        }
        return null ;
    }
}
