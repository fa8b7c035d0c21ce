/*
 * Implements the factory's two hooks by wrapping the given measurements directly in new
 * TextMetrics and FontMetrics objects, with no further computation.
 */
package appfront.graphics;

import com.lanrotro.appfront.graphics.FontMetricsFactory;

class DefaultFontMetricsFactory extends FontMetricsFactory {

  @Override
  public TextMetrics measureText(float width) {
    return new TextMetrics(width);
  }

  @Override
  public FontMetrics measureFont(float ascender, float capHeight, float underlinePosition, float underlineThickness) {
    return new FontMetrics(ascender, capHeight, underlinePosition, underlineThickness);
  }
}
