package com.belravan.util;

/**
 * An exception that carries the exception that caused it.
 */
public class ExceptionWithCause extends Exception
{
    public ExceptionWithCause(Throwable cause)
    {
        super(cause);
    }
}
