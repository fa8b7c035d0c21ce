package com.lanrotro.appfront;

public final class Throwables {

    /**
     * Rethrows the given throwable without it having to be declared.
     * Never returns normally; the return type lets callers write
     * {@code throw sneakyError(t)}.
     * 
     * @param t The throwable to rethrow
     */
    public static Error sneakyError(final Throwable t) {
        // throwUnchecked always throws, so the following return is never reached.
        Throwables.<Error>throwUnchecked(t);
        return new Error();
    }

    /**
     * Type erasure makes this cast unchecked, so a checked exception escapes without a throws
     * clause.
     */
    private static <T extends Throwable> void throwUnchecked(final Throwable t) throws T {
        throw (T) t;
    }

}
