package com.belravan.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Writes the files below a directory to a ZIP archive.
 */
public final class ZipFiles {

    private ZipFiles() {
    }

    /**
     * Zip every file below the directory, named by its path relative to it.
     *
     * @param os where the archive is written
     * @param dir the directory to zip
     * @param closeStream whether to close the stream when the archive is written
     */
    public static void zip(OutputStream os, FileConnection dir, boolean closeStream) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(os);
        addEntries(zos, dir.getURL(), "");
        if (closeStream) {
            zos.close();
        }
        else {
            zos.finish();
        }
    }

    private static void addEntries(ZipOutputStream zos, String dirUrl, String prefix) throws IOException {
        FileConnection dir = (FileConnection) Connector.open(dirUrl);
        try {
            Enumeration e = dir.list("*", true);
            while (e.hasMoreElements()) {
                String name = (String) e.nextElement();
                if (name.endsWith("/")) {
                    addEntries(zos, dir.getURL() + name, prefix + name);
                    continue;
                }
                FileConnection file = (FileConnection) Connector.open(dir.getURL() + name);
                InputStream is = null;
                try {
                    is = file.openInputStream();
                    zos.putNextEntry(new ZipEntry(prefix + name));
                    byte[] data = new byte[2048];
                    int length;
                    while ((length = is.read(data)) >= 0) {
                        zos.write(data, 0, length);
                    }
                    zos.closeEntry();
                }
                finally {
                    if (is != null) {
                        is.close();
                    }
                    file.close();
                }
            }
        }
        finally {
            dir.close();
        }
    }
}
