package appfront.ui;

import javax.annotation.Nonnull;

/**
 * Receives the editing events of a {@link TextField}. Every method has a default, so a delegate
 * overrides only the ones it needs.
 */
public abstract class TextFieldDelegate {

	/**
	 * Asks whether editing may begin. True by default.
	 */
	public boolean textFieldShouldBeginEditing(@Nonnull TextField textField) {
		return true;
	}

	/**
	 * Editing has begun.
	 */
	public void textFieldDidBeginEditing(@Nonnull TextField textField) {
	}

	/**
	 * The text has changed while editing.
	 */
	public void textFieldDidChange(@Nonnull TextField textField) {
	}

	/**
	 * Editing has ended.
	 */
	public void textFieldDidEndEditing(@Nonnull TextField textField) {
	}

	/**
	 * Asks whether count characters at position may be replaced by newText. True by default.
	 */
	public boolean textFieldShouldChangeCharacters(@Nonnull TextField textField, int position, int count, @Nonnull String newText) {
		return true;
	}
}
