/*
 * Appearance subtype for ImageView classes; ImageView's appearance lookup calls the
 * package-private constructor and registers the result when the registry has no match.
 */
package appfront.ui;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ImageViewAppearance extends Appearance
{
	ImageViewAppearance( @Nonnull final Class<? extends ImageView> targetClass,
			@Nullable final Class<? extends AppearanceContainer>[] containerClasses )
	{
		super( targetClass, containerClasses );
	}
}
