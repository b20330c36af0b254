/* Stand-in for the pen runtime's navigation button listener. */
package com.belravan.event;

public interface MenuEventListener
{
    boolean handleMenuEvent(MenuEvent ev);
}
