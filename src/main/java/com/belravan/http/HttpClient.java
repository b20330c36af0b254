package com.belravan.http;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * An HTTP connection on a URL, opened lazily, that can follow 302 answers.
 */
public class HttpClient implements HttpConnection {

    private String url;
    private HttpConnection connection;
    private boolean follow302;

    public HttpClient(String url) {
        this.url = url;
    }

    /**
     * Whether a 302 answer is followed to its Location, resolved against the current URL.
     */
    public void setFollow302(boolean follow302) {
        this.follow302 = follow302;
    }

    private HttpConnection connection() throws IOException {
        if (connection == null) {
            connection = (HttpConnection) Connector.open(url);
        }
        return connection;
    }

    private HttpConnection response() throws IOException {
        HttpConnection c = connection();
        while (follow302 && c.getResponseCode() == HTTP_MOVED_TEMP) {
            String location = c.getHeaderField("Location");
            if (location == null) {
                break;
            }
            try {
                url = new URI(url).resolve(location).toString();
            }
            catch (URISyntaxException e) {
                throw new IOException("Bad Location: " + location);
            }
            close();
            c = connection();
        }
        return c;
    }

    /**
     * The URL asked for, or once the answer is fetched, the URL it finally came from.
     */
    public String getURL() {
        return url;
    }

    public String getProtocol() {
        return url.substring(0, url.indexOf(':'));
    }

    public String getHost() {
        return URI.create(url).getHost();
    }

    public String getFile() {
        return URI.create(url).getPath();
    }

    public String getRef() {
        return URI.create(url).getFragment();
    }

    public String getQuery() {
        return URI.create(url).getQuery();
    }

    public int getPort() {
        int port = URI.create(url).getPort();
        return port < 0 ? 80 : port;
    }

    public String getRequestMethod() {
        return connection == null ? GET : connection.getRequestMethod();
    }

    public void setRequestMethod(String method) throws IOException {
        connection().setRequestMethod(method);
    }

    public String getRequestProperty(String key) {
        return connection == null ? null : connection.getRequestProperty(key);
    }

    public void setRequestProperty(String key, String value) throws IOException {
        connection().setRequestProperty(key, value);
    }

    public int getResponseCode() throws IOException {
        return response().getResponseCode();
    }

    public String getResponseMessage() throws IOException {
        return response().getResponseMessage();
    }

    public long getExpiration() throws IOException {
        return response().getExpiration();
    }

    public long getDate() throws IOException {
        return response().getDate();
    }

    public long getLastModified() throws IOException {
        return response().getLastModified();
    }

    public String getHeaderField(String name) throws IOException {
        return response().getHeaderField(name);
    }

    public int getHeaderFieldInt(String name, int def) throws IOException {
        return response().getHeaderFieldInt(name, def);
    }

    public long getHeaderFieldDate(String name, long def) throws IOException {
        return response().getHeaderFieldDate(name, def);
    }

    public String getHeaderField(int n) throws IOException {
        return response().getHeaderField(n);
    }

    public String getHeaderFieldKey(int n) throws IOException {
        return response().getHeaderFieldKey(n);
    }

    public String getType() {
        try {
            return response().getType();
        }
        catch (IOException e) {
            return null;
        }
    }

    public String getEncoding() {
        try {
            return response().getEncoding();
        }
        catch (IOException e) {
            return null;
        }
    }

    public long getLength() {
        try {
            return response().getLength();
        }
        catch (IOException e) {
            return -1;
        }
    }

    public InputStream openInputStream() throws IOException {
        return response().openInputStream();
    }

    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    public OutputStream openOutputStream() throws IOException {
        return connection().openOutputStream();
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream());
    }

    public void close() throws IOException {
        if (connection != null) {
            HttpConnection c = connection;
            connection = null;
            c.close();
        }
    }
}
