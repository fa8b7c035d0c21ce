/*
 * Thin wrapper that forwards formatting and parsing to a java.text.NumberFormat chosen by one of
 * the static factories: a default-locale number format, a percent format, or a DecimalFormat
 * pattern.
 */
package appfront.text;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;

@SuppressWarnings("UnusedDeclaration")
public class NumberFormat {

  private NumberFormat(java.text.NumberFormat format) {
    this.delegate = format;
  }

  public String format(double value) {
    return delegate.format(value);
  }

  public String format(Number value) {
    return delegate.format(value);
  }

  public Number parse(String value) throws ParseException {
    return delegate.parse(value);
  }

  /**
   * Parses from inoutPos[0] and writes back the index after the last character used; for example,
   * "12ab" from 0 returns 12 and sets 2. On failure java.text returns null and leaves the index
   * unchanged.
   */
  public Number parse(String value, int[] inoutPos) throws NumberFormatException {
    ParsePosition inoutParsePosition = new ParsePosition(inoutPos[0]);
    Number number = delegate.parse(value, inoutParsePosition);
    inoutPos[0] = inoutParsePosition.getIndex();
    return number;
  }

  public static NumberFormat getDecimalFormat() {
    return new NumberFormat(java.text.NumberFormat.getNumberInstance());
  }

  public static NumberFormat getPercentFormat() {
    return new NumberFormat(java.text.NumberFormat.getPercentInstance());
  }

  public static NumberFormat getFormat(String pattern) {
    return new NumberFormat(new DecimalFormat(pattern));
  }

  java.text.NumberFormat delegate;

}
