package appfront.ui;

import appfront.graphics.Font;
import appfront.math.Color;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Per-class, per-container style settings for labels. A null object field or a NaN float means
 * unset, so resolution moves on to the next appearance or to the built-in default.
 */
public class LabelAppearance extends Appearance {

    @Nullable
    private Font font;
    private float fontSize = Float.NaN;
    private float lineHeightFactor = Float.NaN;
    @Nullable
    private Color textColor;
    @Nullable
    private Color highlightedColor;

    /**
     * Package-private; appearances are obtained through the lookup methods on Label.
     */
    LabelAppearance(@Nonnull final Class<? extends Label> targetClass,
                    @Nullable final Class<? extends AppearanceContainer>[] containerClasses) {
        super(targetClass,
                containerClasses);
    }

    @Nonnull
    static Font resolveFont(@Nonnull final Appearance[] applicableAppearances) {
        // Entries are in priority order and the first appearance with a value wins. A null entry
        // marks the end of the filled part of the array, and entries that are not label
        // appearances are skipped.
        for (final Appearance appearance : applicableAppearances) {
            if (null == appearance) {
                break; // end of non-null elements, stop looping
            } else if (appearance instanceof LabelAppearance) {
                final Font value = ((LabelAppearance) appearance).font;
                if (null != value) {
                    return value;
                }
            }
        }
        // Used when no applicable appearance sets a font.
        return Font.DEFAULT;
    }

    @Nullable
    public Font getFont() {
        return font;
    }

    /**
     * Sets the font or {@code null} to fall back to other appearances or
     * {@linkplain Font#DEFAULT}.
     *
     * @param font the font or {@code null}
     */
    public void setFont(@Nullable final Font font) {
        this.font = font;
        // The value is stored first and the registry is invalidated after, for every setter of
        // this class.
        AppearanceRegistry.getInstance().notifyChanged();
    }

    static float resolveFontSize(@Nonnull final Appearance[] applicableAppearances) {
        for (final Appearance appearance : applicableAppearances) {
            if (null == appearance) {
                break; // end of non-null elements, stop looping
            } else if (appearance instanceof LabelAppearance && !Float.isNaN(((LabelAppearance) appearance).fontSize)) {
                return ((LabelAppearance) appearance).fontSize;
            }
        }
        // Built-in default size when no appearance sets one.
        return 36;
    }

    public float getFontSize() {
        return fontSize;
    }

    /**
     * Sets the font size or {@link Float#NaN} for default value.
     *
     * @param fontSize the font size or {@link Float#NaN}
     */
    public void setFontSize(final float fontSize) {
        this.fontSize = fontSize;
        AppearanceRegistry.getInstance().notifyChanged();
    }

    static float resolveLineHeightFactor(@Nonnull final Appearance[] applicableAppearances) {
        for (final Appearance appearance : applicableAppearances) {
            if (null == appearance) {
                break; // end of non-null elements, stop looping
            } else if (appearance instanceof LabelAppearance && !Float.isNaN(((LabelAppearance) appearance).lineHeightFactor)) {
                return ((LabelAppearance) appearance).lineHeightFactor;
            }
        }
        // A factor of 1 keeps the font's natural line height.
        return 1;
    }

    public float getLineHeightFactor() {
        return lineHeightFactor;
    }

    /**
     * Sets the line height as factor of natural line height or
     * {@link Float#NaN} for default.
     *
     * @param lineHeightFactor the line height or {@link Float#NaN}
     */
    public void setLineHeightFactor(float lineHeightFactor) {
        this.lineHeightFactor = lineHeightFactor;
        AppearanceRegistry.getInstance().notifyChanged();
    }

    @Nonnull
    static Color resolveTextColor(@Nonnull final Appearance[] applicableAppearances) {
        for (final Appearance appearance : applicableAppearances) {
            if (null == appearance) {
                break; // end of non-null elements, stop looping
            } else if (appearance instanceof LabelAppearance) {
                final Color value = ((LabelAppearance) appearance).textColor;
                if (null != value) {
                    return value;
                }
            }
        }
        // Built-in default text color when no appearance sets one.
        return Color.OPAQUE_WHITE;
    }

    @Nullable
    public Color getTextColor() {
        return textColor;
    }

    /**
     * Sets the text color or {@code null} for default.
     *
     * @param textColor the text color or {@code null}
     */
    public void setTextColor(@Nullable final Color textColor) {
        this.textColor = textColor;
        AppearanceRegistry.getInstance().notifyChanged();
    }

    @Nonnull
    static Color resolveHighlightedColor(@Nonnull final Appearance[] applicableAppearances) {
        for (final Appearance appearance : applicableAppearances) {
            if (null == appearance) {
                break; // end of non-null elements, stop looping
            } else if (appearance instanceof LabelAppearance) {
                final Color value = ((LabelAppearance) appearance).highlightedColor;
                if (null != value) {
                    return value;
                }
            }
        }
        // Without a highlighted color anywhere, highlighting shows the resolved text color, so it
        // causes no visible change.
        return resolveTextColor(applicableAppearances);
    }

    @Nullable
    public Color getHighlightedColor() {
        return highlightedColor;
    }

    /**
     * Sets the highlighted color or {@code null} for default.
     *
     * @param highlightedColor the highlighted color or {@code null}
     */
    public void setHighlightedColor(@Nullable final Color highlightedColor) {
        this.highlightedColor = highlightedColor;
        AppearanceRegistry.getInstance().notifyChanged();
    }

}
