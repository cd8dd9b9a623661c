/*
 * Labels threads: a casts its argument to Thread, so other types throw ClassCastException, and
 * returns "Thread: " plus the name.
 */
package app.debug.thread;

public class ThreadLabeler implements ThreadLabelSource {
    @Override
    public String a(Object instance) {
        Thread thread = (Thread)instance;
        return describeThread(thread);
    }

    public String describeThread(Thread thread) {
        return "Thread: " + thread.getName();
    }
}
