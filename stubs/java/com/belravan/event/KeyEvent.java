/* Stand-in for the pen runtime's keyboard event. */
package com.belravan.event;

public class KeyEvent
{
    private int keyCode;

    public KeyEvent(int keyCode)
    {
        this.keyCode = keyCode;
    }

    public int getKeyCode()
    {
        return this.keyCode;
    }
}
