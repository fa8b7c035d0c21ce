/*
 * Runnable that runs up to three tasks in order on the calling thread.
 */
package appfront.ui;

class SequentialRunnable implements Runnable {

    private final Runnable first;
    private final Runnable second;
    private final Runnable third;

    SequentialRunnable(Runnable first, Runnable second, Runnable third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void run() {
        first.run();
        second.run();
        // Only the third task may be null. The first and second are always run, so a null there
        // throws.
        if (third != null) { third.run(); }
    }
}
