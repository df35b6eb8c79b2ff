package lormero.platform.thread;

/** Creates the platform's threads. */
public class LormeroThreadPool {

    private LormeroThreadPool() {
    }

    /** @return a new, not yet started daemon thread */
    public static Thread getThread(ThreadGroup group, Runnable target, String name) {
        Thread t = new Thread(group, target, name);
        t.setDaemon(true);
        return t;
    }
}
