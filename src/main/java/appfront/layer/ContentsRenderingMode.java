package appfront.layer;

import javax.annotation.Nonnull;

/**
 * <p> Enum controlling rendering of layer contents.
 */
public enum ContentsRenderingMode {
	/**
	 * Declaration order fixes ordinal(), so inserting a constant before TEMPLATE shifts its
	 * ordinal.
	 */
	@Nonnull ORIGINAL,

	@Nonnull TEMPLATE,
}
