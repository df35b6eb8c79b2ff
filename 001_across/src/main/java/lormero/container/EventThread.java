package lormero.container;

import java.util.logging.Level;
import java.util.logging.Logger;

import lormero.platform.Platform;
import lormero.platform.thread.LormeroThreadPool;
import lormero.util.concurrent.NonblockingArrayFIFO;

/**
 * The main thread of an agent or a service: runs its start work, then the queued events in order,
 * then its end work once it is stopped.
 */
public class EventThread implements Runnable {

    private final NonblockingArrayFIFO<Runnable> queue = new NonblockingArrayFIFO<Runnable>(1 << 20);
    private final Thread thread;
    private final Runnable onStart, onEnd;
    private final Logger logger;
    private volatile boolean running = true;
    private volatile boolean finished;
    private final java.util.concurrent.CountDownLatch started = new java.util.concurrent.CountDownLatch(1);

    public EventThread(String name, Logger logger, Runnable onStart, Runnable onEnd) {
        this.logger = logger;
        this.onStart = onStart;
        this.onEnd = onEnd;
        thread = LormeroThreadPool.getThread(Platform.getPlatformThreadGroup(), this, name);
    }

    public void start() {
        thread.start();
    }

    public void addEvent(Runnable event) {
        if (!queue.push(event)) {
            logger.severe("Event queue full, event dropped");
            return;
        }
        synchronized (this) {
            notifyAll();
        }
    }

    /** Ends the thread after the event running now; no queued event runs any more. */
    public void stop() {
        running = false;
        synchronized (this) {
            notifyAll();
        }
    }

    public String getName() {
        return thread.getName();
    }

    public boolean isRunning() {
        return running;
    }

    /** Waits up to the given time for the start work to be done. */
    public void awaitStarted(long millis) throws InterruptedException {
        started.await(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Waits up to the given time for the end work to be done, unless called on this thread. */
    public void join(long millis) {
        long end = System.currentTimeMillis() + millis;
        synchronized (this) {
            while (!finished && Thread.currentThread() != thread && System.currentTimeMillis() < end) {
                try {
                    wait(100);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        }
    }

    public void run() {
        runSafely(onStart);
        started.countDown();
        while (running) {
            Runnable event = queue.pop();
            if (event != null) {
                runSafely(event);
                continue;
            }
            synchronized (this) {
                if (running && queue.size() == 0) {
                    try {
                        wait(1000);
                    } catch (InterruptedException ex) {
                        running = false;
                    }
                }
            }
        }
        runSafely(onEnd);
        synchronized (this) {
            finished = true;
            notifyAll();
        }
    }

    private void runSafely(Runnable r) {
        try {
            r.run();
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Uncaught exception: " + t, t);
        }
    }
}
