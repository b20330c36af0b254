package com.belravan.ext.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import org.junit.Test;

public class FilesTest {

    private static FileConnection open(String url) throws IOException {
        return (FileConnection) Connector.open(url);
    }

    private static String top() {
        return "file:////files-test-" + System.nanoTime() + "/";
    }

    @Test
    public void getParentStopsAtRoot() throws IOException {
        String top = top();
        Files.mkdirs(open(top + "b/"));
        assertNull(Files.getParent(open("file:////")));
        assertEquals("file:////", Files.getParent(open(top)).getURL());
        assertEquals(top, Files.getParent(open(top + "b/")).getURL());
        Files.delete(open(top));
    }

    @Test
    public void mkdirsCopyAndDeleteTree() throws IOException {
        String top = top();
        Files.mkdirs(open(top + "a/b/"));
        assertTrue(open(top + "a/b/").isDirectory());
        Files.copy(new ByteArrayInputStream("hello".getBytes()), open(top + "a/b/f.txt"));
        InputStream in = open(top + "a/b/f.txt").openInputStream();
        byte[] data = new byte[16];
        assertEquals("hello", new String(data, 0, in.read(data)));
        in.close();
        try {
            Files.mkdirs(open(top + "a/b/f.txt"));
            fail();
        } catch (IOException e) {
            assertEquals("Already a file", e.getMessage());
        }
        Files.delete(open(top));
        assertFalse(open(top).exists());
    }
}
