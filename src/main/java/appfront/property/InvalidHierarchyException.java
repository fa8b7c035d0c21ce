package appfront.property;

import javax.annotation.Nullable;

/**
 * Unchecked exception whose four constructors pass an optional message and cause straight to
 * RuntimeException, so throwers need no throws clause.
 */
public class InvalidHierarchyException extends RuntimeException {
    public InvalidHierarchyException() {
    }

    public InvalidHierarchyException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    public InvalidHierarchyException(@Nullable String message) {
        super(message);
    }

    public InvalidHierarchyException(@Nullable Throwable cause) {
        super(cause);
    }
}
