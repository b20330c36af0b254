/* Stand-in for the pen runtime's penlet base class. */
package com.belravan.penlet;

public abstract class Penlet
{
    protected PenletContext context;
    protected Logger logger;

    public PenletContext getContext()
    {
        return this.context;
    }

    public abstract void initApp() throws PenletStateChangeException;

    public abstract void activateApp(int reasonCode, Object[] args);

    public abstract void deactivateApp(int reasonCode);

    public abstract void destroyApp() throws PenletStateChangeException;
}
