package com.belravan.ext.util;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * An HTTP client for CLDC/E that retrieves the header date from a server.
 * This class allows the date to be set from a server.
 */
public final class HTPDate {

    /**
     * Returns the date from the "Date" header of
     * a HEAD request to the specified url.
     * @param url the request url
     * @return HTTP server date in milliseconds, or -1 if missing
     */
    public static long getDate(String url) 
        throws IOException {

        // The prefix check is case-sensitive and also rejects https: URLs.
        if (!url.startsWith("http:")) {
            throw new IllegalArgumentException(
                "URL must start with \"http:\": " + url);
        }

        HttpConnection c = (HttpConnection) Connector.open(url);
        try {
	        // HEAD transfers headers only, with no body.
	        c.setRequestMethod("HEAD");
	        c.setRequestProperty("Connection", "close");
	        // Gives -1 when the header is absent or not parseable as a date.
	        return c.getHeaderFieldDate("Date", -1L);
        }
        finally {
            // Close errors are ignored so they cannot replace the returned date or an earlier
            // exception.
            try {
                c.close();
            } catch (IOException ioe) {}
        }
    }

}
