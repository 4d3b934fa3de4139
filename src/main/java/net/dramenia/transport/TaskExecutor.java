/*
 * Lazily created singleton around a ThreadPoolExecutor that runs blocking connects and delayed
 * checks for the connectors. execute2 submits tasks, and it swaps in a fresh pool when 20 or more
 * threads are busy.
 */
package net.dramenia.transport;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private static TaskExecutor instance;
    private ThreadPoolExecutor executor = null;

    private TaskExecutor() {
        getExecutor();
    }

    private ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            // The pool has 20 core threads, up to 100 threads in total and a 25-second keep-alive.
            // Because the LinkedBlockingQueue is unbounded, extra tasks wait in the queue instead
            // of starting threads 21 to 100.
            executor = new ThreadPoolExecutor(20, 100, 25, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }

        return executor;
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }

        return instance;
    }

    public void execute2(Runnable task) {
        if (task != null) {
            try {
                if (executor != null) {
                    // At 20 or more active threads, the old pool is shut down, which still lets
                    // its submitted tasks finish, and the task runs on a new pool. A new connect
                    // therefore does not queue behind attempts that can each block for up to 15 s.
                    if (executor.getActiveCount() >= 20) {
                        shutdownExecutor();
                        getExecutor().execute(task);
                    } else
                        executor.execute(task);
                } else {
                    getExecutor().execute(task);
                }
            } catch (Exception e) {
                // A failed submission, such as a rejection, is printed and the task is dropped; a
                // null task is ignored.
                e.printStackTrace();
            }
        }
    }

    public void shutdownExecutor() {
        if (executor != null)
            executor.shutdown();
        // Setting the field to null makes the next getExecutor call build a new pool.
        executor = null;
    }
}
