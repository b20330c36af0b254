/* Stand-in for the pen runtime's network listener. */
package com.belravan.event;

public interface NetworkEventListener
{
    void networkEvent(NetworkEvent ev);
}
