/* Stand-in for the pen runtime's navigation button event. */
package com.belravan.event;

public class MenuEvent
{
    private int id;

    public MenuEvent(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return this.id;
    }

    public String toString()
    {
        return "MenuEvent[id=" + this.id + "]";
    }
}
