/*
 * Wraps a platform CanvasContext peer with a canvas-style 2D drawing API. Every style setter first
 * forwards the value to the peer and then caches it in a field, so the style getters answer from
 * the cache without asking the peer. The constructor pushes each field's default to the peer right
 * after onStart, so cache and peer begin in step. Path, transform, drawing, text, gradient,
 * pattern and encoding calls go to the peer, and image drawing first maps sub-rects and center
 * rects into the master image's pixel space. release stops the peer and swaps in
 * CanvasContext.EMPTY, after which the getters that check for it throw IllegalStateException.
 */
package appfront.graphics;

import appfront.executor.ExecutorObject;
import appfront.executor.Future;
import appfront.math.Color;
import appfront.math.Point;
import appfront.math.Rect;
import appfront.math.Shadow;

import com.lanrotro.appfront.ArrayUtils;
import com.lanrotro.appfront.Preconditions;
import com.lanrotro.appfront.layer.CanvasContext;

import java.net.URI;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Context2D extends ExecutorObject {

    /**
     * Holds the last fill set, which is a Color, CanvasGradient or CanvasPattern; it starts as a
     * Color, and the constructor's cast relies on that.
     */
    @Nonnull
    private Object fillStyle = Color.OPAQUE_BLACK;

    @Nonnull
    private Font font = Font.DEFAULT;

    private float textSize = 10.0f;

    private float globalAlpha = 1.0f;

    @Nonnull
    private CompositeOperation globalCompositeOperation = CompositeOperation.SOURCE_OVER;

    @Nonnull
    private LineCap lineCap = LineCap.BUTT;

    @Nonnull
    private LineJoin lineJoin = LineJoin.MITER;

    private float lineWidth = 1.0f;

    private float miterLimit = 10.0f;

    /**
     * The default shadow has a zero offset, 0.0f for its float parameter and a Color whose
     * components are all zero.
     */
    @Nonnull
    private Shadow shadow = Shadow.create(
            Point.create(0.0f, 0.0f), 0.0f, Color.create(0.0f, 0.0f, 0.0f, 0.0f));

    @Nonnull
    private Object strokeStyle = Color.OPAQUE_BLACK;

    @Nonnull
    private TextAlign textAlign = TextAlign.START;

    @Nonnull
    private TextBaseline textBaseline = TextBaseline.ALPHABETIC;

    private boolean imageSmoothingEnabled = true;

    /**
     * Starts empty; setLineDash replaces it, and getLineDash hands back what
     * ArrayUtils.cloneFloats returns rather than this reference.
     */
    @Nonnull
    private float[] lineDash = new float[0];

    private float lineDashOffset = 0.0f;

    /**
     * release replaces this with CanvasContext.EMPTY, and the style getters compare against that
     * sentinel by identity to detect a released context.
     */
    @Nonnull
    private CanvasContext peer;

    static {
        // Registers the default font metrics factory when this class is first initialized, before
        // any context is built; Font and FontMetrics make the same call from their own static
        // blocks.
        FontMetrics.init();
    }

    Context2D(@Nonnull CanvasContext peer) {
        this.peer = peer;
        // onStart runs before any setter, so the peer is started when it receives the initial
        // state. The calls that follow copy every cached default to the peer, and both casts hold
        // because both styles start as Color.OPAQUE_BLACK.
        this.peer.onStart();
        this.peer.setFillColor((Color) fillStyle);
        this.peer.setFont(font.getPlatformFont());
        this.peer.setAlpha(globalAlpha);
        this.peer.setCompositeOperation(globalCompositeOperation);
        this.peer.setLineCap(lineCap);
        this.peer.setLineJoin(lineJoin);
        this.peer.setLineWidth(lineWidth);
        this.peer.setMiterLimit(miterLimit);
        this.peer.setShadow(shadow);
        this.peer.setStrokeColor((Color) strokeStyle);
        this.peer.setTextAlign(textAlign);
        this.peer.setTextBaseline(textBaseline);
        this.peer.setTextSize(textSize);
        this.peer.setSmoothing(imageSmoothingEnabled);
        this.peer.setLineDash(lineDash, lineDashOffset);
    }

    @Nullable
    @Override
    public <T> T getAdapter(@Nonnull Class<T> clazz) {
        // The peer gets the first chance to adapt, and only a null from it falls back to the
        // ExecutorObject lookup. The cast is unchecked.
        Object result = peer.getAdapter(clazz);
        return result == null ? super.getAdapter(clazz) : (T) result;
    }

    void release() {
        // Stops the peer before dropping it, so the sentinel is in place only after onStop has
        // run.
        peer.onStop();
        peer = CanvasContext.EMPTY;
    }

    @Nonnull
    public Object getFillStyle() {
        // Returns whichever of the three setFillStyle overloads ran last, so callers must check
        // the runtime type.
        if (peer == CanvasContext.EMPTY) {
            throw new IllegalStateException();
        } else {
            return fillStyle;
        }
    }

    public void setFillStyle(@Nonnull Color style) {
        // The peer is called first and the field second, so if the peer call throws, the cached
        // style keeps its old value. Every setter below follows the same order.
        this.peer.setFillColor(style);
        fillStyle = style;
    }

    public void setFillStyle(@Nonnull CanvasGradient style) {
        this.peer.setFillGradient(style.peer);
        fillStyle = style;
    }

    public void setFillStyle(@Nonnull CanvasPattern style) {
        this.peer.setFillPattern(style.peer);
        fillStyle = style;
    }

    @Nonnull
    public Font getFont() {
        if (peer == CanvasContext.EMPTY) {
            throw new IllegalStateException();
        } else {
            return font;
        }
    }

    public void setFont(@Nonnull Font font) {
        // The peer takes the platform TextMeasurer, while the field keeps the Font itself so that
        // getFont returns the caller's object.
        this.peer.setFont(font.getPlatformFont());
        this.font = font;
    }

    public float getGlobalAlpha() {
        if (peer == CanvasContext.EMPTY) {
            throw new IllegalStateException();
        } else {
            return globalAlpha;
        }
    }

    public void setGlobalAlpha(float alpha) {
        this.peer.setAlpha(alpha);
        this.globalAlpha = alpha;
    }

    @Nonnull
    public CompositeOperation getGlobalCompositeOperation() {
        if (peer == CanvasContext.EMPTY) {
            throw new IllegalStateException();
        } else {
            return globalCompositeOperation;
        }
    }

    public void setGlobalCompositeOperation(@Nonnull CompositeOperation operation) {
        this.peer.setCompositeOperation(operation);
        this.globalCompositeOperation = operation;
    }

    @Nonnull
    public LineCap getLineCap() {
        if (peer == CanvasContext.EMPTY) {
            throw new IllegalStateException();
        } else {
            return lineCap;
        }
    }

    public void setLineCap(@Nonnull LineCap lineCap) {
        this.peer.setLineCap(lineCap);
        this.lineCap = lineCap;
    }

    @Nonnull
    public LineJoin getLineJoin() {
        if (peer == CanvasContext.EMPTY) {
            throw new IllegalStateException();
        } else {
            return lineJoin;
        }
    }

    public void setLineJoin(@Nonnull LineJoin lineJoin) {
        this.peer.setLineJoin(lineJoin);
        this.lineJoin = lineJoin;
    }

    public float getLineWidth() {
        if (peer == CanvasContext.EMPTY) {
            throw new IllegalStateException();
        } else {
            return lineWidth;
        }
    }

    public void setLineWidth(float lineWidth) {
        this.peer.setLineWidth(lineWidth);
        this.lineWidth = lineWidth;
    }

    public float getMiterLimit() {
        if (peer == CanvasContext.EMPTY) {
            throw new IllegalStateException();
        } else {
            return miterLimit;
        }
    }

    public void setMiterLimit(float miterLimit) {
        this.peer.setMiterLimit(miterLimit);
        this.miterLimit = miterLimit;
    }

    @Nonnull
    public Shadow getShadow() {
        if (peer == CanvasContext.EMPTY) {
            throw new IllegalStateException();
        } else {
            return shadow;
        }
    }

    public void setShadow(@Nonnull Shadow shadow) {
        this.peer.setShadow(shadow);
        this.shadow = shadow;
    }

    public void clearShadow() {
        this.peer.clearShadow();
    }

    @Nonnull
    public Object getStrokeStyle() {
        if (peer == CanvasContext.EMPTY) {
            throw new IllegalStateException();
        } else {
            return strokeStyle;
        }
    }

    public void setStrokeStyle(@Nonnull Color style) {
        this.peer.setStrokeColor(style);
        this.strokeStyle = style;
    }

    public void setStrokeStyle(@Nonnull CanvasGradient style) {
        this.peer.setStrokeGradient(style.peer);
        this.strokeStyle = style;
    }

    public void setStrokeStyle(@Nonnull CanvasPattern style) {
        this.peer.setStrokePattern(style.peer);
        this.strokeStyle = style;
    }

    @Nonnull
    public TextAlign getTextAlign() {
        if (peer == CanvasContext.EMPTY) {
            throw new IllegalStateException();
        } else {
            return textAlign;
        }
    }

    public void setTextAlign(@Nonnull TextAlign textAlign) {
        this.peer.setTextAlign(textAlign);
        this.textAlign = textAlign;
    }

    @Nonnull
    public TextBaseline getTextBaseline() {
        if (peer == CanvasContext.EMPTY) {
            throw new IllegalStateException();
        } else {
            return textBaseline;
        }
    }

    public void setTextBaseline(@Nonnull TextBaseline textBaseline) {
        this.peer.setTextBaseline(textBaseline);
        this.textBaseline = textBaseline;
    }

    public float getTextSize() {
        if (peer == CanvasContext.EMPTY) {
            throw new IllegalStateException();
        } else {
            return textSize;
        }
    }

    /**
     * Text size is kept apart from the Font, and the peer receives the two separately, as it does
     * in the constructor.
     */
    public void setTextSize(float textSize) {
        this.peer.setTextSize(textSize);
        this.textSize = textSize;
    }

    public float getBackingStorePixelRatio() {
        // This value is read from the peer's scale on each call; there is no cached field for it.
        return this.peer.getScale();
    }

    public boolean isImageSmoothingEnabled() {
        if (peer == CanvasContext.EMPTY) {
            throw new IllegalStateException();
        } else {
            return imageSmoothingEnabled;
        }
    }

    public void setImageSmoothingEnabled(boolean imageSmoothingEnabled) {
        this.peer.setSmoothing(imageSmoothingEnabled);
        this.imageSmoothingEnabled = imageSmoothingEnabled;
    }

    @Nonnull
    public float[] getLineDash() {
        if (peer == CanvasContext.EMPTY) {
            throw new IllegalStateException();
        } else {
            // The caller gets what ArrayUtils.cloneFloats returns, not the field itself, and
            // checkNotNull backs the @Nonnull promise on the return.
            return Preconditions.checkNotNull(ArrayUtils.cloneFloats(lineDash));
        }
    }

    public float getLineDashOffset() {
        if (peer == CanvasContext.EMPTY) {
            throw new IllegalStateException();
        } else {
            return lineDashOffset;
        }
    }

    public void setLineDash(@Nonnull float[] intervals, float offset) {
        // The peer receives the caller's array as given, while the field stores the cloneFloats
        // result. The offset is stored alongside it so the two stay paired.
        this.peer.setLineDash(intervals, offset);
        this.lineDash = Preconditions.checkNotNull(ArrayUtils.cloneFloats(intervals));
        this.lineDashOffset = offset;
    }

    public void beginPath() {
        this.peer.beginPath();
    }

    public void fill() {
        this.peer.fill();
    }

    public void stroke() {
        this.peer.stroke();
    }

    public void clip() {
        this.peer.clip();
    }

    public void moveTo(float x, float y) {
        this.peer.moveTo(x, y);
    }

    public void closePath() {
        this.peer.closePath();
    }

    public void lineTo(float x, float y) {
        this.peer.lineTo(x, y);
    }

    public void quadraticCurveTo(float cpx, float cpy, float x, float y) {
        this.peer.quadraticCurveTo(cpx, cpy, x, y);
    }

    public void bezierCurveTo(float cp1x, float cp1y, float cp2x, float cp2y, float x, float y) {
        this.peer.bezierCurveTo(cp1x, cp1y, cp2x, cp2y, x, y);
    }

    public void arcTo(float x1, float y1, float x2, float y2, float radius) {
        this.peer.arcTo(x1, y1, x2, y2, radius);
    }

    public void arc(
            float x,
            float y,
            float radius,
            float startAngle,
            float endAngle,
            boolean anticlockwise) {
        this.peer.arc(x, y, radius, startAngle, endAngle, anticlockwise);
    }

    public void rect(float x, float y, float width, float height) {
        this.peer.rect(x, y, width, height);
    }

    public boolean isPointInPath(float x, float y) {
        return this.peer.isPointInPath(x, y);
    }

    public void scale(float x, float y) {
        this.peer.scale(x, y);
    }

    public void rotate(float angle) {
        this.peer.rotate(angle);
    }

    public void translate(float x, float y) {
        this.peer.translate(x, y);
    }

    public void transform(float a, float b, float c, float d, float e, float f) {
        // Multiplies the given matrix onto the current transform, whereas setTransform passes the
        // six values to the peer's setTransform.
        this.peer.multiplyTransform(a, b, c, d, e, f);
    }

    public void setTransform(float a, float b, float c, float d, float e, float f) {
        this.peer.setTransform(a, b, c, d, e, f);
    }

    public void save() {
        this.peer.save();
    }

    public void restore() {
        this.peer.restore();
    }

    public void clearRect(float x, float y, float width, float height) {
        this.peer.clearRect(x, y, width, height);
    }

    public void drawImage(@Nonnull Image image, float x, float y) {
        // A center rect equal to Rect.UNIT means the image is drawn in one piece. Anything else
        // goes through drawSubImage, which treats the area outside the center rect separately.
        if (image.getCenterRect().equals(Rect.UNIT)) {
            if (image.getSubRect().equals(Rect.UNIT)) {
                // A UNIT sub-rect means the image covers its whole master, so it is drawn at its
                // own size.
                this.peer.drawImage(image, x, y);
            } else {
                // Otherwise the sub-rect is a fraction of the master: with a 200-wide master and a
                // region.x() of 0.25, the source starts at x 50. Source and destination both keep
                // the image's own width and height, so nothing is scaled.
                Rect region = image.getSubRect();
                Image img = image.resolveMaster();
                this.peer.drawImageClipped(
                        image,
                        img.getWidth() * region.x(),
                        img.getHeight() * region.y(),
                        image.getWidth(),
                        image.getHeight(),
                        x,
                        y,
                        image.getWidth(),
                        image.getHeight());
            }
        } else {
            drawSubImage(
                    image,
                    0.0f,
                    0.0f,
                    image.getWidth(),
                    image.getHeight(),
                    x,
                    y,
                    image.getWidth(),
                    image.getHeight());
        }
    }

    public void drawImage(
            @Nonnull Image image, float x, float y, float width, float height) {
        if (image.getCenterRect().equals(Rect.UNIT)) {
            if (image.getSubRect().equals(Rect.UNIT)) {
                // The whole-master image is scaled straight into the width by height box.
                this.peer.drawImageScaled(image, x, y, width, height);
            } else {
                // Uses the same master-space offset as the three-argument overload, but the
                // destination box is width by height, so the source region is stretched to fit.
                Rect region = image.getSubRect();
                Image img = image.resolveMaster();
                this.peer.drawImageClipped(
                        image,
                        img.getWidth() * region.x(),
                        img.getHeight() * region.y(),
                        image.getWidth(),
                        image.getHeight(),
                        x,
                        y,
                        width,
                        height);
            }
        } else {
            // The whole image is the source, and drawSubImage stretches only its center part.
            drawSubImage(
                    image,
                    0.0f,
                    0.0f,
                    image.getWidth(),
                    image.getHeight(),
                    x,
                    y,
                    width,
                    height);
        }
    }

    public void drawImage(
            @Nonnull Image image,
            float sx,
            float sy,
            float sw,
            float sh,
            float dx,
            float dy,
            float dw,
            float dh) {
        // Source coordinates are in the image's own units. The check rejects empty rects, sources
        // that start at or past the right or bottom edge, and sources that end at or before the
        // left or top edge.
        float width = image.getWidth();
        float height = image.getHeight();
        if (!(0.0f < sw && (0.0f < sh && (sx < width && (sy < height && (0.0f < sx + sw && (0.0f < sy + sh && (0.0f < dw && 0.0f < dh)))))))) {
            // Empty or entirely outside of the source image, nothing to do.
        } else {
            // Trims the part left of the image and moves the destination by the same fraction. For
            // example, sx -10, sw 40, dx 0 and dw 80 give a scale of 2, so dx becomes 20, dw 60,
            // sw 30 and sx 0. dx is updated before dw and sw because it reads their old values.
            if (sx < 0.0f) {
                dx += -sx * dw / sw;
                dw += sx * dw / sw;
                sw += sx;
                sx = 0.0f;
            }

            // Applies the same trim to the top edge, using the ratio of dh to sh.
            if (sy < 0.0f) {
                dy += -sy * dh / sh;
                dh += sy * dh / sh;
                sh += sy;
                sy = 0.0f;
            }

            // Trims whatever runs past the right edge. With width 100, sx 80, sw 40 and dw 80, 20
            // source units are removed, so dw drops by 40 to 40 and sw becomes 20. The left trim
            // has already run, so sx is at least zero here.
            if (width < sx + sw) {
                dw -= (sx + sw - width) * dw / sw;
                sw = width - sx;
            }
            // Applies the same trim to the bottom edge.
            if (height < sy + sh) {
                dh -= (sy + sh - height) * dh / sh;
                sh = height - sy;
            }

            // The clipped source is shifted into master space by the sub-rect's offset before the
            // peer draws it.
            if (image.getCenterRect().equals(Rect.UNIT)) {
                Rect region = image.getSubRect();
                Image img = image.resolveMaster();
                float dxo = img.getWidth() * region.x();
                float dyo = img.getHeight() * region.y();
                this.peer.drawImageClipped(image, dxo + sx, dyo + sy, sw, sh, dx, dy, dw, dh);
            } else {
                // For center-rect images the clipped source stays in image units, because
                // drawSubImage adds the master offset itself.
                drawSubImage(image, sx, sy, sw, sh, dx, dy, dw, dh);
            }
        }
    }

    /**
     * Draws an image whose center rect is not UNIT. The center rect splits the source rect into
     * borders and a middle; the borders keep their source size in the destination, and only the
     * middle absorbs the rest of the destination box. The peer receives the master image together
     * with the outer and center edges of both the source and the destination.
     */
    private void drawSubImage(
            @Nonnull Image image,
            float sx,
            float sy,
            float sw,
            float sh,
            float dx,
            float dy,
            float dw,
            float dh) {
        // Only the destination size is checked here.
        if (!(0.0f < dw && 0.0f < dh)) {
            // Empty destination rect, nothing to do.
        } else {
            Rect region = image.getSubRect();
            Image img = image.resolveMaster();

            // regionx and updatex are the sub-rect's top-left corner in master pixels. Left, top,
            // right and bottom are the requested source rect in that same space.
            float regionx = img.getWidth() * region.x();
            float updatex = img.getHeight() * region.y();

            float width = image.getWidth();
            float height = image.getHeight();

            float left = regionx + sx;
            float top = updatex + sy;
            float right = left + sw;
            float bottom = top + sh;

            Rect centerRect = image.getCenterRect();
            // The center rect is given in fractions of the image's own size and offset by the
            // sub-rect corner. It is then clamped to the source rect, so a partial source keeps
            // only its share of the center.
            float cleft = Math.max(left, regionx + centerRect.x() * width);
            float ctop = Math.max(top, updatex + centerRect.y() * height);
            float cright = Math.min(right, regionx + (centerRect.x() + centerRect.width()) * width);
            float cbottom = Math.min(bottom, updatex + (centerRect.y() + centerRect.height()) * height);

            float dleft = dx;
            float dtop = dy;
            float dright = dx + dw;
            float dbottom = dy + dh;

            // Each destination center edge is inset by the unscaled source border, so a border 10
            // source units wide stays 10 units wide however large dw is.
            float cdleft = dleft + (cleft - left);
            float cdtop = dtop + (ctop - top);
            float cdright = dright - (right - cright);
            float cdbottom = dbottom - (bottom - cbottom);

            // When the two borders together are wider than the destination, the center collapses
            // to one point that splits dw in the ratio of the borders. With dleft 0, borders of 10
            // and 30 and a dw of 20, cdleft is 10 and cdright is -10, so both become 10 times 20
            // over 40, which is 5.
            if (cdright < cdleft) {
                cdright = cdleft = dleft + (cdleft - dleft) * dw / ((cdleft - dleft) + (dright - cdright));
            }

            // Applies the same collapse vertically, in the ratio of the top and bottom borders.
            if (cdbottom < cdtop) {
                cdbottom = cdtop = dtop + (cdtop - dtop) * dh / ((cdtop - dtop) + (dbottom - cdbottom));
            }

            // The master image, not the sub-image, is handed over, because all source coordinates
            // are already in master pixels.
            this.peer.drawImageRegion(
                    img, left, top, cleft, ctop, cright, cbottom, right, bottom, dleft, dtop, cdleft,
                    cdtop, cdright, cdbottom, dright, dbottom);
        }
    }


    public void fillRect(float x, float y, float width, float height) {
        this.peer.fillRect(x, y, width, height);
    }

    public void fillText(@Nonnull String text, float x, float y) {
        this.peer.fillText(text, x, y);
    }

    public void fillText(
            @Nonnull String text, float x, float y, float width) {
        // Passes the maximum width on to the peer's fillTextWidth variant.
        this.peer.fillTextWidth(text, x, y, width);
    }

    @Nonnull
    public TextMetrics measureText(@Nonnull String text) {
        return this.peer.measureText(text);
    }

    public void strokeRect(float x, float y, float width, float height) {
        this.peer.strokeRect(x, y, width, height);
    }

    public void strokeText(@Nonnull String text, float x, float y) {
        this.peer.strokeText(text, x, y);
    }

    public void strokeText(
            @Nonnull String text, float x, float y, float width) {
        this.peer.strokeTextWidth(text, x, y, width);
    }

    @Nonnull
    public CanvasGradient createLinearGradient(
            float x0, float y0, float x1, float y1, @Nonnull Color... colors) {
        // Spreads the stops evenly from 0 to 1, so three colors give 0, 0.5 and 1. With fewer than
        // two colors these values are never used, because the next overload throws
        // IllegalArgumentException.
        float[] locations = new float[colors.length];
        for (int ii = 0; ii < colors.length; ++ii) {
            locations[ii] = ii / (float) (colors.length - 1);
        }
        return createLinearGradient(x0, y0, x1, y1, colors, locations);
    }

    @Nonnull
    public CanvasGradient createLinearGradient(
            float x0,
            float y0,
            float x1,
            float y1,
            @Nonnull Color[] colors,
            @Nonnull float[] locations) {
        // At least two colors are needed, and each must have a location. The locations go through
        // LinearGradient.monotonicLocations before the peer sees them.
        if (colors.length < 2 || colors.length != locations.length) {
            throw new IllegalArgumentException();
        }
        return
                new CanvasGradient(
                        this.peer.createLinearGradient(
                                x0, y0, x1, y1, colors, LinearGradient.monotonicLocations(locations)));
    }

    @Nonnull
    public CanvasGradient createRadialGradient(
            float x, float y, float radius, @Nonnull Color... colors) {
        // Uses the same even spacing and two-color minimum as the linear version.
        float[] locations = new float[colors.length];
        for (int ii = 0; ii < colors.length; ++ii) {
            locations[ii] = ii / (float) (colors.length - 1);
        }
        return createRadialGradient(x, y, radius, colors, locations);
    }

    @Nonnull
    public CanvasGradient createRadialGradient(
            float x,
            float y,
            float radius,
            @Nonnull Color[] colors,
            @Nonnull float[] locations) {
        if (colors.length < 2 || colors.length != locations.length) {
            throw new IllegalArgumentException();
        }
        // Radial gradients put their stops through the same LinearGradient.monotonicLocations
        // step.
        return
                new CanvasGradient(
                        this.peer.createRadialGradient(
                                x, y, radius, colors, LinearGradient.monotonicLocations(locations)));
    }

    @Nonnull
    public CanvasPattern createPattern(@Nonnull Image image) {
        // An image that adapts to this very peer is this canvas's own output, so it is refused as
        // a pattern source.
        if (image.getAdapter(CanvasContext.class) == this.peer) {
            throw new IllegalArgumentException("Cannot draw image into itself");
        }
        return new CanvasPattern(this.peer.createPattern(image));
    }

    @Nonnull
    public Future<ByteBuffer> toJPEGRepresentation(float quality) {
        // Encoding runs on the peer and completes through a Future; quality is passed through
        // unchanged.
        return this.peer.encodeJpeg(quality);
    }

    @Nonnull
    public Future<ByteBuffer> toPNGRepresentation() {
        return this.peer.encodePng();
    }

    @Nonnull
    public Future<URI> writeJPEGRepresentationToSavedPhotosAlbum(float quality) {
        // Saving to the photos album also completes through a Future, which holds a URI.
        return this.peer.saveJpegToPhotosAlbum(quality);
    }

    @Nonnull
    public Future<URI> writePNGRepresentationToSavedPhotosAlbum() {
        return this.peer.savePngToPhotosAlbum();
    }
}
