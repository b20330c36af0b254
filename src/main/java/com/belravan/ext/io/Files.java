/*
 * Static helpers that work on file URLs through FileConnection. They delete recursively, create a
 * directory with its parents, copy a stream into a file and find a parent directory. mkdirs climbs
 * the tree with getParent. Connections the helpers open for children or parents are closed by
 * them, while connections passed in stay open for the caller.
 */
package com.belravan.ext.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class Files {
    public static void delete(FileConnection fc) throws IOException {
        if (fc.isDirectory()) {
            // Children are removed first because only an empty directory can be deleted. "*" with
            // true also lists hidden entries, and each entry name is appended to this directory's
            // URL.
            Enumeration f = fc.list("*", true);
            while (f.hasMoreElements()) {
                FileConnection g = (FileConnection)Connector.open(fc.getURL() + f.nextElement());
                delete(g);
                g.close();
            }
            fc.delete();
        }
        else {
            if (fc.exists()) {
                fc.delete();
            }
        }
    }
    
    /**
     * Create the directory and any necessary parent directories that do not already exist.
     */
    public static void mkdirs(FileConnection dir) throws IOException {
        if (!dir.exists()) {
            FileConnection parent = Files.getParent(dir);
            // The recursion climbs to the first existing ancestor, and each mkdir runs on the way
            // back down. A path that already exists as a file throws.
            if (parent != null && !parent.exists()) {
                mkdirs(parent);
            }
            if (parent != null) {
                parent.close();
            }
            dir.mkdir();
        }
        else if (!dir.isDirectory()) {
            throw new IOException("Already a file");
        }
    }
    
    /**
     * Copy input to output, does not close either input or output.
     */
    public static void copy(InputStream input, FileConnection output) throws IOException {
        if (!output.exists()) {
            output.create();
        }
        // Truncating first means shorter new content leaves no tail of the old file behind.
        output.truncate(0);

        OutputStream os = output.openOutputStream();
        try {
            byte[] data = new byte[2048];
            int length;
            // Copies in 2048-byte chunks until read returns -1. Only the output stream is closed.
            while ((length = input.read(data)) >= 0) {
                os.write(data, 0, length);
            }
            os.flush();
        }
        finally {
            try {
                os.close();
            }
            catch (IOException e) {
                // Ignore in finally block
            }
        }
    }
    
    /**
     * For an FC file:////asdf/ghij/ it will return file:////asdf/
     * 
     * If given file://// it will return null;
     * 
     * @param fc
     * @return null if there is no parent
     */
    public static FileConnection getParent(FileConnection fc) throws IOException {
        String url = fc.getURL();
        int i = -1;
        int slashes = 4;
        while (--slashes >= 0 && (i = url.indexOf('/', i + 1)) >= 0);
        if (i < 0) {
            return null;
        }
        
        int j = url.lastIndexOf('/');
        
        // Only the root itself, whose separator is the last character, has no parent.
        if (j == i && j >= url.length() - 1) {
            return null;
        }
        
        if (j == url.length() - 1) {
            j = url.lastIndexOf('/', j - 1);
        }
        
        return (FileConnection)Connector.open(url.substring(0, j + 1));
    }
}
