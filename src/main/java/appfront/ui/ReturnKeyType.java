package appfront.ui;

import javax.annotation.Nonnull;

/**
 * Choices of the on-screen keyboard's return key, one per action it starts.
 */
public enum ReturnKeyType
{
	@Nonnull DEFAULT,
	@Nonnull GO,
	@Nonnull NEXT,
	@Nonnull SEARCH,
	@Nonnull SEND,
	@Nonnull DONE;
}
