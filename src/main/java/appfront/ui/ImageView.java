package appfront.ui;

import appfront.graphics.Image;
import appfront.graphics.ImageValue;
import appfront.layer.ContentsRenderingMode;
import appfront.math.Rect;
import appfront.math.Size;
import appfront.property.PropertyChange;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ImageView extends View
{
	public static Appearance getAppearance() { return getDefaultAppearance(); }
	public static Appearance getAppearanceWhenContainedIn( Class... containerClasses ) { return getAppearanceForContainers( containerClasses ); }

	public ImageView( @Nonnull final Rect frame, @Nullable final Image image )
	{
		super( frame );

		// Same contents call as setImage, so getImage returns this image when it is non-null.
		applyContents( getLayer(), image, ContentsRenderingMode.ORIGINAL );
	}

	@Override
	protected float defaultPreferredWidth( float heightHint )
	{
		Image image = getImage();
		// Width is zero until the image is realized; the height hint is ignored.
		return image != null && image.getState().isRealized() ? image.getWidth() : 0f;
	}

	@Override
	protected float defaultPreferredHeight( float widthHint )
	{
		Image image = getImage();
		return image != null && image.getState().isRealized() ? image.getHeight() : 0f;
	}

	@Override
	public Size sizeThatFits( final Size size )
	{
		Image image = getImage();

		// The requested size is ignored; this is the image's own size, or zero while unrealized or
		// absent.
		return image != null && image.getState().isRealized() ?
			image.getSize() : Size.ZERO;
	}

	@Nullable
	public Image getImage()
	{
		ImageValue contents = getLayer().getContents();
		// Layer contents that are not an Image read as no image.
		return contents instanceof Image ? (Image)contents : null;
	}

	/**
	 * The basic appearance, not parameterized by containment.
	 */
	public static ImageViewAppearance getDefaultAppearance()
	{
		// A null container list means the appearance not tied to any container.
		return getAppearanceForContainers(null);
	}

	/**
	 * The appearance parameterized for presence when inside and/or descending arbitrary types.
	 * @param containerClasses
	 *
	 * @return appearance with an applied set of properties
	 */
	public static ImageViewAppearance getAppearanceForContainers(
		@Nullable Class<? extends AppearanceContainer>... containerClasses )
	{
		return getAppearanceOfSubclassWhenContainedIn(
			ImageView.class, containerClasses );
	}

	/**
	 * The appearance parameterizable by application subclass.
	 * @param targetClass a class that extends ImageView
	 *
	 * @return appearance for class, fetched or freshly made
	 */
	public static ImageViewAppearance getAppearanceOfSubclass(
		@Nonnull Class<? extends ImageView> targetClass )
	{
		return getAppearanceOfSubclassWhenContainedIn( targetClass, null );
	}

	/**
	 * The appearance parameterized both by an application subclass and for presence when
	 * inside and/or descending arbitrary types.
	 * @param targetClass a class that extends ImageView
	 * @param containerClasses
	 *
	 * @return appearance an appearance
	 */
	public static ImageViewAppearance getAppearanceOfSubclassWhenContainedIn(
		@Nonnull Class<? extends ImageView> targetClass,
		@Nullable Class<? extends AppearanceContainer>... containerClasses )
	{
		// The cast assumes anything registered for an ImageView class is an ImageViewAppearance.
		ImageViewAppearance appearance = (ImageViewAppearance)AppearanceRegistry.getInstance().
			find( targetClass, containerClasses );

		// On a lookup miss a new appearance is made and registered, so repeated requests can
		// return the same instance.
		if( appearance == null )
		{
			appearance = new ImageViewAppearance( targetClass, containerClasses );
			AppearanceRegistry.getInstance().register( targetClass, appearance );
		}

		return appearance;
	}

	/**
	 * @param image an Image
	 * @return property change
	 */
	@Nonnull
	public PropertyChange setImage( @Nullable final Image image )
	{
		return applyContents( getLayer(), image, ContentsRenderingMode.ORIGINAL );
	}

}
