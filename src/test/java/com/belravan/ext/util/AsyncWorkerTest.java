package com.belravan.ext.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class AsyncWorkerTest {

    private static class Worker extends AsyncWorker {
        final Object outcome;
        final Latch done = new Latch();
        volatile Thread doneThread;

        Worker(Object outcome) {
            super(null);
            this.outcome = outcome;
        }

        protected Object doInBackground() throws Exception {
            if (outcome instanceof Exception) {
                throw (Exception) outcome;
            }
            return outcome;
        }

        protected void done() {
            doneThread = Thread.currentThread();
            done.setLatch();
        }
    }

    @Test(timeout = 5000)
    public void getReturnsResultAndDoneRunsOnWorkerThread() throws Exception {
        Worker w = new Worker("ok");
        w.execute();
        assertEquals("ok", w.get());
        w.done.waitLatch();
        assertNotSame(Thread.currentThread(), w.doneThread);
    }

    @Test(timeout = 5000)
    public void exceptionComesOutOfGetAsCause() throws Exception {
        Exception boom = new Exception("boom");
        Worker w = new Worker(boom);
        w.execute();
        try {
            w.get();
            fail();
        } catch (ExecutionException e) {
            assertSame(boom, e.getCause());
        }
        w.done.waitLatch();
    }

    @Test
    public void nullValueRemovesProperty() {
        Worker w = new Worker(null);
        w.setProperty("k", "v");
        assertEquals("v", w.getProperty("k"));
        w.setProperty("k", null);
        assertNull(w.getProperty("k"));
    }
}
