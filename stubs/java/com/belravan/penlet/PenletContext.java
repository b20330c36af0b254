/* Stand-in for the pen runtime's penlet context: listeners, plugins and the pen's one event thread. */
package com.belravan.penlet;

import com.belravan.afp.PageInstance;
import com.belravan.configuration.SystemConfig;
import com.belravan.display.Display;
import com.belravan.event.KeyEvent;
import com.belravan.event.KeyListener;
import com.belravan.event.MenuEvent;
import com.belravan.event.MenuEventListener;
import com.belravan.event.NetworkEvent;
import com.belravan.event.NetworkEventListener;
import com.belravan.event.RegionEnterExitListener;
import com.belravan.event.RegionEvent;
import com.belravan.event.SupplicantEvent;
import com.belravan.event.SupplicantListener;
import com.belravan.i18n.ResourceBundle;

import java.io.PrintStream;
import java.util.Vector;

public class PenletContext
{
    private static PenletContext current;

    private final Vector queue = new Vector();
    private final Vector supplicantListeners = new Vector();
    private final Vector networkListeners = new Vector();
    private final Vector regionListeners = new Vector();
    private final Vector keyListeners = new Vector();
    private final Vector plugins = new Vector();
    private final Display display;
    private final ResourceBundle bundle = new ResourceBundle();
    private Penlet penlet;
    private boolean running = true;

    PenletContext(PrintStream out)
    {
        this.display = new Display(out);
        current = this;
    }

    public static void deliverEvent(final Object ev)
    {
        final PenletContext context = current;
        if (context == null)
        {
            return;
        }
        context.invokeLater(new Runnable()
        {
            public void run()
            {
                Vector listeners = (ev instanceof SupplicantEvent) ? context.supplicantListeners : context.networkListeners;
                Object[] copy = copy(listeners);
                for (int i = 0; i < copy.length; i++)
                {
                    if (ev instanceof SupplicantEvent)
                    {
                        ((SupplicantListener)copy[i]).supplicantEvent((SupplicantEvent)ev);
                    }
                    else
                    {
                        ((NetworkEventListener)copy[i]).networkEvent((NetworkEvent)ev);
                    }
                }
            }
        });
    }

    private static Object[] copy(Vector v)
    {
        synchronized (v)
        {
            Object[] a = new Object[v.size()];
            v.copyInto(a);
            return a;
        }
    }

    public void invokeLater(Runnable r)
    {
        synchronized (this.queue)
        {
            this.queue.addElement(r);
            this.queue.notifyAll();
        }
    }

    void runEvents()
    {
        while (true)
        {
            Runnable r;
            synchronized (this.queue)
            {
                while (this.queue.isEmpty() && this.running)
                {
                    try
                    {
                        this.queue.wait();
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                }
                if (this.queue.isEmpty())
                {
                    return;
                }
                r = (Runnable)this.queue.elementAt(0);
                this.queue.removeElementAt(0);
            }
            try
            {
                r.run();
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
            this.display.refresh();
        }
    }

    void stop()
    {
        invokeLater(new Runnable()
        {
            public void run()
            {
                running = false;
            }
        });
    }

    void setPenlet(Penlet penlet)
    {
        this.penlet = penlet;
    }

    private AbstractPenletPlugin activePlugin()
    {
        Object[] p = copy(this.plugins);
        for (int i = 0; i < p.length; i++)
        {
            if (((AbstractPenletPlugin)p[i]).active)
            {
                return (AbstractPenletPlugin)p[i];
            }
        }
        return null;
    }

    void menuEvent(int id)
    {
        MenuEvent ev = new MenuEvent(id);
        AbstractPenletPlugin plugin = activePlugin();
        if (plugin != null && (plugin.onMenuEvent(ev) || plugin.exclusive))
        {
            return;
        }
        if (!(this.penlet instanceof MenuEventListener) || !((MenuEventListener)this.penlet).handleMenuEvent(ev))
        {
            this.display.print("back to the pen's main menu");
        }
    }

    void keyEvent(int code)
    {
        KeyEvent ev = new KeyEvent(code);
        AbstractPenletPlugin plugin = activePlugin();
        if (plugin != null && (plugin.onKeyEvent(ev) || plugin.exclusive))
        {
            return;
        }
        Object[] l = copy(this.keyListeners);
        for (int i = 0; i < l.length; i++)
        {
            ((KeyListener)l[i]).onKey(ev);
        }
    }

    void tap(int areaId)
    {
        Region region = new Region(areaId);
        AbstractPenletPlugin plugin = activePlugin();
        if (plugin != null)
        {
            boolean used = plugin.onRegionEvent(new RegionEvent(300, region));
            used = plugin.onRegionEvent(new RegionEvent(301, region)) || used;
            if (used || plugin.exclusive)
            {
                return;
            }
        }
        PageInstance page = new PageInstance();
        Object[] l = copy(this.regionListeners);
        for (int i = 0; i < l.length; i++)
        {
            ((RegionEnterExitListener)l[i]).regionEnter(System.currentTimeMillis(), region, page);
        }
        for (int i = 0; i < l.length; i++)
        {
            ((RegionEnterExitListener)l[i]).regionExit(System.currentTimeMillis(), region, page);
        }
    }

    int listenerCount()
    {
        return this.supplicantListeners.size() + this.networkListeners.size()
            + this.regionListeners.size() + this.keyListeners.size();
    }

    int pluginCount()
    {
        return this.plugins.size();
    }

    public Display getDisplay()
    {
        return this.display;
    }

    public ResourceBundle getResourceBundle()
    {
        return this.bundle;
    }

    public SystemConfig getSystemConfiguration()
    {
        return SystemConfig.getInstance();
    }

    public void playDefaultLeftAPM(boolean play)
    {
    }

    public void playDefaultRightAPM(boolean play)
    {
    }

    public void notifyDataOnDisplay(boolean dataOnDisplay)
    {
    }

    public void installPlugin(AbstractPenletPlugin plugin)
    {
        this.plugins.addElement(plugin);
    }

    public void uninstallPlugin(AbstractPenletPlugin plugin)
    {
        this.plugins.removeElement(plugin);
    }

    public void addSupplicantListener(SupplicantListener l)
    {
        this.supplicantListeners.addElement(l);
    }

    public void removeSupplicantListener(SupplicantListener l)
    {
        this.supplicantListeners.removeElement(l);
    }

    public void addNetworkEventListener(NetworkEventListener l)
    {
        this.networkListeners.addElement(l);
    }

    public void removeNetworkEventListener(NetworkEventListener l)
    {
        this.networkListeners.removeElement(l);
    }

    public void addRegionEnterExitListener(RegionEnterExitListener l)
    {
        this.regionListeners.addElement(l);
    }

    public void removeRegionEnterExitListener(RegionEnterExitListener l)
    {
        this.regionListeners.removeElement(l);
    }

    public void addKeyListener(KeyListener l)
    {
        this.keyListeners.addElement(l);
    }

    public void removeKeyListener(KeyListener l)
    {
        this.keyListeners.removeElement(l);
    }
}
