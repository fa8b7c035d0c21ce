/*
 * KeyEvent adds key data to Event: the characters, code, location, repeat flag and locale. It is
 * pooled separately in pool2, using its own nextPooled and recycleCount fields alongside the
 * private ones in Event. KeyEventBuilder.build calls obtainKey, which takes a pooled or new event
 * and runs fillFrom. fillFrom fills the base fields through initFrom and then the key fields.
 */
package appfront.event;

import appfront.executor.ExecutorLocal;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class KeyEvent extends Event {

  @Nonnull
  private static ExecutorLocal<KeyEvent> pool2 = new ExecutorLocal<KeyEvent>();

  @Nonnull
  private String characters = "";
  @Nullable
  private KeyEvent nextPooled;
  /**
   * Separate from Event's private counter of the same name, and it follows the same rule: 0 while
   * in use, depth in the chain while pooled.
   */
  private int recycleCount;
  @Nonnull
  private KeyCode code = KeyCode.UNIDENTIFIED;
  @Nonnull
  private KeyLocation location = KeyLocation.STANDARD;
  private boolean repeat;
  @Nonnull
  private Locale locale = KeyEventBuilder.DEFAULT_LOCALE;

  KeyEvent() {
  }

  void fillFrom(@Nonnull KeyEventBuilder builder) {
    // The base fields are filled first, so defaultPrevented is reset to false on each reuse.
    this.initFrom(builder);
    this.characters = builder.characters;
    this.code = builder.code;
    this.location = builder.location;
    this.repeat = builder.repeat;
    this.locale = builder.locale;
  }

  @Nonnull
  public String getCharacters() {
    return characters;
  };

  @Nonnull
  public KeyCode getCode() {
    return code;
  }

  @Nonnull
  public KeyLocation getLocation() {
    return location;
  }

  public boolean isRepeat() {
    return repeat;
  }

  @Nonnull
  public Locale getLocale() {
    return locale;
  }

  @Override
  public String toString() {
    // Uses getWindow, so the text shows the application's window when the event has none.
    return "KeyEvent [characters=" + characters + ", code=" + code + ", location="
        + location + ", repeat=" + repeat + ", locale=" + locale + ", type="
        + getType() + ", window=" + getWindow() + ", timestamp=" + getTimestamp()
        + ", modifier=" + getModifier() + "]";
  }

  @Override
  public void recycle() {

    // Don't recycle subclasses.
    if (this.getClass() != KeyEvent.class) {
      return;
    }

    if (recycleCount != 0) {
      throw new IllegalStateException("Already recycled");
    }

    KeyEvent currentNext = pool2.get();
    if (currentNext == null) {
      recycleCount = 1;
      assert nextPooled == null;
      pool2.set(this);
    } else if (currentNext.recycleCount < 10) {
      recycleCount = currentNext.recycleCount + 1;
      nextPooled = currentNext;
      pool2.set(this);
    }
  }

  @Nonnull
  static KeyEvent obtainKey(@Nonnull KeyEventBuilder builder) {
    // Pops the head of pool2 and sets its count back to 0, or makes a new KeyEvent when the pool
    // is empty.
    KeyEvent result = pool2.get();
    if (result == null) {
      result = new KeyEvent();
    } else {
      pool2.set(result.nextPooled);
      result.nextPooled = null;
      result.recycleCount = 0;
    }
    result.fillFrom(builder);
    return result;
  }
}
