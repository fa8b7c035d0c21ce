/*
 * Holds two nullable values, with equality and hashing by value, so pairs can serve as map keys or
 * set members.
 */
package appfront.util;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An immutable pair of two values, either of which may be null.
 */
public final class Pair<L, R> {
  @Nullable private final L left;
  @Nullable private final R right;

  private Pair(@Nullable L left, @Nullable R right) {
    this.left = left;
    this.right = right;
  }

  @Nonnull
  public static <L, R> Pair<L, R> create(@Nullable L left, @Nullable R right) {
    return new Pair<>(left, right);
  }

  @Nullable
  public L getLeft() {
    return left;
  }

  @Nullable
  public R getRight() {
    return right;
  }

  @Override
  public boolean equals(Object o) {
    // instanceof also rejects null; type arguments are erased, so only the two values are
    // compared.
    if (!(o instanceof Pair)) {
      return false;
    }
    Pair<?, ?> other = (Pair<?, ?>) o;
    return (left == null ? other.left == null : left.equals(other.left))
        && (right == null ? other.right == null : right.equals(other.right));
  }

  @Override
  public int hashCode() {
    // Null counts as 0, e.g. a left hash of 1 and a right hash of 2 give 33.
    return 31 * (left == null ? 0 : left.hashCode()) + (right == null ? 0 : right.hashCode());
  }

  @Override
  public String toString() {
    return "(" + left + ", " + right + ")";
  }
}
