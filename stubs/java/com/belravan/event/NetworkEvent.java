/* Stand-in for the pen runtime's network event (1 acquiring an address, 2 disconnected, 3 connected, 4 failed). */
package com.belravan.event;

public class NetworkEvent
{
    private int id;

    public NetworkEvent(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return this.id;
    }

    public String toString()
    {
        return "NetworkEvent[id=" + this.id + "]";
    }
}
