package appfront.util;

import java.util.Collections;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Gathers several failures of one operation into a single unchecked exception. The first failure
 * is the cause; the others are attached as suppressed exceptions.
 */
public class UmbrellaException extends RuntimeException {
  @Nonnull private final Set<Throwable> causes;

  public UmbrellaException(@Nonnull Set<Throwable> causes) {
    super(causes.size() + " exception(s) caught", causes.isEmpty() ? null : causes.iterator().next());
    this.causes = Collections.unmodifiableSet(causes);
    for (Throwable t : causes) {
      if (t != getCause()) {
        addSuppressed(t);
      }
    }
  }

  @Nonnull
  public Set<Throwable> getCauses() {
    return causes;
  }
}
