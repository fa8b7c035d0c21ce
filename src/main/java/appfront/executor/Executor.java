package appfront.executor;

import com.lanrotro.appfront.AnimationContext;
import com.lanrotro.appfront.ArrayUtils;
import com.lanrotro.appfront.ExecutorLoop;
import com.lanrotro.appfront.ExecutorPropertyContext;
import com.lanrotro.appfront.ExecutorProvider;
import com.lanrotro.appfront.Platform2;
import com.lanrotro.appfront.Preconditions;
import com.lanrotro.appfront.Throwables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A single-thread scheduler that keeps one run-time ordered heap per priority and asks the waker
 * to wake at the earliest pending run time. Its state only moves forward, from RUNNING through
 * SHUTDOWN or STOP to TERMINATED.
 */
public class Executor {

    private static @Nullable
    Executor uiInstance;

    /**
     * Facilitate faster lookup of executor by thread.
     */
    private static @Nullable Executor lastFound;
    @Nonnull
    static final Priority defaultPriority = Priority.BACKGROUND;

    private static final Map<Thread, Executor> executorsByThread = new HashMap<Thread, Executor>();
    private static ExecutorProvider factory = new ThrowingExecutorFactory();

    @Nonnull
    public static Executor currentExecutor() throws InvalidThreadAccessException {
        final Thread currentThread = Thread.currentThread();
        Executor exec = Executor.of(currentThread);
        if(null == exec) {
            synchronized (executorsByThread){
                // The lookup is repeated under the map lock before failing, since the unlocked
                // fast path reads lastFound without synchronization.
                exec = Executor.of(currentThread);
                if(null == exec) {
                    throw new InvalidThreadAccessException();
                }
            }
        }
        return exec;
    }

    /**
     * @return The executor operating on the UI thread. Null if there isn't one.
     */
    @Nullable
    public static Executor uiExecutor(){
        return uiInstance;
    }

    @Nullable
    public static Executor of(@Nullable Thread thread) {
        // lastFound is read without the lock as a fast path; a miss or a different thread falls
        // back to the map. The cache is only updated on a hit, so looking up an unknown thread
        // keeps the previous entry.
        Executor result = lastFound;
        if(result == null || result.thread != thread) {
            synchronized (executorsByThread){
                result = executorsByThread.get(thread);
                if(result != null){
                    lastFound = result;
                }
            }
        }

        return result;
    }

    /**
     * Creates a new executor through the registered {@link ExecutorProvider}.
     * @param name The name handed to the provider.
     */
    @Nonnull
    public static Executor newThreadExecutor(@Nonnull String name) {
        return factory.getExecutor(name);
    }

    /**
     * Registers provider of new executors.
     */
    static void setFactory(@Nonnull ExecutorProvider factory){
        Executor.factory = factory;
    }

    private volatile boolean periodicRunsOnShutdown;
    /**
     * This is the head of a stack of pooled tasks linked through nextRecycled, guarded by lock.
     */
    private @Nullable
    ScheduledTask<?> recycledTask;

    @Nonnull Object[] attachedObjects = new Object[0];


    /**
     * The time the waker was last asked to wake at; infinity when nothing is pending.
     */
    private double nextWakeTime = Double.POSITIVE_INFINITY;
    private @Nonnull ExecutorMode mode = ExecutorMode.DEFAULT;
    ExecutorLoop waker = new LoggingSignal(this);

    /**
     * RUNNING    -> -1
     * SHUTDOWN   ->  0
     * STOP       ->  1
     * TIDYING    ->  2
     * TERMINATED ->  3
     */
    private final @Nonnull AtomicInteger state = new AtomicInteger(-1);

    /** One task queue per priority. */
    private final @Nonnull TaskQueue[] priorityQueues;

    /** Sub-arrangement of {@link #priorityQueues} by ExecutorMode.INPUT_TRACKING. */
    private final @Nonnull TaskQueue[] inputQueues;

    private @Nonnull TaskQueue[] activeQueues;

    final @Nonnull Object lock = new Object();

    /**
     * One-shot tasks may run after shutdown by default, while periodic ones, whose flag defaults
     * to false, are cancelled.
     */
    private volatile boolean oneShotRunsOnShutdown = true;

    /** When true, a cancelled task is removed from its queue right away. */
    volatile boolean recycleEnabled = true;
    /**
     * The single thread this executor runs its code on.
     */
    final @Nonnull Thread thread;

    @Nullable
    AnimationContext transactions;

    @Nullable
    ExecutorPropertyContext propagator;

    Executor(boolean ui){
        this(ui, Preconditions.checkNotNull(Thread.currentThread()));
    }

    Executor(boolean ui, @Nonnull Thread thread) {
        // There is one queue per Priority value except ordinal 0, which has no slot under the
        // length-minus-ordinal mapping.
        priorityQueues = new TaskQueue[Priority.values().length-1];
        // inputQueues shares the leading queues, which hold the ordinals from the INPUT_TRACKING
        // priority upward. With five values and that priority at ordinal 3, it keeps indices 0 and
        // 1, that is ordinals 4 and 3.
        inputQueues = new TaskQueue[Priority.values().length - ExecutorMode.INPUT_TRACKING.priority.ordinal()];
        activeQueues = priorityQueues;
        for (int i = 0; i < priorityQueues.length; i++) {
            priorityQueues[i] = new TaskQueue();
        }
        for (int i = 0; i < inputQueues.length; i++) {
            inputQueues[i] = priorityQueues[i];
        }

        synchronized (executorsByThread) {
            final boolean hasUi = null != uiInstance;
            // There may be at most one UI executor and at most one executor per thread. Either
            // violation throws before anything is registered.
            if(ui && hasUi) {
                throw new IllegalStateException();
            }

            if(null != Executor.of(thread)) {
                throw new IllegalStateException();
            }

            // Assignment and registration stay inside the lock, so the checks above and the insert
            // are atomic with respect to other constructors and terminate.
            this.thread = thread;
            executorsByThread.put(thread, this);

            transactions = AnimationContext.forExecutor(this);
            propagator = ExecutorPropertyContext.forExecutor(this);

            if(ui) {
                uiInstance = this;
            }
        }
    }

    /**
     * The mode of loop operation.
     */
    @Nonnull
    public ExecutorMode getMode() {
        synchronized (lock) {
            return mode;
        }
    }

    /**
     * See {@link ExecutorMode}.
     */
    public void setMode(@Nonnull ExecutorMode value) {
        Preconditions.checkNotNull(value);
        TaskQueue earliest = null;
        double f;
        synchronized (lock) {
            if (mode != value) {
                mode = value;
                switch (value) {
                    case DEFAULT:
                        activeQueues = priorityQueues;
                        break;
                    case INPUT_TRACKING:
                        activeQueues = inputQueues;
                        break;
                    default:
                        throw new IllegalStateException();
                }
                earliest = findEarliestQueue();
                // A mode switch can expose queues whose head is earlier than the current wake
                // time. Only an earlier time is pushed to the waker; a later one waits for
                // scheduleWakeup.
                if (earliest != null && (f = earliest.peek().runAt) < nextWakeTime) {
                    nextWakeTime = f;
                    waker.scheduleDelayed(f);
                }
            }
        }
    }

    /**
     * The thread that this executor runs on.
     */
    @Nonnull
    public Thread getThread() {
        return this.thread;
    }

    /** True when called from this executor's thread. */
    public boolean checkAccess() {
        return Thread.currentThread() == thread;
    }

    /** Throws when called from a different thread than this executor's. */
    public void verifyAccess() throws InvalidThreadAccessException{
        if (Thread.currentThread() != thread) {
            throw new InvalidThreadAccessException();
        }
    }

    /**
     * Executes a next eligible task, if any.
     * @return true if a task was run.
     */
    boolean runNextTask() {
        ScheduledTask<?> task = null;
        synchronized (lock) {
            // The task is taken under lock but run outside it, so it can schedule or cancel tasks.
            // The result is false when no active queue had a due head.
            final TaskQueue earliest = findEarliestQueue();
            if (earliest != null) {
                task = earliest.poll();
            }
        }
        if (task != null) {
            task.run();
            return true;
        }
        return false;
    }

    /**
     * Asks the waker to wake up at the time of the earliest pending task,
     * or right away once this executor is terminated.
     */
    void scheduleWakeup() {
        synchronized (lock) {
            // Once terminated, the loop is woken at the current time rather than at a task time,
            // whatever is still queued.
            if (state.get() == 3) {
                waker.scheduleDelayed(Platform2.nowSeconds());
            }
            else {
                TaskQueue earliest = findEarliestQueue();
                // The wake time is recomputed from scratch, so it may move later, or to infinity
                // when no active queue holds a task.
                nextWakeTime = earliest == null ? Double.POSITIVE_INFINITY : earliest.peek().runAt;
                waker.scheduleDelayed(nextWakeTime);
            }
        }
    }

    @Nullable
    private TaskQueue findEarliestQueue() {
        double earliest = Double.POSITIVE_INFINITY;
        TaskQueue earliestQueue = null;
        double now = Platform2.nowSeconds();
        // activeQueues runs in descending ordinal order, so the first queue with a due head wins
        // outright, even if a later queue holds an older due task.
        for (TaskQueue q : activeQueues) {
            ScheduledTask<?> t = q.peek();
            if (t != null) {
                if (t.runAt <= now) {
                    earliestQueue = q;
                    break;
                }
                // When nothing is due, the queue with the nearest future head is chosen. On equal
                // times the earlier, higher-ordinal queue is kept because the comparison is
                // strict.
                if (t.runAt < earliest) {
                    earliest = t.runAt;
                    earliestQueue = q;
                }
            }
        }
        return earliestQueue;
    }

    void setWaker(@Nonnull ExecutorLoop waker) {
        Preconditions.checkNotNull(waker);
        this.waker = waker;
    }

    void onTaskScheduled(@Nonnull ScheduledTask<?> task) {
        // Tasks whose ordinal is below the mode's priority ordinal do not move the wake time.
        // Under INPUT_TRACKING those tasks are outside inputQueues.
        if (mode.priority.ordinal() > task.priority.ordinal()) {
            return;
        }
        // nextWakeTime is only ever lowered here; scheduleWakeup is what raises it again.
        if (task.runAt < nextWakeTime) {
            nextWakeTime = task.runAt;
            waker.scheduleDelayed(task.runAt);
        }
    }

    void reportFailure(@Nonnull Throwable t) {
        waker.handleUncaught(t);
    }

    static class WrappedException extends RuntimeException {
        public WrappedException(Throwable cause) {
            super(cause);
        }
    }

    private static boolean isRunning(int c) {
        return c < 0;
    }

    private static boolean isAtLeast(int c, int s) {
        return c >= s;
    }

    private static boolean isBefore(int c, int s) {
        return c < s;
    }

    private void advanceState(int targetState) {
        for (;;) {
            int c = state.get();
            // The state only moves forward: a target at or below the current state leaves it
            // unchanged.
            if (isAtLeast(c, targetState) ||
                    state.compareAndSet(c, targetState))
                break;
        }
    }

    final void terminate() {
        for (;;) {
            int c = state.get();
            // Termination proceeds from SHUTDOWN only when every queue is empty, and from STOP
            // regardless of queued tasks. RUNNING, TIDYING and TERMINATED return at once.
            if (isRunning(c) || isAtLeast(c, 2) ||
                    c == 0 && !allQueuesEmpty())
                return;
            synchronized (lock) {
                // Only the caller that wins this compare-and-set passes through TIDYING to
                // TERMINATED and runs the cleanup below. A failed compare-and-set rereads the
                // state.
                if (state.compareAndSet(c, 2)) {
                    try {
                        state.set(3);
                    } finally {
                        break;
                    }
                }
            }
        }

        // Cleanup
        if(null != propagator) {
            propagator.release();
            propagator = null;
        }
        if(null != transactions){
            transactions.dispose();
            transactions = null;
        }
        attachedObjects = new Object[0];
        // Unregistering also clears lastFound, which may still point at this executor.
        synchronized (executorsByThread) {
            lastFound = null;
            if(uiInstance == this) {
                uiInstance = null;
            }
            executorsByThread.remove(this.getThread());
        }
    }

    private boolean allQueuesEmpty(){
        for (TaskQueue q : priorityQueues) {
            if(!q.isEmpty()){
                return false;
            }
        }
        return true;
    }

    final boolean isAccepting(boolean includeShutDowns) {
        final int c = state.get();
        // RUNNING always accepts. SHUTDOWN accepts only when the caller's flag allows it. STOP and
        // later states never accept.
        return c == -1 || c == 0 && includeShutDowns;
    }

    @Nonnull
    private List<Runnable> drainQueues() {
        List<Runnable> tasks = new ArrayList<Runnable>();
        for (TaskQueue q : priorityQueues) {
            // drainTo only takes tasks that are already due. The loop below removes the remaining
            // future tasks from a snapshot, since each removal reorders the heap.
            q.drainTo(tasks);
            if (!q.isEmpty()) {
                for (ScheduledTask<?> r : q.toArray()) {
                    if (q.removeElement(r))
                        tasks.add(r);
                }
            }
        }
        return tasks;
    }

    /**
     * Stops accepting new tasks and cancels the pending ones that are not
     * allowed to run on shutdown.
     */
    public void shutdown() {
        synchronized (lock) {
            // This is taken under lock, so no enqueue, which also runs under lock, can fall
            // between the state change and the cancellation.
            advanceState(0);
            cancelPending();
        }
        terminate();
        scheduleWakeup();
    }

    /**
     * Attempts to stop all actively executing tasks, halts the
     * processing of waiting tasks, and returns a list of the tasks that were
     * awaiting execution.
     *
     * <p>This method does not wait for actively executing tasks to
     * terminate.
     * @return list of runnables that were not run when the execution starts to stop
     */
    @Nonnull
    public List<Runnable> shutdownNow() {
        final List<Runnable> tasks;
        synchronized(lock) {
            // STOP makes terminate proceed without looking at the queues.
            advanceState(1);
            tasks = drainQueues();
        }
        terminate();
        scheduleWakeup();
        return tasks;
    }

    /**
     * Notifies all pending tasks that their periodic schedule
     * should be realigned on their next rescheduling. A wake-up is not scheduled.
     */
    void realignAllTasks(){
        for (TaskQueue q : priorityQueues) {
            for (ScheduledTask<?> r : q.toArray()) {
                r.requestRealign();
            }
        }
    }

    public boolean isShutdown() {
        return !isRunning(state.get());
    }

    /**
     * True after a shutdown was requested while termination has not completed yet.
     */
    public boolean isTerminating() {
        // True for SHUTDOWN, STOP and TIDYING.
        int c = state.get();
        return ! isRunning(c) && isBefore(c, 3);
    }

    public boolean isTerminated() {
        return isAtLeast(state.get(), 3);
    }

    boolean removeTask(@Nonnull ScheduledTask<?> t) {
        // The queue index is priorityQueues.length minus the ordinal, so the highest ordinal lands
        // at index 0 and is scanned first. With five Priority values there are four queues:
        // ordinal 4 maps to index 0 and ordinal 1 to index 3.
        TaskQueue q = priorityQueues[priorityQueues.length - t.priority.ordinal()];
        boolean removed = q.removeElement(t);
        // Removing a task may empty the queues after shutdown, so termination is retried here.
        terminate();
        return removed;
    }

    /**
     * Periodic and one-shot tasks have separate run-on-shutdown flags.
     */
    boolean canRun(boolean isPeriodic) {
        return isAccepting(isPeriodic? periodicRunsOnShutdown : oneShotRunsOnShutdown);
    }

    private void enqueue(@Nonnull ScheduledTask<?> r) {

        // A task set to run at positive infinity is dropped without being queued or cancelled.
        if(0 < r.runAt && Double.isInfinite(r.runAt)) return;

        // After shutdown, a task is queued only when the run-on-shutdown flag for its kind is set;
        // otherwise it is cancelled.
        if (isShutdown() && !canRun(r.isPeriodic()))
            r.cancel(false);
        else {
            TaskQueue q = priorityQueues[priorityQueues.length - r.priority.ordinal()];
            q.offer(r);
            // The accept state is checked again after the insert. A task that may no longer run is
            // taken back out and cancelled.
            if (isShutdown() && !canRun(r.isPeriodic()) && removeTask(r))
                r.cancel(false);
        }
    }

    /** Puts a periodic task back into its queue. */
    void requeue(@Nonnull ScheduledTask<?> r){
        if (canRun(true)) {
            TaskQueue q = priorityQueues[priorityQueues.length - r.priority.ordinal()];
            q.offer(r);
            if (!canRun(true) && removeTask(r))
                r.cancel(false);
        }
    }

    void cancelPending() {
        boolean keepOneShots = oneShotRunsOnShutdown;
        boolean keepPeriodics = periodicRunsOnShutdown;
        // When neither kind may run on shutdown, every queued task is cancelled and the queues are
        // cleared wholesale. Otherwise only disallowed kinds and already cancelled tasks are
        // removed.
        if (keepOneShots || keepPeriodics) {
            for (TaskQueue q : priorityQueues) {
                for (ScheduledTask<?> task : q.toArray()) {
                    boolean toCancel = task.isPeriodic() ? !keepPeriodics : !keepOneShots;
                    if (toCancel || task.isCancelled()) {
                        if (q.removeElement(task))
                            task.cancel(false);
                    }
                }
            }
        }
        else {
            for (TaskQueue q : priorityQueues) {
                for (ScheduledTask<?> t : q.toArray()) {
                    t.cancel(false);
                }
                q.clear();
            }
        }
        // Emptying the queues can make a SHUTDOWN executor eligible for termination.
        terminate();
    }

    /**
     * This is a queued unit of work and the future returned to callers. Tasks created by execute
     * are pooled and reused after they finish.
     */
    class ScheduledTask<V> extends ScheduledFuture implements Runnable {

        boolean running;
        boolean recycled;

        /** Position in its queue's heap, or -1 when not queued. */
        int heapIndex;

        /** Next task in the executor's pool of recycled tasks. */
        @Nullable ScheduledTask<?> nextRecycled;

        private boolean realignPending;

        @Nullable Runnable command;

        @Nonnull Priority priority = defaultPriority;

        /** Comparable against Platform2.nowSeconds() */
        double runAt = 0;

        private final double period;

        /**
         * Applies only if {@link #period} indicates that the task is periodic.
         * Otherwise ignored.
         */
        private final boolean maySkipIfDelayed;

        /**
         * Breaks a tie between two ScheduledFuture's runAt when it matches exactly
         * and as such enforcing FIFO discipline.
         */
        int sequence;

        boolean pooled;

        @Nullable V result;

        @Nullable Callable<V> callable;

        @Override
        public int compareTo(Object obj) {
            ScheduledFuture o = (ScheduledFuture) obj;
            return compareDelay(o);
        }

        /**
         * @param period The fixed rate period or:
         *               <ul>
         *                  <li> > 0 means fixed rate. </li>
         *                  <li> 0 means one-shot. </li>
         *                  <li> < 0 means fixed delay. </li>
         *               </ul>
         */
        ScheduledTask(@Nonnull Priority priority, @Nonnull Runnable command, @Nullable V result, double runAt, double period, boolean maySkipIfDelayed) {
            assert !Double.isNaN(runAt);
            assert !Double.isNaN(period);
            this.command = command;
            this.result = result;
            this.priority = priority;
            this.runAt = runAt;
            this.period = period;
            this.maySkipIfDelayed = maySkipIfDelayed;
            this.sequence = sequenceCounter.getAndIncrement();
        }

        /**
         * Constructs a one-shot execution.
         */
        ScheduledTask(@Nonnull Priority priority, @Nonnull Runnable command, @Nullable V result, double runAt) {
            assert !Double.isNaN(runAt);
            this.command = command;
            this.result = result;
            this.priority = priority;
            this.runAt = runAt;
            this.period = 0;
            this.maySkipIfDelayed = false;
            this.sequence = sequenceCounter.getAndIncrement();
        }

        /**
         * Creates a one-shot task that runs a callable.
         */
        ScheduledTask(@Nonnull Priority priority, @Nonnull Callable<V> callable, double runAt) {
            assert !Double.isNaN(runAt);
            this.callable = callable;
            this.priority = priority;
            this.runAt = runAt;
            this.period = 0;
            this.maySkipIfDelayed = false;
            this.sequence = sequenceCounter.getAndIncrement();
        }

        /**
         * Used for tasks pooled in the executor.
         */
        ScheduledTask(@Nonnull Priority priority, @Nonnull Runnable task, double runAt) {
            assert !Double.isNaN(runAt);
            this.command = task;
            this.priority = priority;
            this.runAt = runAt;
            this.period = 0;
            this.maySkipIfDelayed = false;
            this.sequence = sequenceCounter.getAndIncrement();
            pooled = true;
        }

        void reinitialize(@Nonnull Priority priority, @Nonnull Runnable command, double runAt) {
            assert !Double.isNaN(runAt);
            assert pooled;
            assert !recycled;
            this.command = command;
            this.priority = priority;
            this.runAt = runAt;
            this.sequence = sequenceCounter.getAndIncrement();
        }

        @Override
        public double getDelay() {
            return runAt - Platform2.nowSeconds();
        }

        public int compareDelay(@Nonnull ScheduledFuture<?> other) {
            if (other == this) {
                return 0;
            }
            if (other instanceof ScheduledTask<?>) {
                ScheduledTask<?> t = (ScheduledTask<?>)other;
                // Equal runAt falls back to the sequence from creation or reinitialize. Two
                // distinct tasks therefore never compare equal, and equal times run in that order.
                double diff = runAt - t.runAt;
                if (diff < 0) return -1;
                if (diff > 0) return 1;
                if (sequence < t.sequence)
                    return -1;
                else
                    return 1;
            }
            // Other ScheduledFuture kinds are compared by remaining delay and may tie at 0.
            double diff = getDelay() - other.getDelay();
            return diff < 0 ? -1 : (diff > 0) ? 1 : 0;
        }

        @Override
        public boolean isPeriodic() {
            return 0 != period;
        }

        private void rescheduleNext(){
            if (period > 0) {
                runAt = runAt + period;
                if (maySkipIfDelayed || realignPending) {
                    // This moves runAt to the first point on the period grid at or after now.
                    // Example: runAt is 12 after the add, period 2, now 15.5. compensate is 1.75,
                    // ceil gives 2, and runAt becomes 16. When runAt is already ahead by more than
                    // a period, compensate is negative and ceil steps it back toward now.
                    double compensate = (Platform2.nowSeconds() - runAt) / period;
                    runAt = runAt + period * Math.ceil(compensate);
                    realignPending = false;
                }
            } else {
                // A fixed delay is stored as a negative period, so this is now plus the delay:
                // period -3 gives now + 3.
                runAt = (Platform2.nowSeconds()) - period;
            }
            assert !Double.isNaN(runAt);
        }

        /**
         * Requests that the next fixed-rate rescheduling skips ahead
         * to the first period after now.
         */
        public void requestRealign(){
            this.realignPending = true;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // A done task returns false, so only the first cancel completes, dequeues and recycles
            // it.
            synchronized (monitor) {
                if(isDone()) {
                    return false;
                }
                if (running && mayInterruptIfRunning) {
                    thread.interrupt();
                }
                complete(null, null, true);
            }

            if(recycleEnabled) {
                synchronized (lock) {
                    // heapIndex is non-negative only while the task sits in a queue.
                    if (heapIndex >= 0) {
                        removeTask(this);
                    }
                }
            }
            if (pooled) {
                recycleTask(this);
            }
            return true;
        }

        @Override
        void reset() {
            command = null;
            result = null;
            callable = null;
            super.reset();
        }

        @Override
        public void run() {

            final double prepared = Platform2.nowSeconds();
            Object traceObj;
            if(null == command) {
                traceObj = callable;
            } else {
                traceObj = command;
            }

            boolean periodic = isPeriodic();
            if (!canRun(periodic)) {
                cancel(false);
            } else if (pooled) {
                // Pooled tasks run with continues set, so their future is not completed. They are
                // returned to the pool afterwards.
                if (invokeTask(true)) {
                    recycleTask(this);
                }
            } else if (!periodic) {
                invokeTask(false);
            } else if (invokeTask(true)) {
                rescheduleNext();
                synchronized(lock){
                    Executor.this.requeue(this);
                }
            }
            final double invoked = Platform2.nowSeconds();

            // Property callbacks and the transaction commit run after every task. Their failures
            // go to the waker instead of being thrown.
            if(null != Executor.this.propagator) {
                try {
                    Executor.this.propagator.runPendingCallback();
                }
                catch(Throwable t){
                    Executor.this.reportFailure(t);
                }
            }

            final double ran = Platform2.nowSeconds();

            if(null != Executor.this.transactions) {
                try {
                    Executor.this.transactions.commit();
                }
                catch(Throwable t){
                    Executor.this.reportFailure(t);
                }
            }

            final double scheduled = Platform2.nowSeconds();

            // Each phase that takes longer than this many seconds is logged: 0.1 on the UI thread,
            // 0.5 elsewhere.
            double threshold;
            final Executor ui = Executor.uiExecutor();
            if(null != ui && ui.getThread() == Thread.currentThread()){
                threshold = 0.1;
            }
            else {
                threshold = 0.5;
            }

            final double durCalls = invoked - prepared;
            final double durUpdates = ran - invoked;
            final double durScheduling = scheduled - ran;

            if(threshold < durCalls){
                java.util.logging.Logger.getLogger("Executor").warning(
                        String.format("TASK, dur=%.04f run=%s, thread=%s",
                                durCalls, traceObj, Thread.currentThread()));
            }
            if(threshold < durUpdates){
                java.util.logging.Logger.getLogger("Executor").warning(
                        String.format("PROP, dur=%.04f run=%s, thread=%s",
                                durUpdates, traceObj, Thread.currentThread()));
            }
            if(threshold < durScheduling){
                java.util.logging.Logger.getLogger("Executor").warning(
                        String.format("TRXN, dur=%.04f run=%s, thread=%s",
                                durScheduling, traceObj, Thread.currentThread()));
            }
        }

        private boolean invokeTask(boolean continues) {
            beforeRun();

            Runnable task;
            Callable<V> callable;
            V outcome;
            // Fields are read and running is set under monitor, so cancel can tell the task is
            // executing and interrupt the thread.
            synchronized (monitor) {
                if (isDone()) {
                    return false;
                }
                running = true;
                task = this.command;
                callable = this.callable;
                outcome = this.result;
            }

            try {
                if(null == task) {
                    assert callable != null;
                    outcome = callable.call();
                }
                else {
                    task.run();
                }
                synchronized (monitor) {
                    running = false;
                    // continues keeps the future open for periodic and pooled tasks. A task
                    // cancelled meanwhile keeps its cancelled completion.
                    if (!isCancelled() && !continues) {
                        this.complete(outcome, null, false);
                    }
                }
            }
            catch (WrappedException wx) {
                // A WrappedException is unwrapped and its cause is rethrown out of run without
                // completing the future.
                throw Throwables.sneakyError(wx.getCause());
            }
            catch (Throwable t){
                synchronized (monitor) {
                    running = false;
                    if(!isCancelled()){
                        complete(null, t, false);
                    }
                }
                @Nullable Executor executor = callbackExecutor();
                if (executor != null) {
                    executor.execute(new UncaughtErrorTask(this, t), Priority.SEND);
                }
            }
            return true;
        }
    }

    /**
     * A binary min-heap of tasks ordered by compareDelay. Each task records its position in
     * heapIndex, so removal needs no search.
     */
    class TaskQueue {
        @Nonnull private ScheduledTask<?>[] heap = new ScheduledTask[16];
        private int count = 0;

        // Private methods -------------------------------------------------------------------------------------

        private void setHeapIndex(ScheduledTask<?> task, int index) {
            task.heapIndex = index;
        }

        /**
         * Moves key into element at k,
         * maintaining the Heap invariant by promoting it up the tree
         * until it is greater than or equal to its parent, or
         * is the root.
         *
         * @param k the position to fill
         * @param key the item to insert
         */
        private void siftUp(int k, ScheduledTask<?> key) {
            while (k > 0) {
                // The heap lives in an array: the parent of k is (k - 1) / 2, and its children are
                // 2k + 1 and 2k + 2.
                int parentIndex = (k - 1) >>> 1;
                ScheduledTask e = heap[parentIndex];
                assert e != null;
                if (key.compareDelay(e) >= 0) {
                    break;
                }
                heap[k] = e;
                setHeapIndex(e, k);
                k = parentIndex;
            }
            heap[k] = key;
            setHeapIndex(key, k);
        }

        /**
         * Moves key into element at k,
         * maintaining the Heap invariant by demoting it down the tree
         * until it is less than or equal to its children, or
         * is a leaf.
         *
         * @param k the position to fill
         * @param key the item to insert
         */
        private void siftDown(int k, ScheduledTask<?> key) {
            // Positions from count / 2 upward are leaves; with count 7, indices 3 to 6 have no
            // children.
            int half = count >>> 1;
            while (k < half) {
                int child = (k << 1) + 1;
                ScheduledTask c = heap[child];
                int right = child + 1;
                if (right < count && c.compareDelay(heap[right]) > 0) {
                    c = heap[child = right];
                }
                if (key.compareDelay(c) <= 0) {
                    break;
                }
                heap[k] = c;
                setHeapIndex(c, k);
                k = child;
            }
            heap[k] = key;
            setHeapIndex(key, k);
        }

        private void grow() {
            int oldCapacity = heap.length;
            // Capacity grows by half, 16 then 24 then 36; an int overflow clamps to
            // Integer.MAX_VALUE.
            int newCapacity = oldCapacity + (oldCapacity >> 1); // grow 50%
            if (newCapacity < 0) { // overflow
                newCapacity = Integer.MAX_VALUE;
            }
            heap = ArrayUtils.copyInto(heap, new ScheduledTask[newCapacity]);
        }

        private int indexOf(Object x) {
            if (x == null) { return -1; }
            if (x instanceof ScheduledTask) {
                // heapIndex gives a direct lookup; the heap[i] == x check rejects a task held by
                // another queue or a stale index.
                int i = ((ScheduledTask)x).heapIndex;
                // Sanity check; x could conceivably be a different ScheduledFuture
                if (i >= 0 && i < count && heap[i] == x) {
                    return i;
                }
            } else {
                for (int i = 0; i < count; i++) {
                    if (x.equals(heap[i])) {
                        return i;
                    }
                }
            }
            return -1;
        }

        // Public methods -------------------------------------------------------------------------------------


        public boolean removeElement(Object x) {
            int i = indexOf(x);
            if (i < 0) { return false; }

            setHeapIndex(heap[i], -1);
            int s = --count;
            ScheduledTask moved = heap[s];
            heap[s] = null;
            // The last element fills the hole. Since the hole can be anywhere, it may need to move
            // down, or up if it stayed in place.
            if (s != i) {
                siftDown(i, moved);
                if (heap[i] == moved) {
                    siftUp(i, moved);
                }
            }
            return true;
        }

        /**
         * @return The current size for this queue. NOTE
         * that not all tasks in the queue have expired.
         */
        public int size() {
            return count;
        }

        public int drainTo(Collection<? super Runnable> c) {
            if (c == null) { throw new NullPointerException(); }
            int n = 0;
            for (;;) {
                ScheduledTask first = peekReady();
                if (first == null) { break; }
                c.add(first);
                removeAt(first);
                ++n;
            }
            return n;
        }

        public boolean isEmpty() {
            return size() == 0;
        }

        /**
         * The head is returned even when it is not yet due.
         */
        public ScheduledTask<?> peek() {
            ScheduledTask first = heap[0];
            return first;
        }

        public ScheduledTask<?> poll() {
            ScheduledTask first = heap[0];
            // Only a due head is returned; a future head stays queued.
            return (first == null || first.getDelay() > 0) ? null : removeAt(first);
        }

        public void clear() {
            for (int i = 0; i < count; i++) {
                ScheduledTask t = heap[i];
                if (t != null) {
                    heap[i] = null;
                    // heapIndex is reset so a later cancel or remove does not treat the task as
                    // queued.
                    setHeapIndex(t, -1);
                }
            }
            count = 0;
        }

        @Nonnull
        public ScheduledTask[] toArray() {
            // This returns a snapshot of the live entries, so callers can remove or cancel tasks
            // while iterating.
            ScheduledTask[] objects = ArrayUtils.copyInto(heap, new ScheduledTask[count]);
            return objects;
        }

        public ScheduledTask findByCommand(Runnable command) {
            for (int i = 0; i < count; i++) {
                ScheduledTask q = heap[i];
                if (null != q && q.command == command){
                    return q;
                }
            }
            return null;
        }

        public boolean offer(ScheduledTask<?> e) {
            if (e == null)
                throw new NullPointerException();
            int i = count;
            if (i >= heap.length)
                grow();
            count = i + 1;
            if (i == 0) {
                heap[0] = e;
                setHeapIndex(e, 0);
            } else {
                siftUp(i, e);
            }
            // The waker hears only about a task that became the new head, since only that can make
            // this queue's earliest time earlier.
            if (heap[0] == e) {
                onTaskScheduled(e);
            }
            return true;
        }

        /**
         * This is only valid for the head, because it always refills position 0.
         */
        private ScheduledTask<?> removeAt(ScheduledTask<?> x) {
            int s = --count;
            ScheduledTask moved = heap[s];
            heap[s] = null;
            if (s != 0) {
                siftDown(0, moved);
            }

            setHeapIndex(x, -1);
            return x;
        }


        private ScheduledTask<?> peekReady() {
            ScheduledTask first = heap[0];
            return (null == first || first.getDelay() > 0) ? null : first;
        }
    }


    /**
     * Executes a task with the default priority and no delay.
     * @param task Runnable to execute.
     */
    public void execute(@Nonnull Runnable task) {
        execute(task, 0, defaultPriority);
    }

    /**
     * Runs the {@code command} at some point in the future after
     * at least {@code delay} seconds.
     *
     * <p/>The {@link #defaultPriority} is used as {@link Priority}.
     *
     * @param command the task to execute
     * @param delay the number of seconds after which the task execution should commence
     *                  or 0 if the task may be commenced any time.
     */
    public void execute(@Nonnull Runnable command, double delay) {
        execute(command, delay, defaultPriority);
    }

    /**
     * Executes a task with the given priority and no delay.
     * @param command Runnable to execute.
     * @param priority the priority to run the task at.
     */
    public void execute(@Nonnull Runnable command, @Nonnull Priority priority) {
        execute(command, 0, priority);
    }

    /**
     * Runs the {@code command} at some point in the future after
     * at least {@code delay} seconds. A {@link Priority#SEND} command without delay
     * is run right away when called on this executor's thread.
     *
     * @param command the task to execute
     * @param delay the number of seconds after which the task execution should commence
     *                  or 0 if the task may be commenced any time.
     * @param priority Impact on prioritization when running tasks.
     */
    public void execute(@Nonnull Runnable command, double delay, @Nonnull Priority priority) {
        if (Double.isNaN(delay)) {
            throw new IllegalArgumentException("delay is NaN");
        }
        if(!priority.isValid()) {
            throw new IllegalArgumentException();
        }
        Preconditions.checkNotNull(command);

        // A due SEND command on this executor's own thread runs inline and synchronously. It
        // bypasses the queues and the shutdown state.
        if(priority == Priority.SEND && delay <= 0){
            if (thread == Thread.currentThread()) {
                command.run();
                return;
            }//otherwise fall through

        }

        synchronized(lock) {
            // execute returns no future, so its task may come from the recycled pool. schedule and
            // submit build fresh tasks because the caller holds the returned future.
            ScheduledTask<?> r = recycledTask;
            if (r == null) {
                // This constructor marks the task pooled, so it returns to the pool after it runs
                // or is cancelled.
                r = new ScheduledTask(priority, command, Platform2.nowSeconds() + delay);
            }
            else {
                recycledTask = r.nextRecycled;
                assert r.recycled;
                r.recycled = false;
                r.reinitialize(priority, command, Platform2.nowSeconds() + delay);
            }
            enqueue(r);
        }
    }

    public boolean cancelExecution(
            @Nonnull Runnable command,
            boolean mayInterruptIfRunning) {

        boolean interrupted = false;
        synchronized(lock){
            for (TaskQueue q : priorityQueues) {
                ScheduledTask t;
                while (true) {
                    // The search repeats on the same queue, and each match is cancelled and taken
                    // out of its queue. The result is true if any match was cancelled.
                    t = q.findByCommand(command);
                    if (null != t) {
                        t.cancel(mayInterruptIfRunning);
                        removeTask(t);
                        interrupted = true;
                    }
                    else {
                        break;
                    }
                }
            }
        }
        return interrupted;
    }

    /**
     * Submits a task to run without delay at the default priority.
     *
     * @param command the task to execute
     * @param result the result of the future upon completion
     * @return a Future representing pending completion of the task
     */
    @Nonnull
    public <T> Future<T> submit(@Nonnull Runnable command, @Nullable T result) {
        return schedule(command, result, 0.0, defaultPriority);
    }

    /**
     * Submits a task to run without delay at the given priority.
     *
     * @param command the task to execute
     * @param result the result of the future upon completion
     * @param priority the priority of this task
     * @return a Future representing pending completion of the task
     */
    @Nonnull
    public <T> Future<T> submit(@Nonnull Runnable command, @Nullable T result, @Nonnull Priority priority) {
        return schedule(command, result, 0.0, priority);
    }

    /**
     * Creates and executes a ScheduledFuture that becomes enabled after the
     * given delay.
     *
     * @param command the task to execute
     * @param result the result of the future upon completion
     * @param delay the time from now to delay execution
     * @return a ScheduledFuture representing pending completion of the task
     */
    @Nonnull
    public <T> ScheduledFuture<T> schedule(@Nonnull Runnable command,
                                             @Nullable T result,
                                             double delay) {
        return schedule(command, result, delay, defaultPriority);
    }

    /**
     * Creates and executes a ScheduledFuture that becomes enabled after the
     * given delay.
     *
     * @param command the task to execute
     * @param result the result of the future upon completion
     * @param delay the time from now to delay execution
     * @param priority the priority of this task
     * @return a ScheduledFuture representing pending completion of the task
     */
    @Nonnull
    public <T> ScheduledFuture<T> schedule(@Nonnull Runnable command,
                                           @Nullable T result,
                                           double delay,
                                           @Nonnull Priority priority) {
        if (Double.isNaN(delay)) {
            throw new IllegalArgumentException("delay is NaN");
        }
        if (!priority.isValid()) {
            throw new IllegalArgumentException();
        }
        Preconditions.checkNotNull(command);

        ScheduledTask<T> t = new ScheduledTask<T>(priority, command, result, Platform2.nowSeconds() + delay);
        synchronized(lock) {
            enqueue(t);
        }
        return t;
    }

    /**
     * Submits a callable to run without delay at the default priority.
     *
     * @param call the callable to execute
     * @return a Future representing pending completion of the callable
     */
    @Nonnull
    public <T> Future<T> submit(@Nonnull Callable<T> call) {
        return schedule(call, 0, defaultPriority);
    }

    /**
     * Submits a callable to run without delay at the given priority.
     *
     * @param call the callable to execute
     * @param priority the priority of this task
     * @return a Future representing pending completion of the callable
     */
    @Nonnull
    public <T> Future<T> submit(@Nonnull Callable<T> call, @Nonnull Priority priority) {
        return schedule(call, 0, priority);
    }

    /**
     * Creates and executes a ScheduledFuture that becomes enabled after the
     * given delay.
     *
     * @param call the callable to execute
     * @param delay the time from now to delay execution
     * @return a ScheduledFuture representing pending completion of the callable
     */
    @Nonnull
    public <T> ScheduledFuture<T> schedule(@Nonnull Callable<T> call, double delay) {
        return schedule(call, delay, defaultPriority);
    }

    /**
     * Creates and executes a ScheduledFuture that becomes enabled after the
     * given delay.
     *
     * @param call the callable to execute
     * @param delay the time from now to delay execution
     * @param priority the priority of this task
     * @return a ScheduledFuture representing pending completion of the callable
     */
    @Nonnull
    public <T> ScheduledFuture<T> schedule(@Nonnull Callable<T> call, double delay, @Nonnull Priority priority) {
        if (Double.isNaN(delay)) {
            throw new IllegalArgumentException("delay is NaN");
        }
        if (!priority.isValid()) {
            throw new IllegalArgumentException();
        }
        Preconditions.checkNotNull(call);

        ScheduledTask<T> t = new ScheduledTask<T>(priority, call, Platform2.nowSeconds()+delay);
        synchronized(lock) {
            enqueue(t);
        }
        return t;
    }


    /**
     * Creates and executes a periodic action that becomes enabled first
     * after the given initial delay, and subsequently with the
     * given period; that is executions will commence after
     * {@code initialDelay} then {@code initialDelay+period}, then
     * {@code initialDelay + 2 * period}, and so on.
     * If {@code maySkipIfDelayed} is true, a late execution makes the next one
     * jump to the first time after now where the task is expected to run.
     *
     * @param runnable the task to execute
     * @param initialDelay the number of seconds to elapse until
     *                     the task runs the first time
     * @param period the number of seconds between two task executions.
     * @param maySkipIfDelayed whether periods missed through delays are skipped.
     * @param priority the Priority to handle the task at.
     * @return {@link ScheduledFuture} representing the periodic task
     *
     * @throws IllegalArgumentException if period is less than or equal to zero
     */
    @Nonnull
    public ScheduledFuture<?> scheduleAtFixedRate(
            @Nonnull Runnable runnable,
            double initialDelay,
            double period,
            boolean maySkipIfDelayed,
            @Nonnull Priority priority)
    {
        if (Double.isNaN(initialDelay)) {
            throw new IllegalArgumentException("initialDelay is NaN");
        }
        if (Double.isNaN(period)) {
            throw new IllegalArgumentException("period is NaN");
        }
        if (!priority.isValid()) {
            throw new IllegalArgumentException();
        }
            Preconditions.checkNotNull(runnable);
            // A non-positive period would not mean fixed rate: 0 marks a one-shot and a negative
            // value a fixed delay.
            if (period <= 0) {
                throw new IllegalArgumentException("period is not positive");
            }
            ScheduledTask<?> schedulable = new ScheduledTask(
                    priority,
                    runnable, null,
                    Platform2.nowSeconds() + initialDelay,
                    period,
                    maySkipIfDelayed);
            synchronized(lock) {
                enqueue(schedulable);
            }
            return schedulable;
    }

    /**
     * Creates and executes a periodic action that becomes enabled first
     * after the given initial delay, and subsequently with the
     * given delay between the termination of one execution and the
     * commencement of the next.
     *
     * @param command the task to execute
     * @param initialDelay the time to delay first execution
     * @param delay the delay between the termination of one
     * execution and the commencement of the next
     * @param priority the priority of this task
     * @return a ScheduledFuture representing the periodic task
     * @throws IllegalArgumentException if delay less than or equal to zero
     */
    @Nonnull
    public ScheduledFuture<?> scheduleWithFixedDelay(@Nonnull Runnable command,
                                                  double initialDelay,
                                                  double delay,
                                                  @Nonnull Priority priority) {
        if (Double.isNaN(initialDelay)) {
            throw new IllegalArgumentException("initialDelay is NaN");
        }
        if (Double.isNaN(delay)) {
            throw new IllegalArgumentException("delay is NaN");
        }
        if (!priority.isValid()) {
            throw new IllegalArgumentException();
        }
        Preconditions.checkNotNull(command);

        if (delay <= 0) {
            throw new IllegalArgumentException("delay is not positive");
        }
        ScheduledTask<?> schedulable = new ScheduledTask(
                priority,
                command, null,
                Platform2.nowSeconds() + initialDelay, -delay,
                false);
        synchronized(lock) {
            enqueue(schedulable);
        }
        return schedulable;
    }

    static final AtomicInteger sequenceCounter = new AtomicInteger();

    void recycleTask(@Nonnull ScheduledTask<?> task) {
        // reset drops the command, result and callable references before the task goes back onto
        // the pool.
        task.reset();
        synchronized(lock) {
            assert task.pooled && !task.recycled;
            task.recycled = true;
            task.nextRecycled = recycledTask;
            recycledTask = task;
        }
    }
}
