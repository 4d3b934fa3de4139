package sdk.base.connect.reconnect;

import android.os.Handler;
import android.os.Looper;

/**
 * 掉线处理: after a trade connection drops while logged in, dials it again a few times with
 * growing pauses. cancel() stops it (logout, manual reconnect, or the connection is back).
 */
public abstract class ReconnectHandler extends Handler {

    private static final int MAX_TRIES = 5;
    private static final long FIRST_DELAY_MS = 3000;

    private int tries = 0;

    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            if (isConnected()) {
                tries = 0;
                return;
            }
            tries++;
            reconnect();
            schedule();
        }
    };

    protected ReconnectHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Queues the next attempt unless the tries are used up.
     */
    public synchronized void schedule() {
        removeCallbacks(task);
        if (tries < MAX_TRIES) {
            postDelayed(task, FIRST_DELAY_MS * (tries + 1));
        }
    }

    public synchronized void cancel() {
        removeCallbacks(task);
        tries = 0;
    }

    protected abstract boolean isConnected();

    protected abstract void reconnect();
}
