package com.belravan.io;

import static org.junit.Assert.*;

import com.belravan.ext.io.Files;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import org.junit.Test;

public class ZipFilesTest {

    static class Recorder extends ByteArrayOutputStream {
        boolean closed;

        public void close() {
            closed = true;
        }
    }

    private static FileConnection open(String url) throws IOException {
        return (FileConnection) Connector.open(url);
    }

    @Test
    public void zipsFilesRelativeToTheDirectory() throws IOException {
        String top = "file:////zip-test-" + System.nanoTime() + "/";
        Files.mkdirs(open(top + "sub/"));
        Files.copy(new ByteArrayInputStream("A".getBytes()), open(top + "a.txt"));
        String big = "0123456789".repeat(500);
        Files.copy(new ByteArrayInputStream(big.getBytes()), open(top + "sub/b.txt"));
        for (int i = 0; i < 2; i++) {
            Recorder out = new Recorder();
            ZipFiles.zip(out, open(top), i == 0);
            assertEquals(i == 0, out.closed);
            ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
            Hashtable entries = new Hashtable();
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                entries.put(e.getName(), new String(in.readAllBytes()));
            }
            assertEquals(2, entries.size());
            assertEquals("A", entries.get("a.txt"));
            assertEquals(big, entries.get("sub/b.txt"));
        }
        Files.delete(open(top));
    }
}
