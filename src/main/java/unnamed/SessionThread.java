/*
 * Runs a connection session on its own thread. run connects, then polls checkReady in a loop,
 * sleeping 250 ms on each idle pass. On those passes it either calls onTimeout once per interval
 * or, while active, counts down a retry budget that allows one onRetry before the session fails.
 * Subclasses supply the hooks. Any failure goes to the error listener, and then onStop and cleanup
 * run before running is cleared.
 */
package unnamed;

public abstract class SessionThread implements Runnable {
    /**
     * Interval from setting 13, in milliseconds; it is set at the start of run.
     */
    public long intervalMillis;
    /**
     * True once onRetry has run; a second countdown to zero then ends the session.
     */
    private boolean retried;
    /**
     * Idle passes left before the next retry step; each pass lasts about 250 ms.
     */
    private int retryCounter;
    /**
     * Cleared at the start of run; while it is true, idle passes spend the retry budget instead of
     * only timing out.
     */
    public boolean active;
    /**
     * Time in currentTimeMillis terms at which onTimeout is next due.
     */
    public long nextDeadline;
    /**
     * run never sets this to true, so callers must set it before start or the loop exits right
     * after connect.
     */
    public boolean running;

    public final void start() {
        new Thread(this).start();
    }

    public final void run() {
        ConnectionException exception;

        this.active = false;

        // 120 is passed to parseLong as the default seconds. A value below 1 is raised to 1, so
        // "0" gives 1000 ms and "30" gives 30000 ms.
        long intervalSec = ByteUtil.parseLong(FeatureFlags.getString(13), 120);
        this.intervalMillis = Math.max(intervalSec, 1L) * 1000L;
        this.nextDeadline = System.currentTimeMillis() + this.intervalMillis;
        exception = null;
        try {
            connect();

            while (this.running) {
                // When checkReady returns true the loop continues at once, with no sleep and no
                // timer check.
                if (!checkReady()) {
                    try {
                        Thread.sleep(250L);
                    } catch (Exception ignored) {
                    }

                    if (!this.active) {
                        long now = System.currentTimeMillis();
                        if (this.nextDeadline <= now) {
                            this.nextDeadline = now + this.intervalMillis;
                            this.onTimeout();
                        }
                    } else {
                        // The counter is decremented before it is compared, so reset must arm it
                        // with a positive value for it to reach zero.
                        this.retryCounter--;
                        if (this.retryCounter == 0) {
                            // The first time the counter reaches zero the budget is re-armed and
                            // onRetry runs; the second time the session fails with code pair 120,
                            // 9.
                            if (this.retried) {
                                throw new ConnectionException(120, 9, (byte) 0);
                            }

                            this.retryCounter = this.retryTicks();
                            this.retried = true;
                            this.onRetry();
                            // onTimeout is pushed a full interval past the retry.
                            this.nextDeadline = System.currentTimeMillis() + this.intervalMillis;
                        } else {
                            long now = System.currentTimeMillis();
                            if (this.nextDeadline <= now) {
                                this.nextDeadline = now + this.intervalMillis;
                                this.onTimeout();
                            }
                        }
                    }
                }
            }
        } catch (ConnectionException e) {
            // Connection errors pass unchanged; out of memory and any other exception become code
            // pairs 100, 2 and 100, 1.
            exception = e;
        } catch (OutOfMemoryError e) {
            exception = new ConnectionException(100, 2, (byte) 0);
        } catch (Exception e) {
            exception = new ConnectionException(100, 1, (byte) 0);
        }

        // A failing listener cannot stop the shutdown steps below.
        try {
            if (exception != null) {
                ErrorListener listener = getErrorListener();
                if (listener != null) {
                    listener.onError(exception);
                }
            }
        } catch (Exception ignored) {
        }

        // onStop runs whether or not an error occurred and is not guarded, so an exception from it
        // skips cleanup and leaves running set.
        onStop();

        try {
            cleanup();
        } catch (Exception ignored) {
        }

        this.running = false;
    }

    protected void onRetry() {
    }

    /**
     * Number of 250 ms passes in one interval: 120000 ms gives 480.
     */
    private int retryTicks() {
        return (int) (this.intervalMillis / 250L);
    }

    public final boolean isRunning() {
        return this.running;
    }

    public abstract void onStop();

    /**
     * Gives the session a fresh retry budget of one interval and allows onRetry to run again.
     */
    public final void reset() {
        this.retryCounter = retryTicks();
        this.retried = false;
    }

    protected abstract void connect() throws ConnectionException;

    protected abstract void onTimeout();

    protected abstract boolean checkReady();

    protected abstract void cleanup();

    protected abstract ErrorListener getErrorListener();
}
