/* Stand-in for the pen runtime's penlet plugin: while active it gets menu, key and region events first. */
package com.belravan.penlet;

import com.belravan.event.KeyEvent;
import com.belravan.event.MenuEvent;
import com.belravan.event.RegionEvent;

public abstract class AbstractPenletPlugin
{
    protected boolean active;
    private Penlet penlet;
    boolean exclusive;

    public AbstractPenletPlugin(Penlet penlet, boolean exclusive)
    {
        this.penlet = penlet;
        this.exclusive = exclusive;
    }

    public Penlet getPenlet()
    {
        return this.penlet;
    }

    public void activate() throws PenletStateChangeException
    {
        this.active = true;
    }

    public void deactivate()
    {
        this.active = false;
    }

    public boolean onMenuEvent(MenuEvent e)
    {
        return false;
    }

    public boolean onKeyEvent(KeyEvent e)
    {
        return false;
    }

    public boolean onRegionEvent(RegionEvent e)
    {
        return false;
    }
}
