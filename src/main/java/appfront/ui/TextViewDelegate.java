package appfront.ui;

import javax.annotation.Nonnull;

/**
 * Optional delegate of a TextView, told of its editing and, as a scroll view delegate, of its
 * scrolling. Every method has a default, so a subclass overrides only what it needs.
 */
public abstract class TextViewDelegate extends ScrollViewDelegate {

  /**
   * Tells the delegate that editing of the text view began.
   */
  public void textViewDidBeginEditing(@Nonnull TextView textView) {
  }

  /**
   * Tells the delegate that the user changed the text.
   */
  public void textViewDidChange(@Nonnull TextView textView) {
  }

  /**
   * Tells the delegate that editing of the text view ended.
   */
  public void textViewDidEndEditing(@Nonnull TextView textView) {
  }

  /**
   * Asks the delegate whether the user's change of the text may be made. The default allows it.
   *
   * @param position where the change starts
   * @param count the number of characters replaced
   * @param newText the text put in their place
   */
  public boolean textViewShouldChangeText(@Nonnull TextView textView, int position, int count,
      @Nonnull String newText) {
    return true;
  }
}
