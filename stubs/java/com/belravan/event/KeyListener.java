/* Stand-in for the pen runtime's keyboard listener. */
package com.belravan.event;

public interface KeyListener
{
    void onKey(KeyEvent ev);
}
