/* Stand-in for the smartpen: starts WifiSettings, reads the pen's commands from standard input, prints its screen on standard output. */
package com.belravan.penlet;

import com.belravan.net.LSNetwork;
import com.belravan.wifisettings.WifiSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Hashtable;

public final class Pen
{
    private static final Hashtable CODES = new Hashtable();

    static
    {
        String[] names = { "up", "down", "left", "right", "center", "enter", "delete", "shift", "tab", "cursor-left", "cursor-right" };
        int[] codes = { 85, 68, 76, 82, 67, 13, 127, 300, 301, 302, 303 };
        for (int i = 0; i < names.length; i++)
        {
            CODES.put(names[i], new Integer(codes[i]));
        }
    }

    public static void main(String[] args) throws IOException
    {
        run(System.in, System.out);
        System.exit(0);
    }

    public static void run(InputStream in, final PrintStream out) throws IOException
    {
        LSNetwork.reset();
        final PenletContext context = new PenletContext(out);
        final Penlet penlet = new WifiSettings();
        penlet.context = context;
        penlet.logger = new Logger("WifiSettings", System.err);
        context.setPenlet(penlet);
        Thread events = new Thread(new Runnable()
        {
            public void run()
            {
                context.runEvents();
            }
        }, "pen-events");
        events.start();
        context.invokeLater(new Runnable()
        {
            public void run()
            {
                try
                {
                    penlet.initApp();
                    penlet.activateApp(1, new Object[0]);
                }
                catch (PenletStateChangeException e)
                {
                    e.printStackTrace();
                }
            }
        });

        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null)
        {
            line = line.trim();
            if (line.startsWith("wait "))
            {
                try
                {
                    Thread.sleep(Long.parseLong(line.substring(5).trim()));
                }
                catch (Exception e)
                {
                    out.println("bad wait: " + line);
                }
            }
            else if (line.length() > 0)
            {
                context.invokeLater(command(context, out, line));
            }
        }

        context.invokeLater(new Runnable()
        {
            public void run()
            {
                penlet.deactivateApp(0);
                try
                {
                    penlet.destroyApp();
                }
                catch (PenletStateChangeException e)
                {
                    e.printStackTrace();
                }
                out.println("penlet stopped: " + context.listenerCount() + " listeners, " + context.pluginCount() + " plugins left");
            }
        });
        context.stop();
        try
        {
            events.join();
        }
        catch (InterruptedException e)
        {
        }
        out.flush();
    }

    private static Runnable command(final PenletContext context, final PrintStream out, final String line)
    {
        return new Runnable()
        {
            public void run()
            {
                Integer code = (Integer)CODES.get(line);
                if (code != null && code.intValue() > 13 && code.intValue() < 100)
                {
                    context.menuEvent(code.intValue());
                }
                else if (code != null)
                {
                    context.keyEvent(code.intValue());
                }
                else if (line.startsWith("tap ") && line.substring(4).trim().matches("[0-9]+"))
                {
                    context.tap(Integer.parseInt(line.substring(4).trim()));
                }
                else if (line.startsWith("type "))
                {
                    String text = line.substring(5);
                    for (int i = 0; i < text.length(); i++)
                    {
                        context.keyEvent(text.charAt(i));
                    }
                }
                else
                {
                    out.println("unknown command: " + line);
                }
            }
        };
    }
}
