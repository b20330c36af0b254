// Stands in for a hotel Wi-Fi hotspot's network: an HTTP proxy with a captive portal.
package hotspot;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.StringTokenizer;
import java.util.Vector;

public class Hotspot
{
    private final HttpServer server;
    private final String page;
    private final String portalHost;
    private final String password;
    private final String voucher;
    private boolean loggedIn;

    public Hotspot(int port) throws IOException
    {
        page = read(System.getProperty("hotspot.page", "stubs/portal-login.html"));
        portalHost = System.getProperty("hotspot.host", "portal.hotspot.example");
        password = System.getProperty("hotspot.password", "welcome1");
        voucher = System.getProperty("hotspot.voucher", "V0UCH3R");
        loggedIn = "off".equalsIgnoreCase(System.getProperty("hotspot.portal", "on"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler()
        {
            public void handle(HttpExchange exchange) throws IOException
            {
                try
                {
                    serve(exchange);
                }
                finally
                {
                    exchange.close();
                }
            }
        });
    }

    public void start()
    {
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public synchronized boolean isLoggedIn()
    {
        return loggedIn;
    }

    public static void main(String[] args) throws IOException
    {
        Hotspot hotspot = new Hotspot(Integer.parseInt(System.getProperty("hotspot.port", "8090")));
        hotspot.start();
        System.out.println("hotspot listening on 127.0.0.1:" + hotspot.getPort());
    }

    private synchronized void serve(HttpExchange exchange) throws IOException
    {
        String method = exchange.getRequestMethod().toUpperCase();
        URI uri = exchange.getRequestURI();
        String host = hostOf(exchange);
        String path = uri.getPath() == null || uri.getPath().length() == 0 ? "/" : uri.getPath();
        StringBuffer line = new StringBuffer();
        line.append(method).append(' ').append(host).append(' ').append(path);
        Vector values = null;
        if ("POST".equals(method))
        {
            values = decode(exchange.getRequestHeaders().getFirst("Content-Type"), readBody(exchange.getRequestBody()));
            line.append(' ').append(format(values));
        }
        String html = "text/html; charset=UTF-8";
        if (loggedIn)
        {
            boolean check = "/info/pen_internet_connectivity.txt".equals(path);
            send(exchange, 200, check ? "text/plain" : html, check ? "Pen connectivity OK"
                : "<html><body><p>Hotel Wi-Fi: you are connected.</p></body></html>", null);
            line.append(" -> 200");
        }
        else if (!portalHost.equalsIgnoreCase(host))
        {
            String location = "http://" + portalHost + "/login";
            send(exchange, 302, null, null, location);
            line.append(" -> 302 ").append(location);
        }
        else if (values != null && accepts(values))
        {
            loggedIn = true;
            send(exchange, 200, html, "<html><head><title>Connected</title></head><body><p>You are now connected.</p></body></html>", null);
            line.append(" -> logged in");
        }
        else
        {
            send(exchange, 200, html, page, null);
            line.append(values != null ? " -> refused" : " -> 200");
        }
        System.out.println(line.toString());
    }

    private boolean accepts(Vector values)
    {
        String name = valueOf(values, "username");
        boolean byPassword = valueOf(values, "terms") != null && name != null && name.length() > 0
            && password.equals(valueOf(values, "password"));
        return byPassword || voucher.equals(valueOf(values, "voucher"));
    }

    private static String hostOf(HttpExchange exchange)
    {
        String host = exchange.getRequestURI().getHost();
        if (host == null)
        {
            host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null)
            {
                return "";
            }
            int end = host.startsWith("[") ? host.indexOf(']') + 1 : host.indexOf(':');
            if (end > 0)
            {
                host = host.substring(0, end);
            }
        }
        return host.trim().toLowerCase();
    }

    private static String read(String file) throws IOException
    {
        InputStream in = new FileInputStream(new File(file));
        try
        {
            return new String(readBody(in), "UTF-8");
        }
        finally
        {
            in.close();
        }
    }

    private static byte[] readBody(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0)
        {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Vector decode(String contentType, byte[] body) throws IOException
    {
        Vector values = new Vector();
        String text = new String(body, "UTF-8");
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data"))
        {
            String delimiter = "--" + parameter(contentType, "boundary");
            int pos = text.indexOf(delimiter);
            while (pos >= 0 && !text.startsWith("--", pos + delimiter.length()))
            {
                int start = pos + delimiter.length();
                int next = text.indexOf("\r\n" + delimiter, start);
                int split = text.indexOf("\r\n\r\n", start);
                if (next < 0 || split < 0 || split > next)
                {
                    break;
                }
                String name = parameter(text.substring(start, split), "name");
                if (name != null)
                {
                    values.addElement(new String[] { name, text.substring(split + 4, next) });
                }
                pos = next + 2;
            }
        }
        else
        {
            StringTokenizer pairs = new StringTokenizer(text, "&");
            while (pairs.hasMoreTokens())
            {
                String pair = pairs.nextToken();
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.addElement(new String[] { URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8") });
            }
        }
        return values;
    }

    private static String parameter(String header, String name)
    {
        StringTokenizer items = new StringTokenizer(header, ";\r\n");
        while (items.hasMoreTokens())
        {
            String item = items.nextToken().trim();
            if (item.toLowerCase().startsWith(name + "="))
            {
                String value = item.substring(name.length() + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
                {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static String valueOf(Vector values, String key)
    {
        for (int i = 0; i < values.size(); i++)
        {
            String[] pair = (String[]) values.elementAt(i);
            if (pair[0].equals(key))
            {
                return pair[1];
            }
        }
        return null;
    }

    private static String format(Vector values)
    {
        StringBuffer sb = new StringBuffer("{");
        for (int i = 0; i < values.size(); i++)
        {
            String[] pair = (String[]) values.elementAt(i);
            if (i > 0)
            {
                sb.append(", ");
            }
            sb.append(pair[0]).append('=').append(pair[1]);
        }
        return sb.append('}').toString();
    }

    private static void send(HttpExchange exchange, int code, String contentType, String body, String location) throws IOException
    {
        if (contentType != null)
        {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        if (location != null)
        {
            exchange.getResponseHeaders().set("Location", location);
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
        if ("HEAD".equalsIgnoreCase(exchange.getRequestMethod()) || bytes.length == 0)
        {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
