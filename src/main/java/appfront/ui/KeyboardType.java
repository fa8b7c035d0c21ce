/*
 * Keyboard layouts that can be requested: default, numbers, phone pad, URL, email.
 */
package appfront.ui;

import javax.annotation.Nonnull;

public enum KeyboardType
{
	@Nonnull DEFAULT,
	@Nonnull NUMBERS,
	@Nonnull PHONE_PAD,
	@Nonnull URL,
	@Nonnull EMAIL_ADDRESS;
}
