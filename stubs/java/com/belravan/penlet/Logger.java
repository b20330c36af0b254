/* Stand-in for the pen runtime's penlet logger: a name and the stream the log goes to. */
package com.belravan.penlet;

import java.io.OutputStream;

public class Logger
{
    private String name;
    private OutputStream out;

    public Logger(String name, OutputStream out)
    {
        this.name = name;
        this.out = out;
    }

    public String getName()
    {
        return this.name;
    }

    public OutputStream getOutputStream()
    {
        return this.out;
    }
}
