package com.belravan.ext.util;

import com.belravan.penlet.PenletContext;

import java.util.Hashtable;

/**
 * Future-like worker.
 * Can be used to execute a method in a background thread and allow for a
 * {@link PenletContext#invokeLater(Runnable)} call to handle the results.
 */
public abstract class AsyncWorker implements Runnable {

	private PenletContext 		context;
	private Thread 				workerThread; 	// null when done
	
	private final AtomicInt 	state 	= new AtomicInt(STATE_PENDING);
	private final Latch     	latch   = new Latch();
    
	private Object 				result;
	private Throwable 			exception;
	private final Hashtable 	props   = new Hashtable();

	private 
	static final 
	int 						STATE_PENDING     = 0;
	
	private 
	static final 
	int 						STATE_READY       = 1;
	
	private 
	static final 
	int 						STATE_FINISHED    = 2;
	
	private 
	static final 
	int  						STATE_CANCELLED   = 3;

    private static final class AtomicInt {
        private int v;

        public AtomicInt(int v) {
            this.v = v;
        }

        public synchronized int get() {
            return v;
        }

        public synchronized boolean compareAndSet(int from, int to) {
            if (from != v) {
                return false;
            }
            v = to;
            return true;
        }
    }

	/**
	 * Constructor
	 * @param context the PenletContext
	 */
	public AsyncWorker(PenletContext context) {
		this.context = context;
	}

	/**
	 * Executes the worker.
	 */
	public void execute() {
		Thread t = new Thread(this);
		t.start();
	}

	/**
	 * Children override this method to execute in a background thread.
	 * 
	 * @return the result of the call
	 * @throws Exception
	 */
	protected abstract Object doInBackground() throws Exception;

	/**
	 * Executed on the UI thread when {@link #doInBackground()} is complete,
	 * or directly if there is no context.
	 * The default implementation is a no-op.
	 */
	protected void done() {}
	
    /**
     * Without a context, done() runs on whichever thread completes the worker, normally the
     * background thread.
     */
    private void callDoneOnEDT() {
    	if (this.context == null) {
    		done();
    	}
    	else {
    		this.context.invokeLater(new Runnable() {
    			public void run() {
    				done();
    			}
    		});
    	}
    }
    
    private void acquireShared() throws InterruptedException {
        // Waits only while work is outstanding. Once done, get returns without waiting on the
        // latch.
        if (!isDone()) {
            latch.waitLatch();
        }
    }

    private void releaseShared() {
        workerThread = null;
        latch.setLatch();
    }

    /**
     * Invoked from {@code java.lang.Thread}{@code run()}.
     */
    public final void run() {
        // Only the first call does the work. A second execute or a direct run call returns here
        // because the state has already left PENDING.
        if (!state.compareAndSet(STATE_PENDING ,STATE_READY)) {
            return;
        }
        
        workerThread = Thread.currentThread();
        try {
            if (state.get() == STATE_READY) {
                set(doInBackground());
            } 
            else {
                releaseShared();
            }
        } 
        catch (Throwable t) {
            setException(t);
        }
    }

    /**
     * Both checks are needed. The state turns FINISHED before the result is stored, and
     * workerThread is cleared only afterwards, so true means result and exception are readable.
     */
    public final boolean isDone() {
        int s = state.get();
        return (s == STATE_FINISHED || s == STATE_CANCELLED)
                && workerThread == null;
    }

    /**
     * This is public, so an outside caller may finish the worker first. The first completion wins,
     * and any later set or setException returns without changing the result.
     */
    public void set(Object result) {
        int s;
        do {
            s = state.get();
            if (STATE_FINISHED == s) {
            	return;
            }
            if (STATE_CANCELLED == s) {
                releaseShared();
                return; 
            }
        } while (!state.compareAndSet(s, STATE_FINISHED));

        // The result is stored after the state change but before releaseShared, so waiters
        // released by the latch see it.
        this.result = result;
        releaseShared();
        callDoneOnEDT();
    }

    private void setException(Throwable t) {
        int s;
        do {
            s = state.get();
            if (STATE_FINISHED == s) {
                return;
            }
            if (STATE_CANCELLED == s) {
            	releaseShared();
                return;
            }
        } while (!state.compareAndSet(s, STATE_FINISHED));
        this.exception = t;
        // A failure clears any result, so get reports only the exception.
        this.result = null;
        releaseShared();
        callDoneOnEDT();
    }

    
    
    public Object get() throws InterruptedException, ExecutionException {
    	acquireShared();
    	try {
	        if (state.get() == STATE_CANCELLED) {
	            throw new IllegalStateException("Cancelled");
	        }
	        if (exception != null) {
	            throw new ExecutionException(exception);
	        }
	        return result;
    	}
    	finally {
    		releaseShared();
    	}
    }

	/**
	 * Allows generic properties to be attached to this instance, so that
	 * other information can be associated with it for use in {@link #done()}.
	 * A null value removes the property.
	 */
	public void setProperty(Object key, Object value) {
		synchronized (this.props) {
			// Hashtable rejects null values, so null is treated as removal rather than being
			// stored.
			if (value == null) {
				Object v = this.props.get(key);
				if (v != null) {
					this.props.remove(key);
				}
			}
			else {
				this.props.put(key,value);
			}
		}
	}
	
	/**
	 * Gets the generic property associated with {@code key}.
	 */
	public Object getProperty(Object key) {
		synchronized (this.props) {
			return this.props.get(key);
		}
	}
	
	/**
	 * Prints out the worker state.
	 */
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append("AsyncWorker[");
		b.append("thread").append('=').append(this.workerThread).append(' ');
		b.append("props").append('=').append(this.props);
		b.append(']');
		return b.toString();
	}
}
