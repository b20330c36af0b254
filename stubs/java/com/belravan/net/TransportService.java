/* Stand-in for the maker's metrics server: each metric is saved as a file in the folder of setting metrics.dir. */
package com.belravan.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TransportService
{
    public static void postMetric(String type, byte[] data)
    {
        File dir = new File(System.getProperty("metrics.dir", "metrics"));
        File file = new File(dir, type + "-" + System.currentTimeMillis() + ".dat");
        try
        {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try
            {
                out.write(data);
            }
            finally
            {
                out.close();
            }
            System.out.println("metric " + type + " saved to " + file.getPath() + " (" + data.length + " bytes)");
        }
        catch (IOException e)
        {
            System.err.println("metric " + type + " not saved to " + file.getPath() + ": " + e);
        }
    }
}
