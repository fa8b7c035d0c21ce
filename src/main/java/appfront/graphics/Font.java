/*
 * Describes a canvas font by family, style and weight, and loads the matching platform
 * TextMeasurer once, in the constructor, through FontProviderHolder's provider. Context2D passes
 * that measurer to its canvas peer, and the text sizing calls go straight to it. metricsOfSize
 * keeps per-size FontMetrics in a most-recently-used linked list, so repeated sizes skip the
 * provider. Every field is final except that list, which is changed without locking.
 */
package appfront.graphics;

import appfront.device.Device;
import appfront.device.SystemType;
import appfront.executor.Executor;
import appfront.executor.Future;
import appfront.executor.Priority;
import appfront.io.ResourceRequest;
import appfront.math.Size;
import appfront.runtime.AdaptableObject;

import com.lanrotro.appfront.Preconditions;
import com.lanrotro.appfront.graphics.FontProviderHolder;
import com.lanrotro.appfront.layer.TextMeasurer;

import java.net.URI;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A font representation for canvas drawing, using a platform-specific font object. Do not use for
 * label text, just canvas graphics.
 */
public final class Font extends AdaptableObject {

    /**
     * Built through the no-argument constructor, so it carries the platform default family with
     * NORMAL style and REGULAR weight; Context2D starts with it.
     */
    @Nonnull
    public static final Font DEFAULT = new Font();

    @Nullable
    private SizeEntry cache;

    @Nonnull
    private final String family;

    @Nonnull
    private final FontStyle style;

    @Nonnull
    private final FontWeight weight;

    @Nonnull
    private final TextMeasurer platformFont;

    static {
        FontMetrics.init();
    }

    public Font() {
        this(null, null, null);
    }

    public Font(@Nullable String family) {
        this(family, null, null);
    }

    public Font(@Nullable String family, @Nullable FontStyle style) {
        this(family, style, null);
    }

    public Font(@Nullable String family, @Nullable FontWeight weight) {
        this(family, null, weight);
    }

    public Font(
            @Nullable String family,
            @Nullable FontStyle style,
            @Nullable FontWeight weight) {
        // A null family is replaced by a default chosen from the current device's SystemType, and
        // a null style or weight falls back to NORMAL or REGULAR.
        if (family == null) {
            // Set reasonable defaults
            if (Device.currentDevice().getSystemType() == SystemType.IOS) {
                family = "Hiragino Kaku Gothic ProN";
            } else {
                family = "sans-serif";
            }
        }
        this.family = family;
        this.style = style == null ? FontStyle.NORMAL : style;
        this.weight = weight == null ? FontWeight.REGULAR : weight;
        this.platformFont =
                FontProviderHolder.getProvider().loadTypeface(this.family, this.style, this.weight);
    }

    public Font(@Nonnull URI uri) {
        // For a URI font the family is the URI's text, and the font is loaded from the URI
        // resolved against ResourceRequest's base URI.
        this.family = Preconditions.checkNotNull(uri.toString());
        this.style = FontStyle.NORMAL;
        this.weight = FontWeight.REGULAR;
        this.platformFont =
                FontProviderHolder.getProvider().loadFontFromUri(
                        Preconditions.checkNotNull(ResourceRequest.getBaseUri().resolve(uri)));
    }

    @Nullable
    @Override
    public <T> T getAdapter(@Nonnull Class<T> clazz) {
        // Only TextMeasurer is answered here; any other class goes to AdaptableObject.
        if (TextMeasurer.class == clazz) {
            return (T) platformFont;
        } else {
            return super.getAdapter(clazz);
        }
    }

    @Nonnull
    public String getFamily() {
        return family;
    }

    @Nonnull
    public FontStyle getStyle() {
        return style;
    }

    @Nonnull
    public FontWeight getWeight() {
        return weight;
    }

    @Nonnull
    public FontMetrics metricsOfSize(float size) {
        return entryForSize(size).metrics;
    }

    /**
     * A hit moves its entry to the head and returns it without trimming. A miss walks to index 64,
     * cuts off everything after it, then pushes a new entry built from
     * platformFont.getFontMetrics, so the list never exceeds 66 entries.
     */
    private SizeEntry entryForSize(float size) {
        // Walk the list from newest to oldest entry. Clear the rest if cache size is reached.
        SizeEntry entry = cache;
        SizeEntry parent = null;
        int count = 0;
        while (entry != null) {
            if (entry.size == size) {
                if (parent != null) {
                    // Move the found entry to the front of the list for faster lookup next time.
                    parent.next = entry.next;
                    entry.next = cache;
                    cache = entry;
                }
                return entry;
            }
            // This check comes after the size comparison, so the entry at index 64 can still be
            // found before the tail behind it is dropped.
            if (count == 64) {
                // Clear the rest of the list.
                entry.next = null;
                break;
            }
            parent = entry;
            entry = entry.next;
            ++count;
        }

        // Create the new list head. Existing list head (if not null) becomes the next entry.
        entry = new SizeEntry(size, platformFont.getFontMetrics(size), cache);
        cache = entry;
        return entry;
    }

    @Nonnull
    public Size sizeOfText(@Nonnull String text, float size, float spacing) {
        return platformFont.measureText(text, size, spacing);
    }

    @Nonnull
    public Size sizeOfTextWithWidth(
            @Nonnull String text, float size, float spacing, float maxWidth) {
        return platformFont.measureTextBounded(text, size, spacing, maxWidth);
    }

    @Nonnull
    public Future<Font> prefetch() {
        // The continuation built from FontThen runs on the calling executor at RENDER priority
        // once the platform font has finished loading.
        return platformFont.load().then(new FontThen(this), Executor.currentExecutor(), Priority.RENDER);
    }

    @Nonnull
    TextMeasurer getPlatformFont() {
        return platformFont;
    }

    private static class SizeEntry {

        public final float size;

        @Nonnull
        public final FontMetrics metrics;

        @Nullable
        public SizeEntry next;

        public SizeEntry(
                float size, @Nonnull FontMetrics metrics, @Nullable SizeEntry next) {
            this.size = size;
            this.metrics = metrics;
            this.next = next;
        }
    }
}
