package appfront.ui;

import appfront.math.Color;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * UI customization of TableViewCell objects.
 */
public class TableViewCellAppearance extends Appearance
{
    /**
     * Null means this appearance leaves the highlight color unset, so resolution moves on to the
     * next appearance in the array.
     */
    @Nullable
    private Color highlightColor ;
    @Nullable
    private Color selectionColor ;

    /**
     * The alternate colors are stored and resolved on their own; an unset alternate color does not
     * fall back to its plain counterpart in this class.
     */
    @Nullable
    private Color alternateBackgroundColor ;
    @Nullable
    private Color alternateHighlightColor ;
    @Nullable
    private Color alternateSelectionColor ;

    /**
     * Package-private. The containerClasses array goes straight to Appearance and may be null.
     */
    TableViewCellAppearance(@Nonnull Class<? extends View> targetClass,
                                     @Nullable Class<? extends AppearanceContainer>[] containerClasses)
    {
        super(targetClass, containerClasses) ;
    }

    /**
     * Returns the highlight color.
     * @return The highlight color.
     * @see #setHighlightColor
     */
    @Nullable
    public Color getHighlightColor()
    {
        return highlightColor ;
    }

    /**
     * Sets the highlight color.
     * @param highlightColor The new color, or null.
     * @see #getHighlightColor
     */
    public void setHighlightColor(@Nullable Color highlightColor)
    {
        this.highlightColor = highlightColor ;
    }

    /**
     * Resolve the highlight color appearance override.
     * @param appearances Appearances in the container hierarchy.
     * @return The highlight color, if specified in any appearance.
     */
    @Nullable
    static Color resolveHighlightColor(@Nonnull Appearance[] appearances)
    {
        // Scans in array order and returns the first highlight color found, so earlier appearances
        // take precedence over later ones. An empty array yields null.
        for (Appearance appearance : appearances)
        {
            // A null entry ends the scan, and entries after it are never examined even if they set
            // a color.
            if (appearance == null)
            {
                break ;
            }
            else if((appearance instanceof TableViewCellAppearance) && ((TableViewCellAppearance)appearance).highlightColor != null)
            {
                // Reached only for a cell appearance with a non-null color. Other appearance
                // types, and cell appearances that leave this color null, are skipped.
                return ((TableViewCellAppearance)appearance).highlightColor ;
            }
        }
        // Null tells the caller that no appearance sets the color. No built-in default is supplied
        // here.
        return null ;
    }

    /**
     * Returns the selection color.
     * @return The selection color.
     * @see #setSelectionColor
     */
    @Nullable
    public Color getSelectionColor()
    {
        return selectionColor ;
    }

    /**
     * Sets the selection color.
     * @param selectionColor The new color, or null.
     * @see #getSelectionColor
     */
    public void setSelectionColor(@Nullable Color selectionColor)
    {
        this.selectionColor = selectionColor ;
    }

    /**
     * Resolve the selection color appearance override.
     * @param appearances Appearances in the container hierarchy.
     * @return The selection color, if specified in any appearance.
     */
    @Nullable
    static Color resolveSelectionColor(@Nonnull Appearance[] appearances)
    {
        // Same precedence as resolveHighlightColor: the first non-null selection color before any
        // null entry wins.
        for (Appearance appearance : appearances)
        {
            if (appearance == null)
            {
                break ;
            }
            else if((appearance instanceof TableViewCellAppearance) && ((TableViewCellAppearance)appearance).selectionColor != null)
            {
                return ((TableViewCellAppearance)appearance).selectionColor ;
            }
        }
        return null ;
    }

    /**
     * Returns the alternate background color.
     * @return The alternate background color.
     * @see #setAlternateBackgroundColor
     */
    @Nullable
    public Color getAlternateBackgroundColor()
    {
        return alternateBackgroundColor ;
    }

    /**
     * Sets the alternate background color.
     * @param alternateBackgroundColor The new color, or null.
     * @see #getAlternateBackgroundColor
     */
    public void setAlternateBackgroundColor(@Nullable Color alternateBackgroundColor)
    {
        this.alternateBackgroundColor = alternateBackgroundColor ;
    }

    /**
     * Resolve the alternate background color appearance override.
     * @param appearances Appearances in the container hierarchy.
     * @return The alternate background color, if specified in any appearance.
     */
    @Nullable
    static Color resolveAlternateBackgroundColor(@Nonnull Appearance[] appearances)
    {
        // Same scan rules as the other resolvers; the plain highlight or selection colors are
        // never consulted here.
        for (Appearance appearance : appearances)
        {
            if (appearance == null)
            {
                break ;
            }
            else if((appearance instanceof TableViewCellAppearance) && ((TableViewCellAppearance)appearance).alternateBackgroundColor != null)
            {
                return ((TableViewCellAppearance)appearance).alternateBackgroundColor ;
            }
        }
        return null ;
    }

    /**
     * Returns the alternate highlight color.
     * @return The alternate highlight color.
     * @see #setAlternateHighlightColor
     */
    @Nullable
    public Color getAlternateHighlightColor()
    {
        return alternateHighlightColor ;
    }

    /**
     * Sets the alternate highlight color.
     * @param alternateHighlightColor The new color, or null.
     * @see #getAlternateHighlightColor
     */
    public void setAlternateHighlightColor(@Nullable Color alternateHighlightColor)
    {
        this.alternateHighlightColor = alternateHighlightColor ;
    }

    /**
     * Resolve the alternate highlight color appearance override.
     * @param appearances Appearances in the container hierarchy.
     * @return The alternate highlight color, if specified in any appearance.
     */
    @Nullable
    static Color resolveAlternateHighlightColor(@Nonnull Appearance[] appearances)
    {
        // First non-null alternate highlight color before any null entry wins, otherwise null.
        for (Appearance appearance : appearances)
        {
            if (appearance == null)
            {
                break ;
            }
            else if((appearance instanceof TableViewCellAppearance) && ((TableViewCellAppearance)appearance).alternateHighlightColor != null)
            {
                return ((TableViewCellAppearance)appearance).alternateHighlightColor ;
            }
        }
        return null ;
    }

    /**
     * Returns the alternate selection color.
     * @return The alternate selection color.
     * @see #setAlternateSelectionColor
     */
    @Nullable
    public Color getAlternateSelectionColor()
    {
        return alternateSelectionColor ;
    }

    /**
     * Sets the alternate selection color.
     * @param alternateSelectionColor The new color, or null.
     * @see #getAlternateSelectionColor
     */
    public void setAlternateSelectionColor(@Nullable Color alternateSelectionColor)
    {
        this.alternateSelectionColor = alternateSelectionColor ;
    }

    /**
     * Resolve the alternate selection color appearance override.
     * @param appearances Appearances in the container hierarchy.
     * @return The alternate selection color, if specified in any appearance.
     */
    @Nullable
    static Color resolveAlternateSelectionColor(@Nonnull Appearance[] appearances)
    {
        // First non-null alternate selection color before any null entry wins, otherwise null.
        for (Appearance appearance : appearances)
        {
            if (appearance == null)
            {
                break ;
            }
            else if((appearance instanceof TableViewCellAppearance) && ((TableViewCellAppearance)appearance).alternateSelectionColor != null)
            {
                return ((TableViewCellAppearance)appearance).alternateSelectionColor ;
            }
        }
        return null ;
    }
}
