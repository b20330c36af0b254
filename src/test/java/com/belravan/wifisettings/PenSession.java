package com.belravan.wifisettings;

import com.belravan.penlet.Pen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.fail;

/**
 * Runs the pen with WifiSettings the way its start does, feeding commands and reading the screens.
 */
public class PenSession {
    private final PipedOutputStream commands = new PipedOutputStream();
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Thread thread;
    private int mark;

    public PenSession() throws IOException {
        final PipedInputStream in = new PipedInputStream(commands);
        final PrintStream out = new PrintStream(output, true, "UTF-8");
        thread = new Thread(new Runnable() {
            public void run() {
                try {
                    Pen.run(in, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public void send(String commandLines) throws IOException {
        commands.write((commandLines + "\n").getBytes("UTF-8"));
        commands.flush();
    }

    public synchronized String output() {
        try {
            return output.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Wait until what the pen printed since the last wait holds the text; returns the screen that holds it.
     */
    public String waitFor(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            String all = output();
            int at = all.indexOf(text, mark);
            if (at >= 0) {
                int start = all.lastIndexOf("== screen ==", at);
                int next = all.indexOf("== screen ==", at);
                mark = at + text.length();
                return all.substring(Math.max(start, 0), next < 0 ? all.length() : next);
            }
            Thread.sleep(20);
        }
        fail("No \"" + text + "\" in:\n" + output().substring(mark));
        return null;
    }

    public String stop() throws Exception {
        commands.close();
        thread.join(10000);
        return output();
    }
}
