/* Stand-in for the pen's list of network interfaces: the Wi-Fi chip's AR6K while it is powered. */
package com.belravan.net;

import java.util.Enumeration;
import java.util.Vector;

public class NetworkInterface
{
    private String name;

    private NetworkInterface(String name)
    {
        this.name = name;
    }

    public static Enumeration getNetworkInterfaces()
    {
        Vector interfaces = new Vector();
        if (LSNetwork.getWifiPowerState())
        {
            interfaces.addElement(new NetworkInterface("AR6K"));
        }
        return interfaces.elements();
    }

    public String getName()
    {
        return this.name;
    }
}
