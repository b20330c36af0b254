/* Stand-in for the pen runtime's penlet state change exception. */
package com.belravan.penlet;

public class PenletStateChangeException extends Exception
{
    public PenletStateChangeException(Throwable cause)
    {
        super(cause);
    }
}
