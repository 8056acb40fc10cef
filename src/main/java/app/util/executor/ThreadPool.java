/*
 * A lazy, synchronized singleton around one cached thread pool, which reuses idle threads and
 * creates new ones as tasks arrive.
 */
package app.util.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {

    private static ThreadPool instance;

    public final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized ThreadPool getInstance() {
        if (instance == null) {
            instance = new ThreadPool();
        }
        return instance;
    }
}
