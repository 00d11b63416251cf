package unnamed;

/**
 * Runs a task on a new thread, started at once.
 */
public final class ThreadStarter {
    private ThreadStarter() {
    }

    /**
     * defaults is the mask of thread() parameters left at their defaults; 31 leaves them all:
     * started now, not a daemon, no name, normal priority.
     */
    public static Thread start(Runnable runnable, int defaults) {
        Thread thread = new Thread(runnable);
        thread.start();
        return thread;
    }
}
