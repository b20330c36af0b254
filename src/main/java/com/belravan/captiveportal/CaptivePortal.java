/*
 * Probes a captive portal. It fetches a start URI with 302 following turned on, keeps a copy of
 * the response under a history directory for this instance, and parses the page with TagSoup to
 * collect its HTML forms. saveData is the one path that writes responses, files, forms and text,
 * and getForms parses the page from the connection that saveData returns. The constructor picks
 * the history directory once, from the GMT clock. If the directory cannot be created, the field
 * stays null: saveData then passes data through without writing and sendMetrics does nothing.
 * sendMetrics zips the directory into a .zip beside it and posts the bytes as a metric.
 */
package com.belravan.captiveportal;

import com.belravan.ext.io.Files;
import com.belravan.ext.util.Log;
import com.belravan.html.forms.Form;
import com.belravan.html.forms.FormPrinter;
import com.belravan.html.forms.HtmlFormParser;
import com.belravan.http.HttpClient;
import com.belravan.io.ZipFiles;
import com.belravan.json.JSONException;
import com.belravan.net.TransportService;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.file.FileConnection;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class CaptivePortal {
    private String uri;
    /**
     * Set by getForms from the client after the request has run, and null until then.
     */
    private String redirectedURI;
    /**
     * URL of the timestamped history directory, ending in '/'. It is null when the directory could
     * not be created, and every saving step checks it.
     */
    private String historyDir;
    /**
     * Cached result of getForms. formsIsSet is kept separately so that a null list from the
     * handler is cached too, and the page is fetched at most once.
     */
    private Vector forms;
    private boolean formsIsSet;

    
    /**
     * A null uri fails here instead of at the first fetch. A failure to create the history
     * directory is logged but not thrown, so the instance still works without saving.
     */
    public CaptivePortal(String uri) {
        if (uri == null) {
            throw new NullPointerException();
        }
        this.uri = uri;
        
        try {
            historyDir = createHistoryDir();
            Log.info("CaptivePortal", "<init>", "Created history dir: " + historyDir);
        }
        catch (IOException e) {
            Log.error("CaptivePortal", "<init>", "Error creating history dir: " + e);
            e.printStackTrace();
            historyDir = null;
        }
    }
    
    
    /**
     * After one successful call, the cached list is returned. A call that throws leaves formsIsSet
     * false, so the next call fetches again.
     */
    public Vector getForms() throws IOException, SAXException {
        if (formsIsSet) {
            return forms;
        }
        XMLReader xr = new Parser();
        HtmlFormParser handler = new HtmlFormParser();
        xr.setContentHandler(handler);
        
        StreamConnection con = null;
        InputStream is = null;
        
        try {
            HttpClient http = new HttpClient(this.uri);
            
            http.setFollow302(true);
            // The response is stored under "before/". The page is parsed from the connection
            // saveData returns rather than from http, because saving may already have read the
            // network stream.
            con = saveData("before/", http, null);
            // Read after the request has run, so it is the URL the client reports at that point.
            // getRedirectedURI exposes it.
            redirectedURI = http.getURL();
            is = con.openInputStream();
            
            xr.parse(new InputSource(is));
        }
        finally {
            // The stream is closed before its connection. Close failures are only printed, so they
            // do not hide a parse error.
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (con != null) {
                try {
                	con.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Forms are taken only after a successful parse, because any exception above skips this
        // caching.
        forms = handler.getForms();
        formsIsSet = true;

        Log.debug("CaptivePortal", "getForms", "forms=" + forms);
        
        return forms;
    }
    
    public String getRedirectedURI() {
        return redirectedURI;
    }
    
    /**
     * Returns early when there is no history directory or when its URL no longer names a
     * directory. IOExceptions are logged, not thrown.
     */
    public void sendMetrics() {
        Log.info("CaptivePortal", "sendMetrics", null);
        
        if (historyDir == null) {
            return;
        }
        FileConnection fc = null;
        FileConnection zipFc = null;
        try {
            fc = (FileConnection)Connector.open(historyDir);
            if (!fc.isDirectory()) {
                return;
            }
            
            String zipUrl = Files.getParent(fc).getURL() + fc.getName();
            if (zipUrl.endsWith("/")) {
                zipUrl = zipUrl.substring(0, zipUrl.length() - 1);
            }
            Log.info("CaptivePortal", "sendMetrics", "Attempting to create ZIP: " + zipUrl + ".zip");
            zipFc = (FileConnection)Connector.open(zipUrl + ".zip");
            if (!zipFc.exists()) {
                zipFc.create();
            }
            OutputStream os = zipFc.openOutputStream();
            ZipFiles.zip(os, fc, true);
            
            long size = zipFc.fileSize();
            // fileSize returns -1 when the size is unknown, and an array length must fit in an
            // int. Outside that range nothing is posted and nothing is logged.
            if (0 <= size && size <= Integer.MAX_VALUE) {
                byte[] data = new byte[(int)size];
                DataInputStream dis = null;
                try {
                    dis = zipFc.openDataInputStream();
                    dis.readFully(data);
                    
                    // The whole archive is read into memory and sent in one call.
                    TransportService.postMetric("CAPTIVE_PORTAL", data);
                }
                catch (IOException e) {
                    Log.error("CaptivePortal", "sendMetrics", "Error reading metric data: " + e);
                    e.printStackTrace();
                }
                finally {
                    if (dis != null) {
                        try {
                            dis.close();
                        }
                        catch (IOException e) { }
                    }
                }
                
            }
        }
        catch (IOException e) {
            Log.error("CaptivePortal", "sendMetrics", "Error creating ZIP: " + e);
            e.printStackTrace();
        }
        finally {
            if (zipFc != null) {
                try {
                    zipFc.close();
                }
                catch (IOException e) { }
            }
            if (fc != null) {
                try {
                    fc.close();
                }
                catch (IOException e) { }
            }
        }
    }
    
    /**
     * Pads with zeros to width two. For 7, "00".substring(1) is "0", giving "07". Values of 10 and
     * up pass through unchanged.
     */
    private static String twoDigits(int i) {
        String s = Integer.toString(i);
        if (s.length() < 2) {
            s = "00".substring(s.length()) + s;
        }
        return s;
    }
    private static String createHistoryDir() throws IOException {
        // Uses GMT, and adds one to Calendar.MONTH because that field counts from 0. A time of
        // 9:05:03 gives a name ending in T09_05_03Z/, so two instances created in the same second
        // share one directory.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        StringBuffer sb = new StringBuffer();
        sb.append("file:////")
        .append("captive-portal-history/")
        .append(cal.get(Calendar.YEAR))
        .append('-')
        .append(twoDigits(cal.get(Calendar.MONTH) + 1))
        .append('-')
        .append(twoDigits(cal.get(Calendar.DAY_OF_MONTH)))
        .append('T')
        .append(twoDigits(cal.get(Calendar.HOUR_OF_DAY)))
        .append('_')
        .append(twoDigits(cal.get(Calendar.MINUTE)))
        .append('_')
        .append(twoDigits(cal.get(Calendar.SECOND)))
        .append('Z')
        .append('/');
        
        String url = sb.toString();
        FileConnection dir = (FileConnection)Connector.open(url);
        // mkdirs also creates captive-portal-history on first use. The connection is then closed
        // and only the URL string is kept.
        Files.mkdirs(dir);
        dir.close();
        
        return url;
    }
    
    /**
     * Saves the given data below the history directory.
     * 
     * @param o Either HttpConnection, FileConnection, Form, String or StringBuffer.
     * @return a connection to read the content from, or null for Form and string data
     */
    public StreamConnection saveData(String path, Object o, String fileName) throws IOException {
        // Normalising the path lets callers pass "before" or "before/" with the same result.
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        
        String dir;
        if (historyDir != null) {
            dir = historyDir + path;
        }
        else {
            // There is no history dir, do not save data
            dir = null;
        }
        
        Log.debug("CaptivePortal", "saveData", "dir=" + dir + ", data=" + o + " fileName=" + fileName);
        
        // mkdir creates one level only, so path must name a single level below the history
        // directory unless its parents already exist. The directory is created before the type
        // check, even when the data ends up not being written.
        if (dir != null) {
            // Create the dir
            FileConnection dirFc = (FileConnection)Connector.open(dir);
            if (!dirFc.isDirectory()) {
                dirFc.mkdir();
            }
            dirFc.close();
        }

        if (o instanceof HttpConnection) {
            // Save the headers and content
            HttpConnection httpCon = (HttpConnection)o;
            
            if (dir != null) {
                FileConnection headersFc = null;
                InputStream is = null;
                PrintStream ps = null;
                // If the headers file cannot be opened, the connection is returned unread, so the
                // caller can still read it from the network.
                try {
                    headersFc = (FileConnection)Connector.open(dir + "headers.txt");
                    if (!headersFc.exists()) {
                        headersFc.create();
                    }
                    ps = new PrintStream(headersFc.openOutputStream());
                    
                }
                catch (IOException e) {
                    if (headersFc != null) {
                        try {
                            headersFc.close();
                        }
                        catch (IOException f) { }
                    }
                    return httpCon;
                }
			
                // headers.txt begins with the status line, such as "302 Found", followed by one
                // "key: value" line per header.
                ps.println(httpCon.getResponseCode() + " " + httpCon.getResponseMessage());

                // Header indexes are walked from 0 until getHeaderFieldKey returns null, which
                // marks the end of the list.
                for (int i = 0; ; ++i) {
                    String header = httpCon.getHeaderFieldKey(i);
                    if (header == null) {
                        break;
                    }
                    ps.print(header);
                    ps.print(": ");
                    ps.println(httpCon.getHeaderField(i));
                }
                ps.flush();
                ps.close();

                try {
                    headersFc.close();
                }
                catch (IOException e) { }

                Log.info("CaptivePortal", "saveData", "Connecting to URL: " + httpCon.getURL());
                
                FileConnection urlFc = null;
                try {
                    urlFc = (FileConnection)Connector.open(dir + "url.txt");
                    if (!urlFc.exists()) {
                        urlFc.create();
                    }
                    ps = new PrintStream(urlFc.openOutputStream());
                    
                }
                catch (IOException e) {
                    if (urlFc != null) {
                        try {
                            urlFc.close();
                        }
                        catch (IOException f) { }
                    }
                    // Same fallback as for the headers file: the connection is returned unread.
                    return httpCon;
                }
            
                ps.println(httpCon.getURL());
                ps.flush();
                ps.close();

                try {
                    urlFc.close();
                }
                catch (IOException e) { }

                
                // Create content file
                
                is = httpCon.openInputStream();
                // The extension comes from the lowercased content type. "Text/HTML; charset=utf-8"
                // gives .html, "text/plain" gives .txt, and a missing or non-text type gives .dat.
                String type = httpCon.getType();
                if (type != null) {
                    type = type.toLowerCase();
                }
                String ext;
                if (type == null) {
                    ext = ".dat";
                }
                else if (type.startsWith("text/")) {
                    if (type.startsWith("text/html")) {
                        ext = ".html";
                    }
                    else {
                        ext = ".txt";
                    }
                }
                else {
                    ext = ".dat";
                }
                try {
                    urlFc = (FileConnection)Connector.open(dir + "content" + ext);
                    Files.copy(is, urlFc);
                    // The saved copy is returned, not the network connection. Files.copy leaves it
                    // open for reading, and the caller must close it.
                    return urlFc;
                }
                catch (IOException e) {
                    // Once copying has started, the network stream is partly consumed. Returning
                    // httpCon is then impossible, so an exception is thrown instead.
                    try {
                        urlFc.close();
                    }
                    catch (IOException f) { }

                    // HTTP input has come and gone.

                    throw new IOException("HTTP input no longer accessible");
                }
            }
            // Without a history directory the connection is returned untouched, so the caller
            // reads straight from the network.
            return httpCon;
        }
        else if (o instanceof FileConnection) {
            // Copy the file
            
            FileConnection fc = (FileConnection)o;
            
            if (dir == null) {
                return fc;
            }
            
            Log.info("CaptivePortal", "saveData", "Connecting to URL: " + fc.getURL());
            FileConnection urlFc = (FileConnection)Connector.open(dir + "url.txt");
            if (!urlFc.exists()) {
                urlFc.create();
            }
            PrintStream ps = new PrintStream(urlFc.openOutputStream());
            
            ps.println(fc.getURL());
            ps.flush();
            ps.close();

            urlFc.close();
            
            // Copy content to a file with the same extension
            
            InputStream is = fc.openInputStream();
            // The content file keeps the source file's extension: page.html gives content.html,
            // and a name without a dot gives plain content.
            String name = fc.getName();
            int dot = name.lastIndexOf('.');
            String ext = (dot >= 0) ? name.substring(dot) : "";
            urlFc = (FileConnection)Connector.open(dir + "content" + ext);
            Files.copy(is, urlFc);

            // As in the HTTP case, the caller reads and closes the copy rather than the original.
            return urlFc;
        }
        else if (o instanceof Form) {
            if (dir == null) {
                return null;
            }
            Form f = (Form)o;
            // fileName is used as given under dir, so Form and string data need a file name from
            // the caller.
            FileConnection file = (FileConnection)Connector.open(dir + fileName);
            if (!file.exists()) {
                file.create();
            }
            PrintStream ps = new PrintStream(file.openOutputStream());
            
            // A JSONException from the printer is ignored, and whatever was printed before it
            // stays in the file.
            try {
                new FormPrinter(f).printInDocumentOrder(ps);
            }
            catch (JSONException e) { }
            
            ps.flush();
            ps.close();
            file.close();
        }
        else if (o instanceof String || o instanceof StringBuffer) {
            if (dir == null) {
                return null;
            }
            
            FileConnection fc = (FileConnection)Connector.open(dir + fileName);
            if (!fc.exists()) {
                fc.create();
            }
            PrintStream ps = new PrintStream(fc.openOutputStream());
            
            // println uses toString, so String and StringBuffer are written the same way, each
            // followed by a line ending.
            ps.println(o);
            
            ps.flush();
            ps.close();
            fc.close();
        }
        // The Form and string cases end here with null. An object of any other type reaches this
        // point with nothing written.
        return null;
    }
}
