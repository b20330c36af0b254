/* Stand-in for the pen's network stack: Wi-Fi power, MAC address, default route and the connectivity check. */
package com.belravan.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class LSNetwork
{
    private static final String CHECK_URL = "http://www.pen-vendor.example/info/pen_internet_connectivity.txt";

    public static void reset()
    {
        WpaSupplicant.reset();
    }

    public static void setWifiPowerState(boolean on)
    {
        WpaSupplicant.setPower(on);
    }

    public static boolean getWifiPowerState()
    {
        return WpaSupplicant.getPower();
    }

    public static byte[] getHardwareAddress(String iface)
    {
        String mac = System.getProperty("wifi.mac", "00:03:7f:1a:2b:3c");
        if (!"AR6K".equals(iface) || mac.length() != 17)
        {
            return null;
        }
        byte[] address = new byte[6];
        for (int i = 0; i < 6; i++)
        {
            try
            {
                address[i] = (byte)Integer.parseInt(mac.substring(i * 3, i * 3 + 2), 16);
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
        return address;
    }

    public static String getDefaultRoute()
    {
        return WpaSupplicant.gateway();
    }

    public static int detectNetworkConnectivityState(String iface)
    {
        if (!"AR6K".equals(iface) || WpaSupplicant.gateway() == null)
        {
            return 0;
        }
        HttpConnection c = null;
        try
        {
            c = (HttpConnection)Connector.open(CHECK_URL);
            if (c.getResponseCode() != HttpConnection.HTTP_OK)
            {
                return 3;
            }
            InputStream in = c.openInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            for (int n; (n = in.read(buf)) > 0; )
            {
                body.write(buf, 0, n);
            }
            in.close();
            return "Pen connectivity OK".equals(new String(body.toByteArray(), "UTF-8").trim()) ? 4 : 3;
        }
        catch (IOException e)
        {
            return 2;
        }
        finally
        {
            if (c != null)
            {
                try
                {
                    c.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }
}
