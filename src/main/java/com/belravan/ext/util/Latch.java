package com.belravan.ext.util;

/**
 * A simple latch class. Once the latch is released it stays released.
 */
public class Latch {
    private boolean state      = false;  // released
    private volatile boolean interrupted = false;
    private final Object lock = this;

    /**
     * Set the latch.
     */
    public void setLatch() {
        synchronized (lock) {
            if (state == false) {
                state = true;
                lock.notifyAll();
            }
        }
    }

    /**
     * Wait for latch.
     */
    public void waitLatch() throws InterruptedException {
        synchronized (lock) {
            while (!state) {
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                lock.wait();
            }
        }
    }

}
