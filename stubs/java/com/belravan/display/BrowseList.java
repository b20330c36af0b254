/* Stand-in for the pen runtime's browse list: items with icons and a focus, shown one line an item. */
package com.belravan.display;

import java.util.Vector;

public class BrowseList
{
    private final Vector lines = new Vector();
    private int focus;

    public synchronized void removeAllItems()
    {
        this.lines.removeAllElements();
    }

    public synchronized void addItem(Object text, Image leading, Image trailing)
    {
        StringBuffer sb = new StringBuffer();
        if (leading != null)
        {
            sb.append(leading).append(' ');
        }
        sb.append(text);
        if (trailing != null)
        {
            sb.append(' ').append(trailing);
        }
        this.lines.addElement(sb.toString());
    }

    public synchronized void setFocusItem(int index)
    {
        this.focus = index;
    }

    public synchronized int getFocusItem()
    {
        return this.focus;
    }

    public synchronized String toString()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < this.lines.size(); i++)
        {
            sb.append(i == this.focus ? "> " : "  ").append(this.lines.elementAt(i)).append('\n');
        }
        return sb.toString();
    }
}
