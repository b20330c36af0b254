/* Stand-in for the pen's one-line display: prints the whole screen each time what it shows changes. */
package com.belravan.display;

import java.io.PrintStream;

public class Display
{
    private final PrintStream out;
    private Object current;
    private String lastScreen;

    public Display(PrintStream out)
    {
        this.out = out;
    }

    public void setTransition(Transition transition)
    {
    }

    public void setCurrent(Object content)
    {
        this.current = content;
        refresh();
    }

    public synchronized void print(String line)
    {
        this.out.println(line);
        this.out.flush();
    }

    public synchronized void refresh()
    {
        String screen = (this.current == null) ? "" : this.current.toString();
        if (!screen.equals(this.lastScreen))
        {
            this.lastScreen = screen;
            this.out.print("== screen ==\n" + screen + (screen.endsWith("\n") ? "" : "\n"));
            this.out.flush();
        }
    }
}
