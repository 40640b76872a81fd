// Stand-in for the android-startup library (com.rousetime.android_startup), not the library itself.
package com.rousetime.android_startup;

import android.content.Context;
import android.util.Log;

import com.rousetime.android_startup.model.LoggerLevel;
import com.rousetime.android_startup.model.StartupConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the added startups in dependency order. Those with callCreateOnMainThread run on the thread
 * that calls start(), the others on a worker thread; each waits for its dependencies first.
 * await() blocks until every startup with waitOnMainThread has finished.
 */
public class StartupManager {
    private static final String TAG = "StartupTrack";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Context context;
    private final List<AndroidStartup<?>> sorted;
    private final StartupConfig config;
    private final Map<String, CountDownLatch> done = new HashMap<>();
    private volatile RuntimeException failure;

    private StartupManager(Context context, List<AndroidStartup<?>> sorted, StartupConfig config) {
        this.context = context;
        this.sorted = sorted;
        this.config = config;
        for (AndroidStartup<?> startup : sorted) {
            done.put(startup.getClass().getName(), new CountDownLatch(1));
        }
    }

    public StartupManager start() {
        for (AndroidStartup<?> startup : sorted) {
            if (startup.callCreateOnMainThread()) {
                run(startup);
            } else {
                EXECUTOR.execute(() -> run(startup));
            }
        }
        return this;
    }

    public void await() {
        for (AndroidStartup<?> startup : sorted) {
            if (startup.waitOnMainThread()) {
                // Waits here with no time limit; the library gives up waiting once its configured
                // await timeout has passed.
                awaitLatch(done.get(startup.getClass().getName()));
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    private void run(AndroidStartup<?> startup) {
        String name = startup.getClass().getName();
        try {
            List<String> deps = startup.dependenciesByName();
            if (deps != null) {
                for (String dep : deps) {
                    awaitLatch(done.get(dep));
                }
            }
            long start = System.nanoTime();
            startup.create(context);
            if (config != null && config.getLoggerLevel() == LoggerLevel.DEBUG) {
                Log.d(TAG, name + " on " + Thread.currentThread().getName() + ": "
                        + (System.nanoTime() - start) / 1000000 + " ms");
            }
        } catch (RuntimeException e) {
            Log.e(TAG, name + " failed", e);
            failure = e;
        } finally {
            done.get(name).countDown();
        }
    }

    private static void awaitLatch(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static class Builder {
        private final Map<String, AndroidStartup<?>> startups = new LinkedHashMap<>();
        private StartupConfig config;

        public Builder setConfig(StartupConfig config) {
            this.config = config;
            return this;
        }

        public Builder addStartup(AndroidStartup<?> startup) {
            startups.put(startup.getClass().getName(), startup);
            return this;
        }

        public StartupManager build(Context context) {
            List<AndroidStartup<?>> sorted = new ArrayList<>();
            Map<String, Integer> state = new HashMap<>();
            for (String name : startups.keySet()) {
                visit(name, state, sorted);
            }
            return new StartupManager(context, sorted, config);
        }

        // depth-first topological sort; state 1 = on the path, 2 = placed
        private void visit(String name, Map<String, Integer> state, List<AndroidStartup<?>> sorted) {
            AndroidStartup<?> startup = startups.get(name);
            if (startup == null) {
                throw new IllegalStateException("startup " + name + " was not added");
            }
            Integer s = state.get(name);
            if (s != null) {
                if (s == 1) {
                    throw new IllegalStateException("startup dependency cycle at " + name);
                }
                return;
            }
            state.put(name, 1);
            List<String> deps = startup.dependenciesByName();
            if (deps != null) {
                for (String dep : deps) {
                    visit(dep, state, sorted);
                }
            }
            state.put(name, 2);
            sorted.add(startup);
        }
    }
}
