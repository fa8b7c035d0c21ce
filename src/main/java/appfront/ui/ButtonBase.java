package appfront.ui;

import appfront.graphics.Image;
import appfront.layer.ContentsRenderingMode;
import appfront.layer.Gravity;
import appfront.math.Color;
import appfront.math.EdgeInsets;
import appfront.math.Rect;
import appfront.math.Size;
import appfront.property.PropertyChange;

import com.lanrotro.appfront.Preconditions;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A control with a title, an image and a background image, each chosen per control state.
 * <p>
 * A value set on the button for a state falls back to the value of a reduced state and then to
 * the NORMAL one (see findForStates). A map left unset on the button comes from the appearances.
 * The image and the title are placed by the image position and their edge insets, and the pair is
 * placed in the bounds by the content mode.
 */
public abstract class ButtonBase extends Control {

	@Nullable
	private Map<Set<ControlState>, String> titles;
	@Nullable
	private Map<Set<ControlState>, Color> titleColors;
	@Nullable
	private Map<Set<ControlState>, Image> images;
	@Nullable
	private Map<Set<ControlState>, Image> backgroundImages;

	@Nonnull
	private ControlImagePosition imagePosition = ControlImagePosition.LEFT;
	@Nonnull
	private EdgeInsets titleEdgeInsets = EdgeInsets.ZERO;
	@Nonnull
	private EdgeInsets imageEdgeInsets = EdgeInsets.ZERO;

	@Nonnull
	private final Label titleLabel;
	@Nonnull
	private final ImageView imageView;
	/**
	 * Not added here: a subclass that shows a background inserts it where it wants it.
	 */
	@Nonnull
	private final ImageView backgroundView;

	ButtonBase(@Nonnull Rect frame) {
		super(frame);
		// The parts take no pointer events, so hit testing ends at the button.
		backgroundView = new ImageView(Rect.ZERO, null);
		backgroundView.setUserInteractionEnabled(false);
		imageView = new ImageView(Rect.ZERO, null);
		imageView.setUserInteractionEnabled(false);
		addSubview(imageView);
		titleLabel = new Label(Rect.ZERO, null);
		titleLabel.setUserInteractionEnabled(false);
		addSubview(titleLabel);
		getLayer().setLayoutManager(new DelegatingLayoutManager(this));
		updateContent();
	}

	//
	// Hooks for subclasses
	//

	/**
	 * Frame of the background view for the given bounds.
	 */
	@Nonnull
	abstract Rect backgroundRect(Rect frame);

	/**
	 * Whether a change of background image is part of the returned property change, and so
	 * animates with it. Otherwise it is applied at once.
	 */
	abstract boolean isAnimatedBackground();

	//
	// Title
	//

	@Nonnull
	public Label getTitleLabel() {
		return titleLabel;
	}

	@Nullable
	public String getTitleForState(@Nonnull Set<ControlState> state) {
		Map<Set<ControlState>, String> titles = this.titles;
		return titles == null ? null : findForStates(state, titles);
	}

	@Nonnull
	public PropertyChange setTitleForState(@Nullable String title, @Nonnull ControlState... state) {
		if (state.length == 0) {
			return PropertyChange.EMPTY;
		}
		titles = putForStates(title, Preconditions.checkNotNull(EnumSet.of(state[0], state)), titles);
		return updateContent();
	}

	@Nullable
	public Color getTitleColorForState(@Nonnull Set<ControlState> state) {
		Map<Set<ControlState>, Color> titleColors = this.titleColors;
		return findForStates(state, titleColors == null ? ButtonAppearanceBase.resolveTitleColors(getAppearances()) : titleColors);
	}

	@Nonnull
	public PropertyChange setTitleColorForState(@Nullable Color titleColor, @Nonnull ControlState... state) {
		if (state.length == 0) {
			return PropertyChange.EMPTY;
		}
		titleColors = putForStates(titleColor, Preconditions.checkNotNull(EnumSet.of(state[0], state)), titleColors);
		return updateContent();
	}

	@Nonnull
	public EdgeInsets getTitleEdgeInsets() {
		return titleEdgeInsets;
	}

	public void setTitleEdgeInsets(@Nonnull EdgeInsets titleEdgeInsets) {
		this.titleEdgeInsets = titleEdgeInsets;
		setNeedsLayout();
	}

	//
	// Image
	//

	ImageView getImageView() {
		return imageView;
	}

	/**
	 * Image for the given state, or null when none is set for it or for the NORMAL state.
	 */
	@Nullable
	public Image getImageForState(@Nonnull Set<ControlState> state) {
		Map<Set<ControlState>, Image> images = this.images;
		return findForStates(state, images == null ? ButtonAppearanceBase.resolveImages(getAppearances()) : images);
	}

	@Nonnull
	public PropertyChange setImageForState(@Nullable Image image, @Nonnull ControlState... state) {
		if (state.length == 0) {
			return PropertyChange.EMPTY;
		}
		images = putForStates(image, Preconditions.checkNotNull(EnumSet.of(state[0], state)), images);
		return updateContent();
	}

	/**
	 * The image shown for the current state.
	 */
	@Nullable
	Image imageForCurrentState() {
		return getImageForState(getState());
	}

	@Nonnull
	public ControlImagePosition getImagePosition() {
		return imagePosition;
	}

	public void setImagePosition(@Nonnull ControlImagePosition imagePosition) {
		this.imagePosition = imagePosition;
		setNeedsLayout();
	}

	@Nonnull
	public EdgeInsets getImageEdgeInsets() {
		return imageEdgeInsets;
	}

	public void setImageEdgeInsets(@Nonnull EdgeInsets imageEdgeInsets) {
		this.imageEdgeInsets = imageEdgeInsets;
		setNeedsLayout();
	}

	//
	// Background
	//

	@Nonnull
	ImageView backgroundView() {
		return backgroundView;
	}

	@Nullable
	Image backgroundImageForCurrentState() {
		return backgroundImageFor(getState());
	}

	@Nullable
	Image backgroundImageFor(@Nonnull Set<ControlState> state) {
		Map<Set<ControlState>, Image> backgroundImages = this.backgroundImages;
		return findForStates(state, backgroundImages == null ? ButtonAppearanceBase.resolveBackgroundImages(getAppearances()) : backgroundImages);
	}

	@Nonnull
	PropertyChange putBackgroundImage(@Nullable Image backgroundImage, @Nonnull Collection<ControlState> state) {
		backgroundImages = putForStates(backgroundImage, Preconditions.checkNotNull(EnumSet.copyOf(state)), backgroundImages);
		return updateContent();
	}

	@Nonnull
	PropertyChange putBackgroundImage(@Nullable Image backgroundImage, @Nonnull ControlState... state) {
		if (state.length == 0) {
			return PropertyChange.EMPTY;
		}
		backgroundImages = putForStates(backgroundImage, Preconditions.checkNotNull(EnumSet.of(state[0], state)), backgroundImages);
		return updateContent();
	}

	//
	// Updates
	//

	/**
	 * Shows the title, colours and images of the current state.
	 */
	@Nonnull
	PropertyChange updateContent() {
		Set<ControlState> state = getState();
		Color titleColor = getTitleColorForState(state);
		// The label shows the state's colour whether or not it is highlighted itself.
		PropertyChange change = titleLabel.setText(getTitleForState(state))
				.composite(titleLabel.setTextColor(titleColor))
				.composite(titleLabel.setHighlightedColor(titleColor))
				.composite(applyContents(imageView.getLayer(), imageForCurrentState(), ContentsRenderingMode.TEMPLATE));
		PropertyChange backgroundChange = applyContents(backgroundView.getLayer(), backgroundImageForCurrentState(), ContentsRenderingMode.ORIGINAL);
		// Title and image sizes can change with the state.
		setNeedsLayout();
		return isAnimatedBackground() ? change.composite(backgroundChange) : change;
	}

	@Nonnull
	@Override
	PropertyChange updateBackgroundColorRecursively() {
		return super.updateBackgroundColorRecursively().composite(updateContent());
	}

	/**
	 * Places the background, the image and the title in the bounds. Example: bounds 100 x 40,
	 * image 20 x 20 LEFT of a 50 x 16 title, centred: the image is at (15, 10), the title at
	 * (35, 12).
	 */
	@Nonnull
	PropertyChange layoutButtonContent() {
		Rect bounds = getBounds();
		Image image = imageForCurrentState();
		boolean showImage = image != null && imagePosition != ControlImagePosition.NONE;
		boolean showTitle = !titleLabel.getText().isEmpty() && imagePosition != ControlImagePosition.NONE && imagePosition != ControlImagePosition.ONLY;
		boolean horizontal = imagePosition == ControlImagePosition.LEFT || imagePosition == ControlImagePosition.RIGHT;
		boolean vertical = imagePosition == ControlImagePosition.ABOVE || imagePosition == ControlImagePosition.BELOW;

		Size imageBox = showImage ? imageEdgeInsets.outsetSize(image.getSize()) : Size.ZERO;
		Size titleBox = showTitle ? titleEdgeInsets.outsetSize(titleLabel.sizeThatFits(bounds.size())) : Size.ZERO;
		// A title wider than the room left beside the image is cut to that room.
		float titleRoom = Math.max(0, bounds.width() - (horizontal ? imageBox.width() : 0));
		titleBox = Size.create(Math.min(titleBox.width(), titleRoom), titleBox.height());

		float contentWidth = horizontal ? imageBox.width() + titleBox.width() : Math.max(imageBox.width(), titleBox.width());
		float contentHeight = vertical ? imageBox.height() + titleBox.height() : Math.max(imageBox.height(), titleBox.height());

		float x;
		float y;
		Gravity contentMode = getContentMode();
		switch (contentMode) {
		case LEFT: case TOP_LEFT: case BOTTOM_LEFT:
			x = bounds.x();
			break;
		case RIGHT: case TOP_RIGHT: case BOTTOM_RIGHT:
			x = bounds.x() + bounds.width() - contentWidth;
			break;
		default:
			x = bounds.x() + (bounds.width() - contentWidth) / 2;
		}
		switch (contentMode) {
		case TOP: case TOP_LEFT: case TOP_RIGHT:
			y = bounds.y();
			break;
		case BOTTOM: case BOTTOM_LEFT: case BOTTOM_RIGHT:
			y = bounds.y() + bounds.height() - contentHeight;
			break;
		default:
			y = bounds.y() + (bounds.height() - contentHeight) / 2;
		}

		// Each box is centred across the direction the pair is laid out in.
		float imageX = x + (contentWidth - imageBox.width()) / 2;
		float imageY = y + (contentHeight - imageBox.height()) / 2;
		float titleX = x + (contentWidth - titleBox.width()) / 2;
		float titleY = y + (contentHeight - titleBox.height()) / 2;
		switch (imagePosition) {
		case LEFT:
			imageX = x;
			titleX = x + imageBox.width();
			break;
		case RIGHT:
			titleX = x;
			imageX = x + titleBox.width();
			break;
		case ABOVE:
			imageY = y;
			titleY = y + imageBox.height();
			break;
		case BELOW:
			titleY = y;
			imageY = y + titleBox.height();
			break;
		default:
			break;
		}

		return imageView.setHidden(!showImage)
				.composite(titleLabel.setHidden(!showTitle))
				.composite(imageView.setFrame(imageEdgeInsets.insetRect(Rect.create(Math.round(imageX), Math.round(imageY), imageBox))))
				.composite(titleLabel.setFrame(titleEdgeInsets.insetRect(Rect.create(Math.round(titleX), Math.round(titleY), titleBox))))
				.composite(backgroundView.setFrame(backgroundRect(bounds)));
	}
}
