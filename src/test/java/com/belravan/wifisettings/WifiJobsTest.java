package com.belravan.wifisettings;

import com.belravan.net.WpaSupplicant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.FileWriter;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WifiJobsTest {
    private static final String LIST = "  [empty-check] CityCafe [wireless-radio-3]\n"
        + "  [empty-check] CorpWiFi [lock+wireless-radio-3]\n"
        + "  [empty-check] HomeNet [lock+wireless-radio-3]\n"
        + "  [empty-check] Legacy [lock+wireless-radio-2]\n"
        + "  [empty-check] office-5G [lock+wireless-radio-3]\n"
        + "  [empty-check] OldRouter [lock+wireless-radio-3]\n";

    private PenSession pen;

    @Before
    public void start() throws Exception {
        System.setProperty("wifi.power", "on");
        pen = new PenSession();
        pen.waitFor("MAC address");
    }

    @After
    public void stop() throws Exception {
        pen.stop();
        System.clearProperty("wifi.networks");
    }

    private void findNetworks() throws Exception {
        pen.send("center");
        pen.waitFor("OldRouter");
    }

    private void joinCityCafe() throws Exception {
        findNetworks();
        pen.send("center");
        pen.waitFor("Connected to CityCafe");
    }

    @Test
    public void findsEachNamedNetworkOnceInOrder() throws Exception {
        pen.send("center");
        pen.waitFor("Scanning...");
        assertEquals("== screen ==\n>" + LIST.substring(1), pen.waitFor("OldRouter [lock+wireless-radio-3]\n"));
        pen.send("left\ncenter");
        pen.waitFor("Scanning...");
        pen.waitFor("OldRouter");
    }

    @Test
    public void listsEachNetworkOnceWhenTheJoinedOneIsFoundAfterOthers() throws Exception {
        pen.stop();
        FileWriter w = new FileWriter("target/test-networks.txt");
        w.write("00:1a:2b:00:01:01\t-50\tWPA2-PSK\tBeta\tbeta-pass\t192.168.5.2\t192.168.5.1\n"
            + "00:1a:2b:00:01:02\t-55\topen\tHome\t-\t10.9.0.2\t10.9.0.1\n"
            + "00:1a:2b:00:01:03\t-70\tWPA2-PSK\tBeta\tbeta-pass\t192.168.5.3\t192.168.5.1\n"
            + "00:1a:2b:00:01:04\t-80\tWPA2-PSK\tAlpha\talpha-pass\t192.168.6.2\t192.168.6.1\n");
        w.close();
        System.setProperty("wifi.networks", "target/test-networks.txt");
        pen = new PenSession();
        pen.send("center");
        pen.waitFor("Home");
        pen.send("down\ndown\ncenter");
        pen.waitFor("Connected to Home");
        pen.send("left");
        assertEquals("== screen ==\n> [radio-check] Home [wireless-radio-3]\n  [empty-check] Alpha [lock+wireless-radio-2]\n"
            + "  [empty-check] Beta [lock+wireless-radio-3]\n", pen.waitFor("Beta [lock+wireless-radio-3]\n"));
    }

    @Test
    public void joinsAnOpenNetworkAndShowsItsStatus() throws Exception {
        findNetworks();
        pen.send("center");
        pen.waitFor("Connecting...");
        pen.waitFor("Acquiring an address...");
        pen.waitFor("> [connected] Connected to CityCafe");
        pen.send("left");
        assertTrue(pen.waitFor("OldRouter").startsWith("== screen ==\n> [radio-check] CityCafe [wireless-radio-3]\n"));
        pen.send("left\ntap 103");
        assertEquals("== screen ==\n> CityCafe [wireless-radio-3]\n  IP = 10.20.0.57\n"
            + "  MAC Address  = 00:03:7f:1a:2b:3c\n  Route = 10.20.0.1\n", pen.waitFor("Route = 10.20.0.1\n"));
        pen.send("tap 101");
        pen.waitFor("OldRouter");
        pen.send("down\ndown\ncenter\ntype correct horse\nenter\ntap 103");
        pen.waitFor("Connecting...");
        pen.waitFor("IP = 192.168.1.23");
    }

    @Test
    public void joinsASecuredNetworkWithATypedPassword() throws Exception {
        findNetworks();
        pen.send("down\ndown\ncenter");
        pen.waitFor("Enter the password with the keyboard");
        pen.send("left");
        pen.waitFor("OldRouter");
        pen.send("down\ndown\ncenter\ntype correct horse\nenter");
        pen.waitFor("correct horse|");
        pen.waitFor("Connected to HomeNet");
        pen.send("left");
        pen.waitFor("OldRouter");
        pen.send("down\ncenter");
        pen.waitFor("Connected to CityCafe");
        pen.send("left");
        pen.waitFor("OldRouter");
        pen.send("down\ndown\ncenter");
        assertEquals("== screen ==\n> Connecting... [animation]\n", pen.waitFor("Connecting..."));
        pen.waitFor("Connected to HomeNet");
    }

    @Test
    public void aWrongPasswordIsTriedThenForgotten() throws Exception {
        findNetworks();
        pen.send("down\ndown\ncenter\ntype wrong horse\nenter");
        pen.waitFor("Connecting...");
        pen.waitFor("[warning] Bad password");
        pen.waitFor("OldRouter");
        pen.send("down\ndown\ncenter\ntype short\nenter");
        pen.waitFor("short|");
        assertFalse(pen.waitFor("Bad password").contains("Connecting"));
        pen.waitFor("OldRouter");
        pen.send("tap 102\ntap 101");
        pen.send("left\nleft\ndown\ncenter\ncenter");
        assertEquals("== screen ==\n> None\n", pen.waitFor("None\n"));
    }

    @Test
    public void listsForgetsAndForgetsAllKnownNetworks() throws Exception {
        pen.send("down\ncenter\ncenter");
        assertEquals("== screen ==\n> None\n", pen.waitFor("None\n"));
        WpaSupplicant wpa = new WpaSupplicant();
        WpaSupplicant.ScanResult[] aps = wpa.getScanResults();
        for (int i = 0; i < aps.length; i++) {
            WpaSupplicant.NetworkConfig config = new WpaSupplicant.NetworkConfig();
            if (aps[i].getAuthType() == 4) {
                config.setPreSharedKey("correct horse");
            }
            if (aps[i].ssid.length() > 0 && (aps[i].getAuthType() == 4 || "CityCafe".equals(aps[i].ssid))) {
                wpa.addNetwork(config, aps[i]);
            }
        }
        pen.send("left\ncenter");
        assertEquals("== screen ==\n> [empty-check] CityCafe [wireless-radio-3]\n"
            + "  [empty-check] HomeNet [lock+wireless-radio-3]\n"
            + "  [empty-check] office-5G [lock+wireless-radio-3]\n", pen.waitFor("office-5G [lock+wireless-radio-3]\n"));
        pen.send("center");
        pen.waitFor("Connected to CityCafe");
        pen.send("left\nleft\ncenter");
        pen.waitFor("> [radio-check] CityCafe");
        pen.send("left\ndown\ncenter\ndown\ndown\ncenter");
        pen.waitFor("Network forgotten");
        pen.send("left\ncenter");
        assertFalse(pen.waitFor("HomeNet").contains("office-5G"));
        pen.send("left\ndown\ncenter");
        pen.waitFor("All networks forgotten");
        pen.send("left\nup\nup\ncenter");
        pen.waitFor("None");
    }

    @Test
    public void disconnectAndPowerOffLeaveTheNetwork() throws Exception {
        joinCityCafe();
        pen.send("left\nleft\ndown\ndown\ndown\ndown\ndown\ndown\ncenter");
        pen.waitFor("[not-connected] Disconnected");
        pen.send("tap 103");
        pen.waitFor("Not connected");
        pen.send("tap 101");
        pen.waitFor("OldRouter");
        pen.send("center");
        pen.waitFor("Connected to CityCafe");
        pen.send("tap 7\nup\nup\nup\nup\ncenter\nup\ncenter");
        pen.waitFor("[radio-check] Off");
        pen.send("left");
        assertEquals("== screen ==\n> Power\n", pen.waitFor("> Power\n"));
        pen.send("tap 103");
        pen.waitFor("Not connected");
        pen.send("tap 101");
        assertEquals("== screen ==\n> Power\n", pen.waitFor("> Power\n"));
    }

    @Test
    public void joinsWepWithItsKeyAndFailsEnterpriseWithoutCredentials() throws Exception {
        findNetworks();
        pen.send("down\ndown\ndown\ncenter\ntype abcde\nenter");
        pen.waitFor("Connected to Legacy");
        pen.send("left");
        pen.waitFor("OldRouter");
        pen.send("down\ndown\ncenter");
        pen.waitFor("Connecting...");
        pen.waitFor("Bad password");
    }

    @Test
    public void noConnectedNetworkWithoutAnId() throws Exception {
        WifiSettings app = new WifiSettings();
        Field wpa = WifiSettings.class.getDeclaredField("wpa");
        wpa.setAccessible(true);
        wpa.set(app, new WpaSupplicant());
        assertNull(app.getConnectedNetwork());
    }

    @Test
    public void showsTheMacAddress() throws Exception {
        pen.send("down\ndown\ndown\ndown\ndown\ncenter");
        assertEquals("== screen ==\n> 00:03:7f:1a:2b:3c\n", pen.waitFor("3c\n"));
    }
}
