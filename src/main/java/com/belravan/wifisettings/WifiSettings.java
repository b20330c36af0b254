/*
 * Runs a pen-device Wi-Fi settings application, driven by page region taps, menu navigation and
 * supplicant and network callbacks. initApp creates the WpaSupplicant client, display objects, the
 * preloaded sound table, the WifiSettingsMenu and two input plugins. activateApp registers the
 * listeners, and deactivateApp removes them and deletes the captive-portal history subdirectories.
 * Region taps pick which menu or message appears, or run a two-tap Wi-Fi power toggle. Supplicant
 * events feed scan results and bad-password handling into the menus, and network events update
 * their connection state. The package-level Wi-Fi helpers wrap WpaSupplicant calls, log any
 * IOException and return false or null instead of throwing.
 */
package com.belravan.wifisettings;

import com.belravan.afp.PageInstance;
import com.belravan.display.AttributedText;
import com.belravan.display.Display;
import com.belravan.display.Image;
import com.belravan.display.Transition;
import com.belravan.event.KeyEvent;
import com.belravan.event.KeyListener;
import com.belravan.event.MenuEvent;
import com.belravan.event.MenuEventListener;
import com.belravan.event.NetworkEvent;
import com.belravan.event.NetworkEventListener;
import com.belravan.event.RegionEnterExitListener;
import com.belravan.event.SupplicantEvent;
import com.belravan.event.SupplicantListener;
import com.belravan.ext.io.Files;
import com.belravan.ext.types.Alignment;
import com.belravan.ext.ui.Menu;
import com.belravan.ext.util.HTPDate;
import com.belravan.ext.util.Log;
import com.belravan.html.forms.InputElement;
import com.belravan.i18n.AudibleResource;
import com.belravan.i18n.ResourceBundle;
import com.belravan.i18n.SoundResource;
import com.belravan.net.LSNetwork;
import com.belravan.net.WpaSupplicant;
import com.belravan.net.WpaSupplicant.Network;
import com.belravan.net.WpaSupplicant.NetworkConfig;
import com.belravan.net.WpaSupplicant.ScanResult;
import com.belravan.penlet.Penlet;
import com.belravan.penlet.PenletStateChangeException;
import com.belravan.penlet.Region;
import com.belravan.ui.MediaPlayer;
import com.belravan.ui.ScrollLabel;
import com.belravan.wifisettings.forms.TextFieldPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class WifiSettings
extends Penlet
implements KeyListener, MenuEventListener,
        NetworkEventListener, RegionEnterExitListener, SupplicantListener 
{
    /////////////////////////////////////////////////////////////////////////////
    // MEMBER VARIABLES                                                        //
    /////////////////////////////////////////////////////////////////////////////
    
    private ScrollLabel label;
    /**
     * Taken from the context in initApp; both menus and the scroll label are made current on this
     * one display.
     */
    private Display display;
    private MediaPlayer player;
    /**
     * Cleared by every show call and by handleMenuEvent, set only through setDataOnDisplay, and
     * reported to the context when the application is deactivated.
     */
    private boolean dataOnDisplay;
    /**
     * True between the first and second tap on the power-toggle area. Activation and a tap on any
     * other area clear it, so a toggle needs two taps in a row on that area.
     */
    private boolean flagWiFiPowerToggle = false;
    /**
     * Power state sampled on the first toggle tap; the second tap sets the opposite of this value,
     * not of the live state at that moment.
     */
    private boolean wifiPower = false;
    
    /**
     * Static so the static getText can reach it. It is only assigned in initApp, so getText
     * depends on initApp having run.
     */
    private static I18NHelper i18n;
    private ResourceBundle bundle;
    
    /**
     * Maps each id in LOADABLE_RESOURCE_IDS to the sound resource loaded from the bundle in
     * initApp; playAPM only reads it.
     */
    private Hashtable resources;
    
    // Sound resources loaded at startup
    private static final String [] LOADABLE_RESOURCE_IDS={"SL_Select"};
    
    
    // Menu related
    private Menu currentMenu;
    /**
     * True when a menu is current and false when the scroll label is; handleMenuEvent uses it to
     * choose between delegating to the menu and opening the main menu.
     */
    private boolean menuShowing;
    /**
     * Holds the menus shown here and receives scan results, connection state and bad-password
     * notices from the callbacks.
     */
    private WifiSettingsMenu menus;
    private PasswordPlugin passwordPlugin;
    private TextFieldPlugin textFieldPlugin;

    /**
     * Created first in initApp; every Wi-Fi helper below goes through it.
     */
    private WpaSupplicant wpa;
    /**
     * Volatile because the supplicant callback writes it on CONNECTED and DISCONNECTED messages.
     */
    private volatile boolean supplicantConnected;
    /**
     * Set by connectToNetwork so that a later handshake-failure message can forget the network
     * that was just tried.
     */
    private Network lastConnectNetwork;
    
    /////////////////////////////////////////////////////////////////////////////
    // INITIALIZE APP, ACTIVATE APP, DEACTIVATE APP, DESTROY APP               //
    /////////////////////////////////////////////////////////////////////////////
    
    public void initApp()
    throws PenletStateChangeException 
    {
        // Routes Log to the penlet's logger before anything else logs.
        Log.setLogger(super.logger);
        Log.info("WifiSettings", "initApp", null);
        
        try 
        {
            // If the supplicant client can't be opened, the IOException is wrapped so
            // initialization fails before any other member is set up.
            this.wpa = new WpaSupplicant();
        }
        catch (IOException e) 
        {
            throw new PenletStateChangeException(e);
        }
        
        label = new ScrollLabel();
        display = super.context.getDisplay();
        player = MediaPlayer.newInstance(this);
        
        bundle = super.context.getResourceBundle();
        i18n = new I18NHelper(bundle, null);
        
        resources = new Hashtable();
        // Preloads each listed sound once, so playAPM only has to look it up at tap time.
        for(int i=0; i < LOADABLE_RESOURCE_IDS.length;i++){
            String resId = LOADABLE_RESOURCE_IDS[i];
            resources.put(resId, bundle.getSoundResource(resId));
        }
        super.context.playDefaultLeftAPM(false); //turns off the default apms
        super.context.playDefaultRightAPM(false); //turns off the default apms
        
        // The menu object is built before the plugins because PasswordPlugin is handed this.menus.
        menus = new WifiSettingsMenu(this);
        
        passwordPlugin = new PasswordPlugin(this, this.menus);
        // Both plugins are installed here, deactivated in deactivateApp and uninstalled in
        // destroyApp.
        super.context.installPlugin(this.passwordPlugin);
        
        textFieldPlugin = new TextFieldPlugin(this);
        super.context.installPlugin(this.textFieldPlugin);
    }
    
    /**
     * Handle a key-press code. (from KeyListener)
     * Currently empty.
     */
    
    public void onKey(KeyEvent ev) 
    {
    }
    
    /**
     * Plays a preloaded sound by id. A null id returns at once, and an id not in the table gives
     * null, which fails the instanceof test, so nothing plays. Synchronized so that overlapping
     * callbacks don't start the player at the same time.
     */
    private synchronized void playAPM(String id){
        if(id == null){
            return;
        }
        AudibleResource res = (AudibleResource)resources.get(id);
        if(res instanceof SoundResource){
            SoundResource sr = (SoundResource)res;
            
            player.play(sr.getInputStream(),sr.getMimeType(),false);
        }
    }
    
    /**
     * Clears the power-toggle flag so a half-finished toggle can't carry over from an earlier
     * session, then registers the four listeners that deactivateApp removes.
     */
    public void activateApp(int reasonCode, Object[] args) 
    { 
        Log.info("WifiSettings", "activateApp", "reason=" + reasonCode);
        
        flagWiFiPowerToggle = false;
        super.context.addSupplicantListener(this);
        super.context.addRegionEnterExitListener(this);
        super.context.addNetworkEventListener(this);
        super.context.addKeyListener(this);
        
        // A reason code of 0 leaves the display as it is; any other code slides in the main menu.
        if (reasonCode != 0)
        {
            show(this.menus.mainMenu, Transition.RIGHT_TO_LEFT);
        }
        
    }
    
  
    /**
     * Deactivates both plugins, unregisters the listeners, reports whether data is on display, and
     * then deletes each subdirectory of the captive-portal history directory. Plain files in that
     * directory are left in place.
     */
    public void deactivateApp(int reasonCode)
    {
            Log.info("WifiSettings", "deactivateApp", null);
            

            this.passwordPlugin.deactivate();
            this.textFieldPlugin.deactivate();
            
        
        super.context.removeSupplicantListener(this);

        
        super.context.removeRegionEnterExitListener(this);
        super.context.removeNetworkEventListener(this);
        super.context.removeKeyListener(this);
        
        super.context.notifyDataOnDisplay(this.dataOnDisplay);
        
        FileConnection capportHistoryDir = null;
        try
        {
            // Opening the directory can throw; the outer catch logs it and the finally closes
            // whatever was opened.
            capportHistoryDir = (FileConnection)Connector.open("file:////captive-portal-history/");
            
            if (capportHistoryDir.isDirectory())
            {
                Enumeration en = capportHistoryDir.list();
                while (en.hasMoreElements())
                {
                    String s = (String)en.nextElement();
                    
                    // Each child URL is the directory URL with the listed name appended; this
                    // works because the directory URL ends in a slash.
                    FileConnection fc = (FileConnection)Connector.open(capportHistoryDir.getURL() + s);
                    try
                    {
                        if (fc.isDirectory())
                        {
                            Files.delete(fc);
                        }
                    }
                    finally
                    {
                        // Each child connection is closed even if the delete throws, and a failed
                        // close is ignored so cleanup goes on.
                        try
                        {
                            fc.close();
                        }
                        catch (IOException e) {}
                        fc = null;
                    }
                }
            }
        }
        catch (IOException e)
        {
            // An IOException from any entry ends the loop, so entries after it stay undeleted.
            Log.error("WifiSettings", "deactivateApp", "Error deleting captive portal dirs: " + e);
            e.printStackTrace();
        }
        finally
        {
            // The directory connection is closed on every path, including after an error.
            if (capportHistoryDir != null)
            {
                try
                {
                    capportHistoryDir.close();
                }
                catch (IOException e) {}
                capportHistoryDir = null;
            }
        }

    }
    
    public void destroyApp() 
    throws PenletStateChangeException 
    { 
        Log.info("WifiSettings", "destroyApp", null);
        // Mirrors the two installPlugin calls in initApp.
        super.context.uninstallPlugin(this.passwordPlugin);
        super.context.uninstallPlugin(this.textFieldPlugin);
    }
    
    
    /////////////////////////////////////////////////////////////////////////////
    // METHODS TO SHOW MENUS / MESSAGES                                        //
    /////////////////////////////////////////////////////////////////////////////
    
    private static void removeAll(Menu m)
    {
        // Removes from the last index down so the indexes still to be removed don't shift; an
        // empty menu makes no calls.
        for (int i = m.getItemCount(); --i >= 0;)
        {
            m.remove(i);
        }
    }
    
    /**
     * A convenience method to display a message, with an optional icon,
     * as the single item of a menu.
     */
    public void show(String message, Menu menuToUse, String iconURL, Alignment align, Transition transition)
    {
        // Reuses the given menu after clearing it, or builds a new one when null. The message is a
        // text id resolved through getText, and the optional icon and its alignment go on item 0.
        final Menu m;
        
        if (menuToUse == null)
        {
            m = new Menu();
        }
        else
        {
            m = menuToUse;
            removeAll(m);
        }
        
        // A null URL, or an image that fails to load, leaves the item without an icon.
        Image im = (iconURL != null) ? loadImage(iconURL) : null;
        
        m.add(getText(message), im, null, null, null);
        m.setIconAlignment(0, align);
        show(m, transition);
    }
    
    /**
     * Last menu shown, or null if no menu has been shown yet.
     */
    public Menu getCurrentMenu() 
    {
        return this.currentMenu;
    }
    
    public boolean isMenuShowing()
    {
        return this.menuShowing;
    }
    
    /**
     * Display text or a menu using a specified transition.
     * @param content A text String, an AttributedText, a Menu, or null.
     * @param transition A Transition, or null to use Transition.DEFAULT.
     */
    public void show(Object content, Transition transition) 
    {
        // Null content returns before any state changes, so dataOnDisplay and menuShowing keep
        // their old values.
        if (content == null) return;
        
        // Any shown content counts as not being data, until setDataOnDisplay sets it again.
        this.dataOnDisplay = false;
        
        if (transition == null) transition = Transition.DEFAULT;
        
        if (content instanceof Menu) 
        {
            Menu menu = (Menu)content;
            // The shown menu becomes currentMenu, which handleMenuEvent then forwards navigation
            // to.
            this.currentMenu = menu;
            this.currentMenu.show(this.display, transition);
            this.menuShowing = true;
        }
        else
        {
            if (content instanceof String)
            {
                // Plain strings are parsed as enriched text, so they go through the AttributedText
                // branch below.
                content = AttributedText.parseEnriched((String)content, null);
            }
            
            if (content instanceof AttributedText)
            {
                this.label.draw((AttributedText)content, true);
            }
            else if (content != null)
            {
                // Any other object is drawn through its toString.
                this.label.draw(content.toString(), 0, 2, true);
            }
            
            this.display.setTransition(transition);
            this.display.setCurrent(this.label);
            // Label content marks menuShowing false, so the next menu event opens the main menu.
            this.menuShowing = false;
        }
    }
    
    /**
     * Return an AttributedText for use in displaying titles or as menu item text.
     *
     *@param textID The key for the text entry to be retrieved.
     *@return Hypermedia enabled AttributedText based on the text label 
     * looked up in the language specific resource bundle for the textID
     */
    public static Object getText(String textID) 
    {
        // Looks the id up through the shared I18NHelper and parses the result as enriched text.
        return AttributedText.parseEnriched(i18n.getText(textID), null);
    }
    
    /**
     * Load an image from a file in the penlet
     *
     * @param relativePath The path of the image to be loaded relative to this class.
     * @return The loaded image, or null if it could not be loaded.
     */
    public Image loadImage(String relativePath) 
    {
        // The path is resolved relative to this class, as with any Class.getResourceAsStream call.
        InputStream in = getClass().getResourceAsStream(relativePath);
        if (in != null) {
            try {
                // The finally below still closes the stream after this return.
                return Image.createImage(in);
            } catch (IOException e) {
                Log.error("WifiSettings", "loadImage", e.toString());
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                Log.error("WifiSettings", "loadImage", e.toString());
                e.printStackTrace();
            }finally{
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when the resource is missing or decoding threw, so callers get null instead of
        // an exception.
        return null;
    }
    
    /**
     * Play a MediaPlayer sound file.
     *
     *@param path The location of the sound file to play.
     */
    public void play(String path) 
    {
        player.play(path);
    }   
    
    
    /////////////////////////////////////////////////////////////////////////////
    // WIFI METHODS                                                            //
    /////////////////////////////////////////////////////////////////////////////
    
    boolean setTime()
    {
    	try
        {
    		// Asks a fixed web server for the date via HTP; a negative value means the time could
    		// not be found.
    		long t = HTPDate.getDate("http://www.penmaker.example/");
    		
    		Log.info("WifiSettings", "setTime", "Retrieved time via HTP: " + (t < 0L ? "<Unknown>" : new Date(t).toString()));
    		
    		// For example t = -1 logs "<Unknown>" and returns false without touching the user
    		// time.
    		if (t < 0) return false;
                
    		// Only a non-negative time reaches the system configuration.
    		super.context.getSystemConfiguration().setUserTime(t);
                return true;
        }
        catch (IOException e)
        {
        	Log.error("WifiSettings", "setTime", "Error setting date: " + e);
        	return false;
        }
    }
    
    
    void setWifiPowerState(boolean onOrOff)
    {
        // Writes straight to the device power setting; no state in this class changes.
        LSNetwork.setWifiPowerState(onOrOff);
    }
    
    boolean getWifiPowerState()
    {
        return LSNetwork.getWifiPowerState();
    }
    
    /**
     * Returns the supplicant status table, or null if the query failed.
     */
    Hashtable getStatus()
    {
        Hashtable status;
        try
        {
            status = this.wpa.status();
        }
        catch (IOException e)
        {
            Log.error("WifiSettings", "getStatus", e.toString());
            e.printStackTrace();
            status = null;
        }
        
        return status;
    }
    
    /**
     * Reads the "id" entry from the supplicant status, parses it and fetches that network; for
     * example an id of "2" gives getNetwork(2). A non-numeric id or an I/O failure gives null.
     */
    Network getConnectedNetwork()
    {
        Network network;
        try
        {
            Hashtable status = this.wpa.status();
            
            int id;
            try
            {
                id = Integer.parseInt((String)status.get("id"));
                network = this.wpa.getNetwork(id);
            }
            catch (NumberFormatException e)
            {
                Log.error("WifiSettings", "getConnectedNetwork", "Bad id: " + status.get("id"));
                network = null;
            }
        }
        catch (IOException e)
        {
            Log.error("WifiSettings", "getConnectedNetwork", e.toString());
            e.printStackTrace();
            network = null;
        }
        
        return network;
    }
    
    /**
     * Null means the listing failed, so callers have to tell null apart from an empty array.
     */
    Network[] getNetworks()
    {
        Network[] networks;
        try
        {
            networks = this.wpa.listNetworks();
        }
        catch (IOException e)
        {
            Log.error("WifiSettings", "getNetworks", e.toString());
            e.printStackTrace();
            networks = null;
        }
        
        return networks;
    }
    
    boolean disconnect()
    {
        try
        {
            this.wpa.disconnect();
            return true;
        }
        catch (IOException e)
        {
            Log.error("WifiSettings", "disconnect", e.toString());
            e.printStackTrace();
            return false;
        }
    }
    
    boolean connectToNetwork(Network network)
    {
        // Recorded before connecting, so even a connect call that throws leaves this as the
        // network a later handshake failure will forget.
        this.lastConnectNetwork = network;
        
        try
        {
            network.connect();
            return true;
        }
        catch (IOException e)
        {
            Log.error("WifiSettings", "connectToNetwork", e.toString());
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Removes saved networks from the last to the first. The first failure stops the loop and
     * returns false, and any networks already removed stay removed.
     */
    boolean forgetAllNetworks()
    {
        try
        {
            Network[] networks = this.wpa.listNetworks();
            for (int i = networks.length; --i >= 0;)
            {
                this.wpa.removeNetwork(networks[i]);
            }
            
            return true;
        }
        catch (IOException e)
        {
            Log.error("WifiSettings", "forgetAllNetworks", e.toString());
            e.printStackTrace();
            return false;
        }
    }
    
    boolean forgetNetwork(Network network)
    {
        try
        {
            this.wpa.removeNetwork(network);
            return true;
        }
        catch (IOException e)
        {
            Log.error("WifiSettings", "forgetNetwork", e.toString());
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Replaces saved entries for the same access point before adding the new one. When the scan
     * result has an SSID, every saved network with that SSID is removed whatever its BSSID; only
     * when the SSID is null are entries matched by BSSID. Returns the new network, or null on
     * failure.
     */
    Network addNetwork(NetworkConfig config, ScanResult result)
    {
        try
        {
            Network[] networks = this.wpa.listNetworks();
            for (int i = networks.length; --i >= 0;)
            {
                Network network = networks[i];
                if (result.ssid != null)
                {
                    if (result.ssid.equals(network.ssid))
                    {
                        this.wpa.removeNetwork(network);
                    }
                }
                else if (result.bssid != null && result.bssid.equals(network.bssid))
                {
                    this.wpa.removeNetwork(network);
                }
            }
            
            return this.wpa.addNetwork(config, result);
        }
        catch (IOException e)
        {
            Log.error("WifiSettings", "addNetwork", e.toString());
            e.printStackTrace();
            return null;
        }
    }
    
    boolean startScan()
    {
        try
        {
            this.wpa.startScan();
            return true;
        }
        catch (IOException e)
        {
            Log.error("WifiSettings", "startScan", e.toString());
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Drops scan results whose SSID is null or blank. Because the loop runs from the end, the
     * order is reversed: results [A, blank, B] become [B, A]. Null on failure.
     */
    private ScanResult[] getScanResults()
    {
        try
        {
            ScanResult[] results = this.wpa.getScanResults();
            Vector foundNames = new Vector();
            int i = results.length;
            while (--i >= 0)
            {
                String ssid = results[i].ssid;
                if (ssid != null && ssid.trim().length() > 0)
                {
                    foundNames.addElement(results[i]);
                }
            }
            
            ScanResult[] cleaned = new ScanResult[foundNames.size()];
            foundNames.copyInto(cleaned);
            return cleaned;
        }
        catch (IOException e)
        {
            Log.error("WifiSettings", "getScanResults", e.toString());
            e.printStackTrace();
            return null;
        }
    }
    
    
    /////////////////////////////////////////////////////////////////////////////
    // LISTENER CALLBACKS                                                      //
    /////////////////////////////////////////////////////////////////////////////
        
    public void supplicantEvent(SupplicantEvent ev) 
    {
        // This first switch only picks a label for the log line; the second one acts.
        String type;
        switch (ev.getId())
        {
        case 3:
            type = "MSG";
            break;
        case 1:
            type = "REQ";
            break;
        case 0:
            type = "EVENT";
            break;
        case 2:
            type = "WPS";
            break;
        default:
            type = "UNKNOWN";
            break;
        }
        Log.info("WifiSettings", "supplicantEvent", "type=" + type + "(" + ev.getPriority() + ")" + " msg=" + ev.getMessage() + " params=" + ev.getParams());
        
        switch (ev.getId())
        {
        case 3:
            // Only this exact message text counts as a bad password. The last network tried is
            // then forgotten so it isn't kept with the wrong key, and the menus are told to show
            // the error.
            if ("WPA: 4-Way Handshake failed - pre-shared key may be incorrect".equals(ev.getMessage())) 
            {
                if (lastConnectNetwork != null) 
                {
                    forgetNetwork(lastConnectNetwork);
                }   
                this.menus.setBadPassword();
            }
            break;
        case 0:
            String msg = ev.getMessage();
            // New scan results are filtered and pushed straight into the menus. Event ids 1 and 2
            // only reach the log.
            if ("SCAN-RESULTS".equals(msg))
            {
                this.menus.setScanResults(getScanResults());
            }
            else if ("CONNECTED".equals(msg))
            {
                this.supplicantConnected = true;
            }
            else if ("DISCONNECTED".equals(msg))
            {
                this.supplicantConnected = false;
            }
        }
    }
    
    /**
     * Maps network event ids to menu connection states: 1 to 1, 2 and 4 to 0, and 3 to 2. Any
     * other id is only logged.
     */
    public void networkEvent(NetworkEvent ev) 
    {
        Log.info("WifiSettings", "networkEvent", "ev=" + ev);
        
        switch (ev.getId()) 
        {
            case 1:
                this.menus.setConnectionState(1);
                break;
            case 2:
            case 4:
                this.menus.setConnectionState(0);
                break;
            case 3:
                this.menus.setConnectionState(2);
                break;
        }
    }
    
    /**
     * Area 101 opens the scan-results menu when Wi-Fi power is on and the main menu otherwise, 102
     * is the power toggle, and 103 opens the status menu. These three also play the select sound.
     * Any other area opens the main menu silently.
     */
    public void regionEnter(long timestamp, Region region, PageInstance page)
    {
        Log.info("WifiSettings", "regionEnter", "areaId = " + region.getAreaId());
        
        Menu menuToShow = null;
        
        boolean powerToggle = false;
        
        switch (region.getAreaId())
        {
        case 101: // main menu area
            menuToShow = (LSNetwork.getWifiPowerState()) ? this.menus.scanResultsMenu : this.menus.mainMenu;
            playAPM("SL_Select");
            break;
        case 102: // power toggle area
            powerToggle = true;
            playAPM("SL_Select");
            break;
        case 103: // wifi status area
            menuToShow = this.menus.statusMenu;
            playAPM("SL_Select");
            break;
        default:
            menuToShow = this.menus.mainMenu;
            break;
        }
        
        if( powerToggle )
        {
            // On the second tap the opposite of the sampled state is set. The message key comes
            // from the sampled value, so a sampled true turns power off and shows "text.wifiOff".
            if( this.flagWiFiPowerToggle )
            {
                Log.info("WifiSettings", "Enter AREA_POWER_TOGGLE - SECOND", "areaId = " + region.getAreaId());
                
                //toggle the wifi power
                LSNetwork.setWifiPowerState(!this.wifiPower);
                String nlsKey = this.wifiPower ? "text.wifiOff" : "text.wifiOn";
                String toast = this.context.getResourceBundle().getTextResource(nlsKey).getText();
                
                this.label.draw(toast, true);
                this.display.setCurrent(label);
                this.flagWiFiPowerToggle = false;
            }
            else
            {
                Log.info("WifiSettings", "Enter AREA_POWER_TOGGLE - FIRST", "areaId = " + region.getAreaId());
                // The first tap only samples and shows the current state, and arms the flag for
                // the second tap.
                this.wifiPower = LSNetwork.getWifiPowerState();
                
                //get i18n
                //show the idle wifi state message (on or off)
                String nlsKey = this.wifiPower ? "text.wifiPowerOn" : "text.wifiPowerOff";
                String state = this.context.getResourceBundle().getTextResource(nlsKey).getText();
                this.label.draw(state, true);
                this.display.setCurrent(label);
                
                this.flagWiFiPowerToggle = true;
            }
            // The label now covers the display, so the next menu event opens the main menu instead
            // of going to a hidden menu.
            this.menuShowing = false;
        }
        else
        {
            // Tapping any other area cancels a pending toggle.
            this.flagWiFiPowerToggle = false;
            if (menuToShow != null)
            {
                show(menuToShow, null);
            }
        }
    }
    
    public void regionExit(long timestamp, Region region, PageInstance page)
    {
        Log.info("WifiSettings", "regionExit", "areaId = " + region.getAreaId());
    }
    
    
    /////////////////////////////////////////////////////////////////////////////
    // HANDLE MENU EVENT                                                       //
    /////////////////////////////////////////////////////////////////////////////
    
    void setDataOnDisplay(boolean dataOnDisplay)
    {
        this.dataOnDisplay = dataOnDisplay;
    }
    
    /**
     * A left event (76) with no menu showing, or at a root menu, returns false so the event is not
     * consumed. With the label showing, any event plays the navigation sound and opens the main
     * menu, sliding in the event's direction. Otherwise the current menu handles the event.
     */
    public boolean handleMenuEvent(MenuEvent ev)
    {
        Log.info("WifiSettings", "handleMenuEvent", "ev=" + ev);
        this.dataOnDisplay = false;
        
        int id = ev.getId();
        
        // 76 is the left navigation event, 82 the right one
        if (76 == id && (!this.menuShowing || this.currentMenu.getParent() == null))
        {
            return false;
        }
        
        if (!this.menuShowing)
        {
            this.player.play("/audio/SL_NavCenter.wv");
            Transition trans;
            switch (id)
            {
            case 82:
                trans = Transition.RIGHT_TO_LEFT;
                break;
            case 76:
                trans = Transition.LEFT_TO_RIGHT;
                break;
            default:
                trans = Transition.DEFAULT;
                break;
            }
            show(this.menus.mainMenu, trans);
        }
        else
        {
            final Menu oldMenu = this.currentMenu;
            Menu newMenu = this.currentMenu.handleMenuEvent(ev, this.display, this.player);
            // The returned menu becomes current only if the call didn't already replace
            // currentMenu itself, for example through show, so that replacement is not
            // overwritten.
            if (oldMenu == this.currentMenu)
            {
                this.currentMenu = newMenu;
            }
        }
        
        return true;
    }
    
    /**
     * Hands the chosen scan result and the menu to return to over to the password plugin; an
     * activation failure is only printed.
     */
    void askForPassword(ScanResult result, Menu backMenu)
    {
        try
        {
            this.passwordPlugin.activate(result, backMenu);
        }
        catch (PenletStateChangeException e)
        {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////
    // TEXTFIELDPLUGIN METHODS                                     //
    ///////////////////////////////////////////////////////////////

    public void activateTextFieldPlugin (InputElement element) 
    throws PenletStateChangeException
    {
        // Unlike askForPassword, an activation failure here goes back to the caller.
        this.textFieldPlugin.activate(element);

    }

    ///////////////////////////////////////////////////////////////
    // CONNECTIVITY METHODS                                      //
    ///////////////////////////////////////////////////////////////

    public void checkConnectivity(Menu fromMenu)
    {
        // Starts the menus' connectivity check from the given menu with a right-to-left
        // transition.
        this.menus.checkConnectivity(fromMenu, Transition.RIGHT_TO_LEFT, null);
    }
}
