/*
 * Holds a measured text width; loading the class first triggers FontMetrics.init().
 */
package appfront.graphics;

public class TextMetrics {
  static {
    FontMetrics.init();
  }

  private float width;

  TextMetrics(float width) {
    this.width = width;
  }

  public float getWidth() {
    return this.width;
  }
}
