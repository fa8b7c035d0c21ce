/*
 * KeyEventBuilder extends EventBuilder with key fields and narrows the return types of the shared
 * setters to KeyEventBuilder, so chained calls can continue with key setters. build sends the
 * builder to KeyEvent.obtainKey, which copies every field into a pooled KeyEvent.
 */
package appfront.event;

import appfront.ui.Window;

import java.util.Locale;

import javax.annotation.Nonnull;

public class KeyEventBuilder extends EventBuilder {
  @Nonnull
  static final Locale DEFAULT_LOCALE = Locale.getDefault();

  @Nonnull
  String characters = "";
  @Nonnull
  KeyCode code = KeyCode.UNIDENTIFIED;
  @Nonnull
  KeyLocation location = KeyLocation.STANDARD;
  boolean repeat;
  @Nonnull
  Locale locale = DEFAULT_LOCALE;

  /**
   * The superclass constructor calls reset before this class's field initializers run. The
   * initializers then assign the same defaults again, so both paths give the same starting state.
   */
  public KeyEventBuilder() {
  }

  public KeyEventBuilder(@Nonnull KeyEvent template) {
    super(template);
    this.characters = template.getCharacters();
    this.code = template.getCode();
    this.location = template.getLocation();
    this.repeat = template.isRepeat();
    this.locale = template.getLocale();
  }

  @Override
  @Nonnull
  public KeyEventBuilder reset() {
    this.characters = "";
    this.code = KeyCode.UNIDENTIFIED;
    this.location = KeyLocation.STANDARD;
    this.repeat = false;
    this.locale = DEFAULT_LOCALE;
    // The key fields are cleared first, then the base fields. The cast holds because super.reset
    // returns this.
    return (KeyEventBuilder) super.reset();
  }

  @Override
  @Nonnull
  public KeyEventBuilder type(@Nonnull EventType type) {
    // Each override casts the superclass result, which is this. target is not overridden, so it
    // returns EventBuilder and needs a cast before key setters can be chained after it.
    return (KeyEventBuilder) super.type(type);
  }

  @Override
  @Nonnull
  public KeyEventBuilder window(@Nonnull Window window) {
    return (KeyEventBuilder) super.window(window);
  }

  @Override
  @Nonnull
  public KeyEventBuilder timestamp(double time) {
    return (KeyEventBuilder) super.timestamp(time);
  }

  @Override
  @Nonnull
  public KeyEventBuilder modifierState(@Nonnull Modifier modifier, boolean state) {
    return (KeyEventBuilder) super.modifierState(modifier, state);
  }

  @Override
  @Nonnull
  public KeyEventBuilder modifier(int modifier) {
    return (KeyEventBuilder) super.modifier(modifier);
  }

  @Nonnull
  public KeyEventBuilder characters(@Nonnull String characters) {
    this.characters = characters;
    return this;
  }

  @Nonnull
  public KeyEventBuilder code(@Nonnull KeyCode code) {
    this.code = code;
    return this;
  }

  @Nonnull
  public KeyEventBuilder location(@Nonnull KeyLocation location) {
    this.location = location;
    return this;
  }

  @Nonnull
  public KeyEventBuilder repeat(boolean repeat) {
    this.repeat = repeat;
    return this;
  }

  @Nonnull
  public KeyEventBuilder locale(@Nonnull Locale locale) {
    this.locale = locale;
    return this;
  }

  @Override
  @Nonnull
  public KeyEvent build() {
    // Overrides build so a key builder gives a KeyEvent from its own pool instead of a plain
    // Event.
    return KeyEvent.obtainKey(this);
  }
}
