package com.belravan.wifisettings;

import hotspot.Hotspot;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ConnectivityJobsTest {
    private final File metrics = new File("target/test-metrics-" + System.nanoTime());
    private Hotspot hotspot;
    private PenSession pen;

    @Before
    public void settings() {
        System.setProperty("wifi.power", "on");
        System.setProperty("metrics.dir", metrics.getPath());
        System.setProperty("hotspot.portal", "on");
        System.setProperty("hotspot.page", "stubs/portal-login.html");
    }

    @After
    public void stop() throws Exception {
        if (pen != null) {
            pen.stop();
        }
        if (hotspot != null) {
            hotspot.stop();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
    }

    private void startHotspot() throws Exception {
        hotspot = new Hotspot(0);
        hotspot.start();
        proxy(hotspot.getPort());
    }

    private void startPen(boolean join) throws Exception {
        pen = new PenSession();
        pen.waitFor("Set the clock");
        if (join) {
            pen.send("center");
            pen.waitFor("OldRouter");
            pen.send("center");
            pen.waitFor("Connected to CityCafe");
        }
    }

    private void mainMenuItem(int index) throws Exception {
        StringBuffer keys = new StringBuffer("tap 7\nup\nup\nup\nup\nup\nup\nup");
        for (int i = 0; i < index; i++) {
            keys.append("\ndown");
        }
        pen.send(keys.append("\ncenter").toString());
    }

    private void type(String keys, String text) throws Exception {
        pen.send(keys + "\ncenter\ntype " + text + "\nenter");
        pen.waitFor(text + "|");
    }

    private void logInWithPage(String name, String html) throws Exception {
        File page = new File("target/" + name);
        FileWriter w = new FileWriter(page);
        w.write(html);
        w.close();
        System.setProperty("hotspot.page", page.getPath());
        startHotspot();
        startPen(true);
        mainMenuItem(3);
        pen.waitFor("> Log in");
    }

    private String lastMetric(String entry) throws Exception {
        pen.send("sync");
        pen.waitFor("unknown command: sync");
        File[] files = metrics.listFiles();
        File newest = files[0];
        for (int i = 1; i < files.length; i++) {
            if (files[i].getName().compareTo(newest.getName()) > 0) {
                newest = files[i];
            }
        }
        ZipInputStream zip = new ZipInputStream(new FileInputStream(newest));
        try {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                if (e.getName().equals(entry)) {
                    return read(zip);
                }
            }
            return null;
        } finally {
            zip.close();
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static int deadPort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    @Test
    public void checksConnectivityOnline() throws Exception {
        System.setProperty("hotspot.portal", "off");
        startHotspot();
        startPen(true);
        mainMenuItem(3);
        pen.waitFor("Checking...");
        pen.waitFor("> [connected] Connected to CityCafe");
    }

    @Test
    public void checksConnectivityOffline() throws Exception {
        proxy(deadPort());
        startPen(false);
        mainMenuItem(3);
        pen.waitFor("> [not-connected] Not connected");
        pen.send("tap 101");
        pen.waitFor("OldRouter");
        pen.send("center");
        pen.waitFor("Connected to CityCafe");
        mainMenuItem(3);
        pen.waitFor("[warning] Can't connect");
        assertTrue(lastMetric("before/url.txt") == null && metrics.list().length == 1);
    }

    @Test
    public void logsInThroughThePortalForm() throws Exception {
        startHotspot();
        startPen(true);
        mainMenuItem(3);
        pen.waitFor("> Log in");
        pen.send("center");
        assertEquals("== screen ==\n> [text-indicator] Text [Room guest name]\n"
            + "  [text-indicator] Password [Access code]\n  [select-indicator] Select [plan]\n"
            + "  [check-indicator] Checkbox [I accept the terms]\n  [button-indicator] Press [Clear]\n"
            + "  [button-indicator] Press [Log in]\n", pen.waitFor("Press [Log in]\n"));
        type("", "alice");
        type("down", "welcome1");
        pen.send("down\ncenter");
        pen.waitFor("  [empty-dot] Basic (free)\n> [option-dot] Premium");
        pen.send("up\ncenter\nleft\ndown\ndown\ndown\ncenter");
        pen.waitFor("Submitting...");
        pen.waitFor("> Log in");
        assertFalse(hotspot.isLoggedIn());
        assertEquals("password=welcome1&ref=lobby&plan=basic&username=alice\n", lastMetric("form/form-data.txt"));
        pen.send("center");
        type("", "bob");
        pen.send("down\ndown\ndown\ncenter\ncenter\nleft\ndown\ncenter\nup\ncenter");
        pen.waitFor("> [selection-check3] Checkbox");
        assertEquals("== screen ==\n> [empty-check3] Checkbox [I accept the terms]\n", pen.waitFor("[empty-check3] Checkbox [I accept the terms]\n"));
        type("left\nup\nup\nup", "carol");
        type("down", "welcome1");
        pen.send("down\ndown\ncenter\ncenter\nleft\ndown\ndown\ncenter");
        pen.waitFor("Submitting...");
        pen.waitFor("Checking...");
        pen.waitFor("> [connected] Connected to CityCafe");
        assertTrue(hotspot.isLoggedIn());
        assertEquals("password=welcome1&ref=lobby&terms=on&plan=premium&username=carol\n", lastMetric("form/form-data.txt"));
        assertTrue(lastMetric("form/form.json").startsWith("{\n    \"name\": \"login\",\n    \"action\": \"login\","));
        assertEquals("http://portal.hotspot.example/login\n", lastMetric("after/url.txt"));
        assertTrue(lastMetric("before/content.html").contains("<form"));
    }

    @Test
    public void offersEachOfSeveralFormsAndPostsMultipart() throws Exception {
        System.setProperty("hotspot.page", "stubs/portal-two-forms.html");
        startHotspot();
        startPen(true);
        mainMenuItem(3);
        pen.waitFor("> Log in");
        pen.send("center");
        assertEquals("== screen ==\n> Guest login\n  Voucher\n", pen.waitFor("Voucher\n"));
        pen.send("down\ncenter");
        type("", "V0UCH3R");
        pen.send("down\ncenter");
        pen.waitFor("Connected to CityCafe");
        assertTrue(hotspot.isLoggedIn());
    }

    @Test
    public void aPageWithoutAFormEndsWithTheNoFormMessage() throws Exception {
        System.setProperty("hotspot.page", "stubs/portal-no-form.html");
        startHotspot();
        startPen(true);
        mainMenuItem(3);
        pen.waitFor("[warning] No login form found");
        assertTrue(lastMetric("before/content.html").contains("<h1>"));
    }

    @Test
    public void submitsEachFormAsItsActionAndEncodingSay() throws Exception {
        logInWithPage("test-forms.html", "<html><body>"
            + "<form title='A' action='go?src=pen'><input type=hidden name=q value='1 2'><input type=submit value=Go></form>"
            + "<form title='B' action='/go'><input type=hidden name=q value=1><input type=submit></form>"
            + "<form title='C' action='ftp://portal.hotspot.example/go'><input type=hidden name=q value=1><input type=submit value=Go></form>"
            + "<form title='D' method=post enctype='text/plain' action='go'><input type=hidden name=q value=1><input type=submit value=Go></form>"
            + "<form title='E' action='http://bad host/go'><input type=hidden name=q value=1><input type=submit value=Go></form>"
            + "</body></html>");
        String[] keys = { "", "down", "down\ndown", "down\ndown\ndown" };
        String[] urls = { "http://portal.hotspot.example/go?src=pen&q=1+2\n", "http://portal.hotspot.example/go?q=1\n", null, null };
        for (int i = 0; i < keys.length; i++) {
            Thread.sleep(1000);
            pen.send("center\n" + keys[i] + "\ncenter\ncenter");
            pen.waitFor("Submitting...");
            pen.waitFor("> Log in");
            assertEquals(urls[i], lastMetric("after/url.txt"));
        }
        Thread.sleep(1000);
        pen.send("center\ndown\ndown\ndown\ndown\ncenter\ncenter");
        pen.waitFor("[warning] Bad login form");
        assertNull(lastMetric("after/url.txt"));
    }

    @Test
    public void postsWhatWasChosenInRadiosCheckboxesAndAMultipleSelect() throws Exception {
        logInWithPage("test-choices.html", "<html><body><form method=post action=login>"
            + "<input type=radio name=room value=101 checked><input type=radio name=room value=202><input type=radio name=room value=303>"
            + "<input type=checkbox name=extra value=breakfast><input type=checkbox name=extra value=parking>"
            + "<select name=tags multiple><option value=a selected>Alpha<option value=b>Beta<option value=c>Gamma</select>"
            + "<input type=submit value=Go></form></body></html>");
        pen.send("center\ncenter\ndown\ncenter\nleft\ndown\ncenter\ndown\ncenter\nleft\ndown\ncenter\ndown\ncenter\nleft\ndown\ncenter");
        pen.waitFor("Submitting...");
        pen.waitFor("> Log in");
        String[] posted = lastMetric("form/form-data.txt").trim().split("&");
        Arrays.sort(posted);
        assertEquals("[extra=parking, room=202, tags=a, tags=b]", Arrays.toString(posted));
    }

    @Test
    public void setsTheClockFromAWebServer() throws Exception {
        startHotspot();
        startPen(false);
        mainMenuItem(7);
        pen.waitFor("Retrieving...");
        pen.waitFor("[radio-check] Clock set");
        proxy(deadPort());
        mainMenuItem(7);
        pen.waitFor("[warning] Could not get the time");
    }
}
