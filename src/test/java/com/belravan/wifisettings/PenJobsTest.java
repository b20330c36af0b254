package com.belravan.wifisettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PenJobsTest {
    private static final String MAIN = "> Find networks\n  Manage networks\n  Power\n  Check connectivity\n  Status\n  MAC address\n  Disconnect\n  Set the clock\n";

    private PenSession pen;

    @Before
    public void start() throws Exception {
        System.setProperty("wifi.power", "on");
        pen = new PenSession();
    }

    @After
    public void stop() throws Exception {
        if (pen != null) {
            pen.stop();
        }
    }

    @Test
    public void startShowsTheMainMenu() throws Exception {
        assertTrue(pen.waitFor("MAC address").endsWith(MAIN));
    }

    @Test
    public void navigatesMenusAndLeavesAtTheTop() throws Exception {
        pen.waitFor("MAC address");
        pen.send("down\ndown\nup");
        assertTrue(pen.waitFor("> Manage networks").contains("> Manage networks\n  Power"));
        pen.send("right");
        assertTrue(pen.waitFor("Forget all").contains("> List networks"));
        pen.send("left");
        pen.waitFor("> Manage networks");
        pen.send("left");
        pen.waitFor("back to the pen's main menu");
        pen.send("tap 102\ndown");
        pen.waitFor("Wi-Fi is on");
        assertTrue(pen.waitFor("MAC address").contains("  Find networks\n> Manage networks\n"));
    }

    @Test
    public void switchesThePowerFromItsMenu() throws Exception {
        pen.waitFor("MAC address");
        pen.send("down\ndown\ncenter");
        assertEquals("== screen ==\n  [empty-check] Off\n> [radio-check] On\n", pen.waitFor("On\n"));
        pen.send("up\ncenter");
        pen.waitFor("> [radio-check] Off\n  [empty-check] On");
        pen.send("left");
        assertEquals("== screen ==\n> Power\n", pen.waitFor("> Power\n"));
        pen.send("center\ndown\ncenter\nleft");
        assertTrue(pen.waitFor("MAC address").contains("Find networks"));
    }

    @Test
    public void answersTapsOnThePaper() throws Exception {
        pen.waitFor("MAC address");
        pen.send("tap 101");
        pen.waitFor("Scanning...");
        pen.send("tap 103");
        pen.waitFor("Not connected");
        pen.send("tap 102");
        pen.waitFor("Wi-Fi is on. Tap again to switch it off");
        pen.send("tap 102");
        pen.waitFor("Wi-Fi switched off");
        pen.send("tap 101");
        pen.waitFor("Find networks");
        pen.send("tap 103\ntap 7");
        pen.waitFor("Not connected");
        pen.waitFor("Find networks");
    }

    @Test
    public void stopRemovesListenersPluginsAndHistory() throws Exception {
        pen.waitFor("MAC address");
        FileConnection dir = (FileConnection) Connector.open("file:////captive-portal-history/2000-01-01T00_00_00Z/before/");
        com.belravan.ext.io.Files.mkdirs(dir);
        String out = pen.stop();
        pen = null;
        assertTrue(out.endsWith("penlet stopped: 0 listeners, 0 plugins left\n"));
        assertFalse(new File(System.getProperty("user.home"), ".microemulator/filesystem/captive-portal-history/2000-01-01T00_00_00Z").exists());
    }
}
