/*
 * Daemon thread that takes runnables from its queue one at a time and runs each one holding its
 * own monitor. Other code that synchronizes on this thread therefore waits for the current task.
 * It ends only when interrupted while waiting; a failing task ends in a debug dialog and the loop
 * goes on.
 */
package com.peltalor.xianmenlu;

import java.util.concurrent.LinkedBlockingQueue;

/** Worker thread: runs, in order, the tasks other threads add to `runnables`. Each runs holding this object's lock. */
public class TaskThread extends Thread {
    final LinkedBlockingQueue<Runnable> runnables = new LinkedBlockingQueue<>();

    TaskThread(String name) {
        super(name);
        setDaemon(true);
    }

    @Override
    public void run() {
        while (true) {
            Runnable r;
            try {
                r = runnables.take();
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                try {
                    r.run();
                } catch (Exception e) {
                    Resources.makeDebugDialog(e);
                }
            }
        }
    }
}
