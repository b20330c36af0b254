/* Stand-in for the pen's wpa_supplicant: a Wi-Fi chip simulated on a radio environment read from a file. */
package com.belravan.net;

import com.belravan.event.NetworkEvent;
import com.belravan.event.SupplicantEvent;
import com.belravan.penlet.PenletContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class WpaSupplicant
{
    private static final String[] SECURITIES = { "open", "WEP", "WPA-EAP", "WPA-PSK", "WPA2-EAP", "WPA2-PSK" };
    private static final int[] AUTH_TYPES = { 0, 0, 1, 2, 3, 4 };
    private static final String BAD_KEY = "WPA: 4-Way Handshake failed - pre-shared key may be incorrect";

    private static final Object LOCK = new Object();
    private static final Timer TIMER = new Timer("wpa_supplicant", true);
    private static final Vector OUTBOX = new Vector();
    private static final Vector KNOWN = new Vector();
    private static ScanResult[] aps;
    private static boolean power = powerSetting();
    private static int nextId;
    private static int attempts;
    private static String state = "DISCONNECTED";
    private static Network joinNet;
    private static ScanResult joinAp;
    private static String ipAddress;

    public WpaSupplicant() throws IOException
    {
        synchronized (LOCK)
        {
            environment();
        }
    }

    public Hashtable status() throws IOException
    {
        synchronized (LOCK)
        {
            Hashtable status = new Hashtable();
            status.put("wpa_state", state);
            if (joinNet != null)
            {
                status.put("ssid", joinNet.ssid);
                status.put("bssid", joinAp.bssid);
                status.put("id", String.valueOf(joinNet.id));
                if (ipAddress != null && ipAddress.length() > 0)
                {
                    status.put("ip_address", ipAddress);
                }
            }
            return status;
        }
    }

    public Network getNetwork(int id) throws IOException
    {
        synchronized (LOCK)
        {
            for (int i = 0; i < KNOWN.size(); i++)
            {
                Network n = (Network)KNOWN.elementAt(i);
                if (n.id == id)
                {
                    return n;
                }
            }
            return null;
        }
    }

    public Network[] listNetworks() throws IOException
    {
        synchronized (LOCK)
        {
            Network[] networks = new Network[KNOWN.size()];
            KNOWN.copyInto(networks);
            return networks;
        }
    }

    public void disconnect() throws IOException
    {
        synchronized (LOCK)
        {
            dropLink();
        }
    }

    public void removeNetwork(Network n) throws IOException
    {
        synchronized (LOCK)
        {
            if (joinNet != null && joinNet.id == n.id)
            {
                dropLink();
            }
            KNOWN.removeElement(getNetwork(n.id));
        }
    }

    public Network addNetwork(NetworkConfig config, ScanResult result) throws IOException
    {
        synchronized (LOCK)
        {
            Network n = new Network(nextId++, result, config == null ? new NetworkConfig() : config);
            KNOWN.addElement(n);
            return n;
        }
    }

    public void startScan() throws IOException
    {
        synchronized (LOCK)
        {
            environment();
            if (!power)
            {
                throw new IOException("wpa_supplicant: interface AR6K is down");
            }
            if ("DISCONNECTED".equals(state))
            {
                state = "SCANNING";
            }
            TIMER.schedule(new TimerTask()
            {
                public void run()
                {
                    synchronized (LOCK)
                    {
                        if ("SCANNING".equals(state))
                        {
                            state = "DISCONNECTED";
                        }
                        if (power)
                        {
                            emit(new SupplicantEvent(0, 2, "SCAN-RESULTS", ""));
                        }
                    }
                }
            }, 400);
        }
    }

    public ScanResult[] getScanResults() throws IOException
    {
        synchronized (LOCK)
        {
            ScanResult[] all = environment();
            ScanResult[] results = new ScanResult[power ? all.length : 0];
            System.arraycopy(all, 0, results, 0, results.length);
            return results;
        }
    }

    static boolean getPower()
    {
        synchronized (LOCK)
        {
            return power;
        }
    }

    static void setPower(boolean on)
    {
        synchronized (LOCK)
        {
            if (!on)
            {
                dropLink();
                idle();
            }
            power = on;
        }
    }

    static String gateway()
    {
        synchronized (LOCK)
        {
            return ("COMPLETED".equals(state) && ipAddress != null) ? joinAp.gateway : null;
        }
    }

    static void reset()
    {
        synchronized (LOCK)
        {
            attempts++;
            idle();
            OUTBOX.removeAllElements();
            KNOWN.removeAllElements();
            nextId = 0;
            aps = null;
            power = powerSetting();
        }
    }

    private static boolean powerSetting()
    {
        return !"off".equals(System.getProperty("wifi.power", "on"));
    }

    private static void dropLink()
    {
        if (joinNet == null)
        {
            return;
        }
        String params = "bssid=" + joinAp.bssid + " reason=3";
        attempts++;
        idle();
        emit(new SupplicantEvent(0, 2, "DISCONNECTED", params));
        emit(new NetworkEvent(2));
    }

    private static void idle()
    {
        state = "DISCONNECTED";
        joinNet = null;
        joinAp = null;
        ipAddress = null;
    }

    private static void emit(Object ev)
    {
        OUTBOX.addElement(ev);
        TIMER.schedule(new TimerTask()
        {
            public void run()
            {
                Object next;
                synchronized (LOCK)
                {
                    if (OUTBOX.isEmpty())
                    {
                        return;
                    }
                    next = OUTBOX.elementAt(0);
                    OUTBOX.removeElementAt(0);
                }
                PenletContext.deliverEvent(next);
            }
        }, 0);
    }

    private static void later(final int attempt, long delay, final Runnable step)
    {
        TIMER.schedule(new TimerTask()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    if (attempt == attempts)
                    {
                        step.run();
                    }
                }
            }
        }, delay);
    }

    private static ScanResult strongest(String ssid)
    {
        ScanResult best = null;
        for (int i = 0; power && aps != null && i < aps.length; i++)
        {
            if (aps[i].ssid.equals(ssid) && (best == null || aps[i].level > best.level))
            {
                best = aps[i];
            }
        }
        return best;
    }

    private static ScanResult[] environment() throws IOException
    {
        if (aps != null)
        {
            return aps;
        }
        String file = System.getProperty("wifi.networks", "stubs/wifi-networks.txt");
        Vector found = new Vector();
        BufferedReader in = new BufferedReader(new FileReader(file));
        try
        {
            String line;
            for (int n = 1; (line = in.readLine()) != null; n++)
            {
                if (line.trim().length() > 0 && !line.startsWith("#"))
                {
                    found.addElement(parse(line, file + ":" + n));
                }
            }
        }
        finally
        {
            in.close();
        }
        aps = new ScanResult[found.size()];
        found.copyInto(aps);
        return aps;
    }

    private static ScanResult parse(String line, String where) throws IOException
    {
        String[] f = { "", "", "", "", "", "", "" };
        for (int i = 0, start = 0; i < f.length && start >= 0; i++)
        {
            int tab = line.indexOf('\t', start);
            f[i] = line.substring(start, tab < 0 ? line.length() : tab).trim();
            start = tab < 0 ? -1 : tab + 1;
        }
        int security = SECURITIES.length - 1;
        while (security >= 0 && !SECURITIES[security].equals(f[2]))
        {
            security--;
        }
        int dBm;
        try
        {
            dBm = Integer.parseInt(f[1]);
        }
        catch (NumberFormatException e)
        {
            dBm = 1;
        }
        if (security < 0 || dBm > 0 || f[0].length() == 0)
        {
            throw new IOException(where + ": expected bssid, dBm (negative), security, ssid, key, ip, gateway separated by tabs");
        }
        return new ScanResult(f[0], dBm, security, f[3], "-".equals(f[4]) ? null : f[4], f[5], f[6]);
    }

    private static String wepHex(String key)
    {
        if (key.length() == 10 || key.length() == 26)
        {
            return key.toLowerCase();
        }
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < key.length(); i++)
        {
            hex.append(Integer.toHexString(0x100 + (key.charAt(i) & 0xff)).substring(1));
        }
        return hex.toString();
    }

    private static boolean keyFits(Network n, ScanResult ap)
    {
        switch (ap.security)
        {
        case 0:
            return true;
        case 1:
            String given = (n.wepKeys == null || n.wepIndex >= n.wepKeys.length) ? null : n.wepKeys[n.wepIndex];
            return given != null && ap.key != null && wepHex(given).equals(wepHex(ap.key));
        case 3:
        case 5:
            return n.psk != null && n.psk.equals(ap.key);
        default:
            return false;
        }
    }

    private static void join(final Network n) throws IOException
    {
        environment();
        if (!KNOWN.contains(n))
        {
            throw new IOException("wpa_supplicant: unknown network id " + n.id);
        }
        dropLink();
        final int attempt = ++attempts;
        final ScanResult ap = strongest(n.ssid);
        if (ap == null)
        {
            emit(new NetworkEvent(4));
            return;
        }
        state = "ASSOCIATING";
        joinNet = n;
        joinAp = ap;
        if (ap.security > 1)
        {
            later(attempt, 150, new Runnable()
            {
                public void run()
                {
                    state = "4WAY_HANDSHAKE";
                }
            });
        }
        later(attempt, 300, new Runnable()
        {
            public void run()
            {
                if (!keyFits(n, ap))
                {
                    idle();
                    emit(new SupplicantEvent(3, 2, BAD_KEY, ""));
                    emit(new NetworkEvent(4));
                    return;
                }
                state = "COMPLETED";
                emit(new SupplicantEvent(0, 2, "CONNECTED", "bssid=" + ap.bssid + " id=" + n.id));
                emit(new NetworkEvent(1));
                later(attempt, 300, new Runnable()
                {
                    public void run()
                    {
                        ipAddress = ap.ip;
                        emit(new NetworkEvent(3));
                    }
                });
            }
        });
    }

    public static class Network
    {
        public String ssid;
        public String bssid;
        public int id;
        private int authType;
        private boolean wep;
        private String psk;
        private String[] wepKeys;
        private int wepIndex;

        private Network(int id, ScanResult result, NetworkConfig config)
        {
            this.id = id;
            this.ssid = result.ssid;
            this.bssid = result.bssid;
            this.authType = result.getAuthType();
            this.wep = result.isWEPEnabled();
            this.psk = config.psk;
            this.wepKeys = config.wepKeys;
            this.wepIndex = config.wepIndex;
        }

        public void connect() throws IOException
        {
            synchronized (LOCK)
            {
                join(this);
            }
        }

        public boolean isConnected(boolean refresh) throws IOException
        {
            synchronized (LOCK)
            {
                return "COMPLETED".equals(state) && joinNet == this;
            }
        }

        public Hashtable getDetails() throws IOException
        {
            synchronized (LOCK)
            {
                environment();
                Hashtable details = new Hashtable();
                details.put("ssid", this.ssid);
                ScanResult ap = strongest(this.ssid);
                if (ap != null)
                {
                    details.put("level", String.valueOf(ap.level));
                }
                return details;
            }
        }

        public int getAuthType()
        {
            return this.authType;
        }

        public boolean isWEPEnabled()
        {
            return this.wep;
        }

        public String toString()
        {
            return "Network[id=" + this.id + " ssid=" + this.ssid + " bssid=" + this.bssid + " auth=" + this.authType + " wep=" + this.wep + "]";
        }
    }

    public static class ScanResult
    {
        public String ssid;
        public String bssid;
        public int level;
        public int qual;
        private int security;
        private String key;
        private String ip;
        private String gateway;

        private ScanResult(String bssid, int dBm, int security, String ssid, String key, String ip, String gateway)
        {
            this.bssid = bssid;
            this.level = 256 + dBm;
            this.qual = Math.max(0, dBm + 110);
            this.security = security;
            this.ssid = ssid;
            this.key = key;
            this.ip = ip;
            this.gateway = gateway;
        }

        public boolean isConnected(boolean refresh) throws IOException
        {
            synchronized (LOCK)
            {
                return "COMPLETED".equals(state) && joinNet.ssid.equals(this.ssid);
            }
        }

        public boolean isWEPEnabled()
        {
            return this.security == 1;
        }

        public int getAuthType()
        {
            return AUTH_TYPES[this.security];
        }

        public String toString()
        {
            return "ScanResult[ssid=" + this.ssid + " bssid=" + this.bssid + " level=" + this.level + " qual=" + this.qual + " " + SECURITIES[this.security] + "]";
        }
    }

    public static class NetworkConfig
    {
        private String psk;
        private String[] wepKeys;
        private int wepIndex;

        public NetworkConfig()
        {
        }

        public void setPreSharedKey(String passphrase)
        {
            if (passphrase != null && (passphrase.length() < 8 || passphrase.length() > 63))
            {
                throw new IllegalArgumentException("WPA passphrase must have 8 to 63 characters");
            }
            this.psk = passphrase;
        }

        public void setWEPKeys(String[] keys)
        {
            for (int i = 0; keys != null && i < keys.length; i++)
            {
                String k = keys[i];
                if (k != null && k.length() != 5 && k.length() != 13 && !((k.length() == 10 || k.length() == 26) && isHex(k)))
                {
                    throw new IllegalArgumentException("WEP key must have 5 or 13 characters, or 10 or 26 hex digits");
                }
            }
            this.wepKeys = keys;
        }

        public void setWEPKeyEnabled(int index)
        {
            if (index < 0 || index > 3)
            {
                throw new IllegalArgumentException("WEP key index must be 0 to 3");
            }
            this.wepIndex = index;
        }

        private static boolean isHex(String s)
        {
            for (int i = 0; i < s.length(); i++)
            {
                if (Character.digit(s.charAt(i), 16) < 0)
                {
                    return false;
                }
            }
            return true;
        }
    }
}
