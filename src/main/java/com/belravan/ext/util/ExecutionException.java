/*
 * Wraps a throwable as the cause of an execution failure exception.
 */
package com.belravan.ext.util;

import com.belravan.util.ExceptionWithCause;

public class ExecutionException extends ExceptionWithCause {

	public ExecutionException(Throwable t) {
		super(t);
	}
}
