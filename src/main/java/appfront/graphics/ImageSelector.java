package appfront.graphics;

import java.net.URI;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Each call to select() builds a new Image from one candidate URI; the caller owns it and must
 * dispose it.
 */
public class ImageSelector {

  @Nullable
  private ImageCandidate candidates;

  @Nonnull
  public ImageSelector append(@Nonnull URI uri, float pixelRatio) {
    // Prepending keeps the most recent candidate first. Because every comparison is strict, ties
    // go to the most recently appended candidate.
    this.candidates = new ImageCandidate(uri, pixelRatio, this.candidates);
    return this;
  }

  @Nonnull
  public Image select(float pixelRatioCandidate) {
    final ImageCandidate candidates = this.candidates;
    if (candidates == null) {
      throw new IllegalStateException("ImageSelector is empty");
    }

    // selects a image candidate. The selection criteria is as follows:
    // 1. Select an image candidate with the same pixel ratio as requested
    // 2. Else select the closest candidate with a pixel ratio in (ratio, ratio + 1]
    // 3. Else select the closest candidate with a smaller pixel ratio
    // 4. Else select the closest candidate, falling back to the most recently appended one

    // select exact pixel ratio
    for (ImageCandidate candidate = candidates; candidate != null; candidate = candidate.next) {
      // The small tolerance absorbs float rounding in ratios such as 1.5.
      if (Math.abs(candidate.pixelRatio - pixelRatioCandidate) < 0.000_01f) {
        return candidate.toImage();
      }
    }

    float distance = Float.POSITIVE_INFINITY;
    ImageCandidate best = null;

    // select the closest slightly larger resolution
    for (ImageCandidate candidate = candidates; candidate != null; candidate = candidate.next) {
      // For a request of 2, the ratios 2.5 and 3 qualify but 3.5 does not; the closest one, 2.5,
      // wins.
      if (pixelRatioCandidate < candidate.pixelRatio
          && candidate.pixelRatio <= pixelRatioCandidate + 1.000_001
          && candidate.distanceTo(pixelRatioCandidate) < distance) {
        distance = candidate.distanceTo(pixelRatioCandidate);
        best = candidate;
      }
    }
    if (best != null) {
      return best.toImage();
    }

    // select the closest smaller resolution
    for (ImageCandidate candidate = candidates; candidate != null; candidate = candidate.next) {
      if (candidate.pixelRatio < pixelRatioCandidate
          && candidate.distanceTo(pixelRatioCandidate) < distance) {
        distance = candidate.distanceTo(pixelRatioCandidate);
        best = candidate;
      }
    }
    if (best != null) {
      return best.toImage();
    }

    // finds the image with the minimal distance
    for (ImageCandidate candidate = candidates; candidate != null; candidate = candidate.next) {
      if (candidate.distanceTo(pixelRatioCandidate) < distance) {
        distance = candidate.distanceTo(pixelRatioCandidate);
        best = candidate;
      }
    }
    if (best != null) {
      return best.toImage();
    }

    // This is reached only when no distance is finite, for example when the request is NaN or
    // infinite.
    return candidates.toImage();
  }

  private static class ImageCandidate {
    @Nonnull public final URI uri;
    public final float pixelRatio;

    @Nullable public final ImageCandidate next;

    public ImageCandidate(@Nonnull URI uri, float pixelRatio, ImageCandidate next) {
      this.uri = uri;
      this.pixelRatio = pixelRatio;
      this.next = next;
    }

    public float distanceTo(float pixelRatioCandidate) {
      return Math.abs(this.pixelRatio - pixelRatioCandidate);
    }

    @Nonnull
    public Image toImage() {
      // The new image starts loading immediately, because the URI constructor calls onStart().
      return new Image(this.uri, this.pixelRatio);
    }
  }
}
