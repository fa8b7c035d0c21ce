/*
 * Holds four measurements of a font at one size, set by the package-private constructor and only
 * read afterwards. Its static block registers the default factory with FontMetricsFactory.
 */
package appfront.graphics;

import com.lanrotro.appfront.graphics.FontMetricsFactory;

public class FontMetrics {

    private float ascender;

    private float capHeight;

    private float descender;

    private float lineHeight;

    static {
        init();
    }

    FontMetrics(
            float ascender,
            float capHeight,
            float descender,
            float lineHeight) {
        this.ascender = ascender;
        this.capHeight = capHeight;
        this.descender = descender;
        this.lineHeight = lineHeight;
    }

    public float getAscender() {
        return this.ascender;
    }

    public float getCapHeight() {
        return this.capHeight;
    }

    public float getDescender() {
        return this.descender;
    }

    public float getLineHeight() {
        return this.lineHeight;
    }

    /**
     * Each call installs a new DefaultFontMetricsFactory; Context2D and Font call this too, so
     * whichever class loads first registers it.
     */
    static void init() {
        FontMetricsFactory.setInstance(new DefaultFontMetricsFactory());
    }
}
