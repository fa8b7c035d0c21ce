package appfront.property;

/**
 * Judges a single float value and reports the result as a boolean.
 */
public abstract class FloatValueValidator {
  public abstract boolean checkValue(float value);
}
