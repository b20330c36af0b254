/*
 * Builds the Wi-Fi menu tree once in the constructor and then keeps it current through listeners
 * and actions. These call back into the owning WifiSettings object for every system operation:
 * scanning, listing, adding, forgetting and connecting networks, power, status and time. Scan
 * results arrive through setScanResults and connection events through setConnectionState and
 * setBadPassword, and each only redraws when the matching menu is the one currently showing. A
 * menu-level metadata of Boolean.FALSE marks a menu holding only a placeholder row, and the
 * selection listeners ignore picks on such menus. The connectivity check probes interfaces on an
 * AsyncWorker and re-enters checkConnectivity from done() with the finished worker.
 */
package com.belravan.wifisettings;

import com.belravan.captiveportal.CaptivePortal;
import com.belravan.configuration.SystemConfig;
import com.belravan.display.AttributedText;
import com.belravan.display.Graphics;
import com.belravan.display.Image;
import com.belravan.display.Transition;
import com.belravan.ext.types.Alignment;
import com.belravan.ext.ui.Menu;
import com.belravan.ext.ui.RadioMenu;
import com.belravan.ext.ui.SelectionMenu;
import com.belravan.ext.util.AsyncWorker;
import com.belravan.ext.util.ExecutionException;
import com.belravan.ext.util.Log;
import com.belravan.net.LSNetwork;
import com.belravan.net.NetworkInterface;
import com.belravan.net.WpaSupplicant;
import com.belravan.wifisettings.forms.FormsMenu;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.SAXException;

/**
 *    Builds and updates the Wi-Fi settings menus: scan results, known networks,
 *    power state, connectivity check, status and MAC address.
 */

public final class WifiSettingsMenu {

    static {
        // Runs once when this class is loaded, so every RadioMenu and Menu created after that
        // picks up these default check images, navigation sounds and icon spacing.
        RadioMenu.setDefaultSelectedImage("/images/radio-check.arw");
        RadioMenu.setDefaultNotSelectedImage("/images/empty-check.arw");
        Menu.setDefaultSelectAPM("/audio/SL_Forward.wv");
        Menu.setDefaultBackAPM("/audio/SL_Back.wv");
        Menu.setDefaultForwardAPM("/audio/SL_Forward.wv");
        Menu.setDefaultIconSpacing(2);
    }

    /**
     * Signal-bar icons from weakest (index 0) to strongest (index 2); getBarImage picks one by
     * level, and getImageFor may combine it with lockImage.
     */
    private Image[] barImages = new Image[3];
    /**
     * Drawn beside the bars for networks with a nonzero auth type or WEP; if it is null,
     * getImageFor shows bars only.
     */
    private Image lockImage;
    private WifiSettings app;
    /**
     * The main menu's items are rebuilt by rebuildMainMenu whenever the power state changes; the
     * submenus below are built once and only have their rows replaced.
     */
    Menu mainMenu;
    RadioMenu scanResultsMenu;
    Menu manageNetworksMenu;
    RadioMenu knownNetworksMenu;
    RadioMenu forgetANetworkMenu;
    Menu statusMenu;
    Menu macAddressMenu;
    RadioMenu powerMenu;
    /**
     * A new instance is created for each connection attempt in connectToNetwork.
     * setConnectionState and setBadPassword update the display only while this exact instance is
     * the current menu. setBadPassword reads its menu-level metadata as a Network and forgets that
     * network when it is not null.
     */
    private Menu connectStatusMenu;
    /**
     * Set to 1 by connectToNetwork when a connection is started and reset to 0 by
     * setConnectionState on state 2; while it is nonzero, a state-0 report does not overwrite the
     * connecting screen.
     */
    private int userConnectState;
    /**
     * True once a non-empty scan list has been shown; setScanResults then ignores further results
     * until startScan clears it, so the list does not change under the user.
     */
    private boolean gotScanResult;

    /**
     * Held true only while setScanResults reshows scanResultsMenu, so scanResultsMenuListener does
     * not answer that show by starting a fresh scan that would wipe the results just placed.
     */
    private boolean dontRestartScan;

    /**
     * Fills the known-networks and forget menus each time one of them is shown, then reshows it so
     * the new rows appear.
     */
    private Menu.MenuListener listenerThatFillsWithKnownNetworks = new Menu.MenuListener() {

        // Guards against recursion: if app.show reports the menu as shown again, the nested call
        // returns at once instead of refilling and reshowing without end.
        private boolean inMenuShown;

        public void menuShown(Menu menu) {
            if (inMenuShown) {
                return;
            }
            fillWithKnownNetworks((RadioMenu) menu);
            inMenuShown = true;
            app.show(menu, Transition.DEFAULT);
            inMenuShown = false;
        }

        public void itemSelected(Menu menu, int itemIndex) {
        }

        public void itemChanged(Menu menu, int newIndex, int oldIndex, boolean firstTime) {
        }

    };

    /**
     * Runs on the parent item before its submenu opens. It clears the submenu to a single animated
     * loading row, marks it FALSE so picks are ignored, and gives it the not-available select
     * sound. The submenu's menuShown listener then replaces that row with the real networks.
     */
    private Menu.MenuAction actionThatIsAboutToFillWithKnownNetworks = new Menu.MenuAction() {
        public void execute(Menu menu, int itemIndex) {
            Menu m = menu.getSubmenu(itemIndex);
            removeAll(m);
            m.add(WifiSettings.getText("text.loading"));
            m.setIcon(0, app.loadImage("/images/animation.arw"));
            m.setMetadata(Boolean.FALSE);
            m.setSelectAPM("/audio/SL_NA.wv");
        }
    };

    private Menu.MenuListener scanResultsMenuListener = new Menu.MenuListener() {

        public void menuShown(Menu menu) {
        }

        public void itemSelected(Menu menu, int itemIndex) {
        }

        // The first itemChanged after the scan menu is entered starts a scan, unless
        // setScanResults is the one reshowing it.
        public void itemChanged(Menu menu, int newIndex, int oldIndex, boolean firstTime) {
            if (firstTime && !dontRestartScan) {
                startScan();
            }
        }

    };

    private Menu.MenuListener connectToThisNetworkListener = new Menu.MenuListener() {

        public void menuShown(Menu m) {
        }

        public void itemChanged(Menu m, int newIndex, int oldIndex, boolean firstTime) {
        }

        // Handles a pick in the scan-results or known-networks list. A menu-level FALSE means only
        // a placeholder row is present, and the connected network's row is not made selectable, so
        // both are skipped. Otherwise the row's metadata, a ScanResult or a Network, is passed on
        // with no password.
        public void itemSelected(Menu menu, int itemIndex) {

            RadioMenu selectMenu = (RadioMenu) menu;
            Log.debug("WifiSettingsMenu", "connectToThisNetworkListener", "index=" + itemIndex
                    + " selectedIndex=" + selectMenu.getFirstSelectedIndex() + " allowChange="
                    + selectMenu.getMetadata());

            if (!Boolean.FALSE.equals(menu.getMetadata()) && menu.isSelectable(itemIndex)) {
                Object network = menu.getMetadata(itemIndex);
                connectToNetwork(network, selectMenu, null);
            }

        }

    };

    /**
     * Connects to a Network or ScanResult chosen in selectMenu, or retries with password after the
     * prompt. It returns silently if the network is already connected, then shows a connecting
     * screen. A ScanResult becomes a Network by reusing a saved network with the same SSID, by
     * asking for a password for WEP or auth types 2 and 4, or by adding a new config. It then
     * starts the connection, or shows the error and rescans. Progress after the start arrives
     * later through setConnectionState.
     */
    void connectToNetwork(Object network, Menu selectMenu, String password) {
        try {
            boolean alreadyConnected;
            if (network instanceof WpaSupplicant.Network) {
                alreadyConnected = ((WpaSupplicant.Network) network).isConnected(true);
            } else if (network instanceof WpaSupplicant.ScanResult) {
                alreadyConnected = ((WpaSupplicant.ScanResult) network).isConnected(true);
            } else {
                alreadyConnected = false;
            }
            if (alreadyConnected) {
                // already connected
                return;
            }
        } catch (IOException ex) {
            // If the already-connected check itself fails, nothing is shown and the user stays on
            // the list.
            Log.error("WifiSettingsMenu", "connectToThisNetworkListener", ex.toString());
            ex.printStackTrace();
            return;
        }

        // A one-way parent means backing out returns to the list that started the attempt; this
        // instance's identity is what setConnectionState and setBadPassword compare against.
        connectStatusMenu = new Menu();
        connectStatusMenu.setOneWayParent(selectMenu);
        // Slides in from the right on a first attempt; with a password the user comes from the
        // password form, so the default transition is used.
        app.show("text.status.connecting", connectStatusMenu, "/images/animation.arw",
                Alignment.TRAILING, password == null ? Transition.RIGHT_TO_LEFT
                        : Transition.DEFAULT);

        // No known network, try to create a new one
        String message = null;
        String iconPath = null;
        Alignment iconAlignment = null;
        if (network instanceof WpaSupplicant.ScanResult) {
            WpaSupplicant.ScanResult scanResult = (WpaSupplicant.ScanResult) network;
            // A saved network with the same SSID (or BSSID when the SSID is empty) takes priority,
            // so its stored configuration is used and the password prompt is skipped.
            WpaSupplicant.Network newNetwork = getNetworkForScanResult(scanResult);
            if (newNetwork != null) {
                
                network = newNetwork;
            } else if (password == null
                        && (scanResult.isWEPEnabled()
                            || scanResult.getAuthType() == 2 
                            || scanResult.getAuthType() == 4)) {
                // encrypted network
                app.askForPassword(scanResult, selectMenu);
                // This attempt ends here; a later call with a non-null password skips this branch
                // and builds a config instead.
                return;
            } else {
                // Create config and try to make a new Network
                // with it

                WpaSupplicant.NetworkConfig config = createConfigFor(scanResult, password);
                // A null config means a setter rejected a value with IllegalArgumentException,
                // which is reported as a bad password together with the end-of-list sound.
                if (config != null) {
                    // A null from addNetwork is shown as cannot connect; otherwise the new Network
                    // goes on to the connect step below.
                    newNetwork = app.addNetwork(config, scanResult);
                    if (newNetwork == null) {
                        message = "text.error.cantConnect";
                        iconPath = "/images/ex.arw";
                        iconAlignment = Alignment.LEADING;
                    } else {
                        network = newNetwork;
                    }
                } else {
                    message = "text.error.badPassword";
                    iconPath = "/images/warning.arw";
                    iconAlignment = Alignment.LEADING;
                    app.play("/audio/SL_EndList.wv");
                }
            }
        }

        if (network instanceof WpaSupplicant.Network) {
            // Try to start a connection
            userConnectState = 1;
            // A false return shows the error at once; a true return leaves the connecting screen
            // up for setConnectionState to update as states arrive.
            if (!app.connectToNetwork((WpaSupplicant.Network) network)) {
                app.show("text.error.cantConnect", connectStatusMenu, "/images/ex.arw",
                        Alignment.LEADING, Transition.DEFAULT);
            }
        } else if (message != null) {
            // Error connecting -- show it, then scan again
            app.show(message, connectStatusMenu, iconPath, iconAlignment, Transition.DEFAULT);
            //Show the error dialog for three seconds before it goes scanning again
            try {
                // Blocks the calling thread for three seconds so the error stays on screen before
                // startScan clears the list and the scan menu is shown again.
                Thread.sleep( 3000 );
            } catch ( Exception e ) {
                Log.error("WifiSettingsMenu", " Timer Exception ", e.toString());
            }
            startScan();
            app.show(scanResultsMenu, Transition.DEFAULT);
        } else {
            // Reached only when network was neither a Network nor a ScanResult, because every
            // ScanResult path sets a Network, sets a message or returns. The list is reshown with
            // every selection cleared, which requires selectMenu to be a SelectionMenu.
            Log.error("WifiSettingsMenu", "connectToThisNetworkListener", "No connection status!");
            // No connection status to show -- show the selectMenu again
            connectStatusMenu = null;
            ((SelectionMenu) selectMenu).setAllSelected(false);
            app.show(selectMenu, Transition.DEFAULT);
        }
    }

    private Menu.MenuAction forgetAllNetworksAction = new Menu.MenuAction() {

        // Forgets every saved network through the app and reports done or error on a throwaway
        // screen parented to the menu holding the item, so back returns there.
        public void execute(Menu menu, int itemIndex) {
            String message;
            String iconName;
            if (app.forgetAllNetworks()) {
                message = "menu.forgetAll.done";
                iconName = "/images/radio-check.arw";
            } else {
                message = "menu.forgetAll.error";
                iconName = "/images/ex.arw";
            }
            Menu dummyMenu = new Menu();
            dummyMenu.setOneWayParent(menu);
            app.show(message, dummyMenu, iconName, Alignment.LEADING, Transition.RIGHT_TO_LEFT);
        }

    };

    private Menu.MenuListener forgetANetworkListener = new Menu.MenuListener() {

        public void menuShown(Menu menu) {
        }

        public void itemSelected(Menu menu, int itemIndex) {

            // Picks are ignored while the list holds only the loading or empty placeholder;
            // otherwise the Network stored on the row is forgotten, including the connected one.
            if (Boolean.FALSE.equals(menu.getMetadata())) {
                return;
            }

            WpaSupplicant.Network network = (WpaSupplicant.Network) menu.getMetadata(itemIndex);

            String message;
            String iconName;
            if (app.forgetNetwork(network)) {
                message = "menu.forget.done";
                iconName = "/images/radio-check.arw";
            } else {
                message = "menu.forget.error";
                iconName = "/images/ex.arw";
            }

            Menu dummyMenu = new Menu();
            // Back from the result screen goes to the forget list's parent rather than to the list
            // itself.
            dummyMenu.setOneWayParent(menu.getParent());
            app.show(message, dummyMenu, iconName, Alignment.LEADING, Transition.RIGHT_TO_LEFT);
        }

        public void itemChanged(Menu menu, int newIndex, int oldIndex, boolean firstTime) {
        }

    };

    private Menu.MenuAction disconnectAction = new Menu.MenuAction() {

        // Disconnects through the app and reports done or error on a throwaway screen whose back
        // leads to the menu holding the item.
        public void execute(Menu menu, int itemIndex) {
            String message;
            String iconName;
            if (app.disconnect()) {
                message = "menu.disconnect.done";
                iconName = "/images/not-connected.arw";
            } else {
                message = "menu.disconnect.error";
                iconName = "/images/ex.arw";
            }
            Menu dummyMenu = new Menu();
            dummyMenu.setOneWayParent(menu);
            app.show(message, dummyMenu, iconName, Alignment.LEADING, Transition.RIGHT_TO_LEFT);
        }

    };

    private Menu.MenuAction setTimeAction = new Menu.MenuAction() {

        // Shows an animated retrieving screen, then calls app.setTime on the same thread and
        // replaces the text on that screen with done or a warning. The screen stays animated until
        // setTime returns.
        public void execute(Menu menu, int itemIndex) {

            Menu dummyMenu = new Menu();
            dummyMenu.setOneWayParent(menu);

            app.show("text.retrieving", dummyMenu, "/images/animation.arw", Alignment.TRAILING, Transition.RIGHT_TO_LEFT);

            String message, iconName;
            if (app.setTime()) {
                message = "menu.setTime.done";
                iconName = "/images/radio-check.arw";
            } else {
                message = "menu.setTime.error";
                iconName = "/images/warning.arw";
            }

            app.show(message, dummyMenu, iconName, Alignment.LEADING, Transition.DEFAULT);

        }

    };
    
    /**
     * Two-phase connectivity check. Called with a null worker, it opens a checking screen and
     * starts a background probe. The worker's done() calls back with itself, and this second pass
     * reads the probe result and shows connected, not connected, or captive-portal login forms.
     * Worker properties carry the attempt count and the checking screen from one pass to the next.
     */
    void checkConnectivity(Menu parentMenu, Transition transition, AsyncWorker finishedWorker) {

        int reentryCount = 0;
        Menu currMenu = null;
        if (finishedWorker != null) {
            Object value = finishedWorker.getProperty("reentryCount");
            if (value != null) {
                reentryCount = ((Integer) value).intValue();
            }
            currMenu = (Menu) finishedWorker.getProperty("currMenu");
        }
        
        Log.info("WifiSettingsMenu", "checkConnectivity", "Starting connectivity check ("
                + "reentryCount=" + reentryCount
                + " hasWorker=" + (finishedWorker != null) + ")...");

        // Results go on screen only if the user is still on the checking screen; on the first pass
        // currMenu is null and this value goes unused. After the user leaves, later passes still
        // send metrics and still show found login forms.
        boolean stillActive = app.isMenuShowing() && app.getCurrentMenu() == currMenu;

        if (finishedWorker == null) {

            Menu checkingMenu = new Menu();
            checkingMenu.setOneWayParent(parentMenu);
            app.show("text.conn.checking", checkingMenu, "/images/animation.arw", Alignment.TRAILING, transition);


            // Probes every interface off the calling thread and returns the best state found,
            // returning 4 at once because no interface can do better. With no interfaces the
            // result is 0; interfaces reporting 1, 3 and 2 give 3.
            AsyncWorker w = new AsyncWorker(app.getContext()) {
                
                protected Object doInBackground() throws Exception {

                    int maxState = 0;
                    
                    Enumeration ifaces = NetworkInterface.getNetworkInterfaces();

                    while (ifaces.hasMoreElements()) {

                        NetworkInterface iface = (NetworkInterface) ifaces.nextElement();

                        int state = LSNetwork.detectNetworkConnectivityState(iface.getName());

                        // A full connection on any interface is the best possible state
                        if (4 == state) {
                            return new Integer(4);
                        }

                        if (state >= maxState) {
                            maxState = state;
                        }
                    }

                    return new Integer(maxState);
                }

                // Re-enters with this worker so the second pass can read the result through get().
                protected void done() {
                    WifiSettingsMenu.this.checkConnectivity(parentMenu, transition, this);
                    
                }

            };

            // Count 1 marks the first fetch; the empty-forms branch allows one more fetch at count
            // 2.
            w.setProperty("reentryCount", new Integer(1));
            w.setProperty("currMenu", checkingMenu);
            w.execute();
            return;
        }

        int state;
        
        try {
            
            // Reads the Integer produced by doInBackground; an interrupt or a checked failure
            // falls back to state 0, which the switch shows as not connected.
            state = ((Integer) finishedWorker.get()).intValue();
            
        } catch (InterruptedException ex) {
            Log.error("WifiSettingsMenu", "checkConnectivity", "Interrupted!");
            state = 0;
        } catch (ExecutionException ex) {
            Throwable cause = ex.getCause();
            Log.error("WifiSettingsMenu", "checkConnectivity", "Execution error: " + cause);
            // Unchecked causes are rethrown unchanged instead of being shown as not connected.
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            state = 0;
        }

        Log.debug("WifiSettingsMenu", "checkConnectivity", "Connectivity state = " + state);

        switch (state) {

        // States 1 to 3 are below the best state, so the code fetches the captive portal page and
        // looks for login forms.
        case 1:
        case 2:
        case 3:
            Vector forms = null;
            CaptivePortal captivePortal = new CaptivePortal("http://www.pen-vendor.example/info/pen_internet_connectivity.txt");
            try {
                // An I/O failure ends the check with a cannot-connect warning and no retry; an XML
                // failure leaves forms null and falls into the retry logic below.
                forms = captivePortal.getForms();
            } catch (IOException ex) {
                Log.error("WifiSettingsMenu", "checkConnectivity", "I/O error: " + ex);
                ex.printStackTrace();
                if (stillActive) {
                    app.show("text.error.cantConnect", currMenu, "/images/warning.arw",
                            Alignment.LEADING, Transition.DEFAULT);
                }
                // Send metrics
                captivePortal.sendMetrics();
                return;
            } catch (SAXException ex) {
                Log.error("WifiSettingsMenu", "checkConnectivity", "XML error: " + ex);
                ex.printStackTrace();
                // forms stays null, which will be ok
            }

            // Missing or empty forms are retried once. The first pass runs at count 1 and starts a
            // second probe at count 2, and that pass gives up with the no-login-form warning. The
            // retry probes connectivity again, so it may instead land in the connected or
            // not-connected branch.
            if ((null == forms) || (forms.isEmpty())) {
                if (reentryCount < 2) {
                    Log.warn("WifiSettingsMenu", "checkConnectivity",
                            "Trying to retrieve forms again: reentryCount="
                            + reentryCount);
                    
                    // The same probe as the first pass; it carries the same checking screen
                    // forward so stillActive compares against it.
                    AsyncWorker w = new AsyncWorker(app.getContext()) {
                        
                        protected Object doInBackground() throws Exception {

                            int maxState = 0;
                            
                            Enumeration ifaces = NetworkInterface.getNetworkInterfaces();

                            while (ifaces.hasMoreElements()) {

                                NetworkInterface iface = (NetworkInterface) ifaces.nextElement();

                                int st = LSNetwork.detectNetworkConnectivityState(iface.getName());

                                // A full connection on any interface is the best possible state
                                if (4 == st) {
                                    return new Integer(4);
                                }

                                if (st >= maxState) {
                                    maxState = st;
                                }
                            }

                            return new Integer(maxState);
                        }

                        protected void done() {
                            WifiSettingsMenu.this.checkConnectivity(parentMenu, transition, this);
                            
                        }

                    };

                    w.setProperty("reentryCount", new Integer(reentryCount + 1));
                    w.setProperty("currMenu", currMenu);
                    w.execute();
                } else {
                    Log.warn("WifiSettingsMenu", "checkConnectivity", "No forms!");
                    if (stillActive) {
                        app.show("text.conn.noLoginForm", currMenu, "/images/warning.arw",
                                Alignment.LEADING, Transition.DEFAULT);
                    }
                    // Send metrics
                    captivePortal.sendMetrics();
                }
            } else {
                // We have forms, create a new menu to display them
                FormsMenu formsMenu = new FormsMenu(app, forms, captivePortal, parentMenu);
                // Forms were found: the forms menu sits behind a single log-in item whose back
                // leads to parentMenu, and it is shown even if the user has left the checking
                // screen.
                Menu m = formsMenu.getMenu();
                Menu checkConnMenu = new Menu();
                checkConnMenu.add(WifiSettings.getText("text.conn.logIn"), m);
                checkConnMenu.setOneWayParent(parentMenu);
                app.show(checkConnMenu, null);
            }
            break;

        case 4:
            if (stillActive) {              
                // Full connectivity: shows the connected text followed by the SSID, or BSSID, from
                // the supplicant status.
                String name = getConnectedSSID();
                StringBuffer sb = new StringBuffer();                
                sb.append(WifiSettings.getText("text.status.connected"));
                sb.append(name);
                String status = sb.toString(); 
                app.show(status, currMenu, "/images/connected.arw",
                        Alignment.LEADING, Transition.DEFAULT);
            }
            break;

        // State 0 and any value outside 1 to 4 are shown as not connected.
        default:
            if (stillActive) {
                app.show("text.status.notConnected", currMenu, "/images/not-connected.arw",
                        Alignment.LEADING, Transition.DEFAULT);
            }
            break;
        }
    }

    /**
     * Builds a supplicant config for a scan result. For WEP, the password goes into key slot 0 of
     * a four-slot array with the other slots null and slot 0 enabled, or no keys are set when
     * password is null. For auth types 2 and 4 it becomes the pre-shared key. Types 1 and 3, and
     * any other value, get no key material. A setter rejecting a value yields null.
     */
    private static WpaSupplicant.NetworkConfig createConfigFor(WpaSupplicant.ScanResult scan,
            String password) {
        WpaSupplicant.NetworkConfig config = new WpaSupplicant.NetworkConfig();
        try {
            if (scan.isWEPEnabled()) {
                if (password != null) {
                    String[] keys = new String[4];
                    keys[0] = password;
                    config.setWEPKeys(keys);
                    config.setWEPKeyEnabled(0);
                } else {
                    config.setWEPKeys(null);
                }
            } else {
                switch (scan.getAuthType()) {
                case 2:
                case 4: {
                    // WPA Pre Shared Key
                    config.setPreSharedKey(password);
                    break;
                }
                case 1:
                case 3: {
                    break;
                }
                }
            }

            return config;

        } catch (IllegalArgumentException ex) {
            // Config with bad values
            return null;
        }
    }

    /**
     * Loads the images, then builds every submenu before the main menu, because rebuildMainMenu
     * links the main items to them. Each list starts with one placeholder row, no selection (-1),
     * selection changes disabled and menu metadata FALSE, so picks are ignored until real rows
     * arrive.
     */
    WifiSettingsMenu(WifiSettings app) {

        this.app = app;

        // Counts down from 2 to 0, loading image i+1 into slot i; slot 0 holds image 1, the
        // weakest bar.
        for (int i = barImages.length; --i >= 0;) {
            barImages[i] = app.loadImage("/images/wireless-radio-" + (i + 1) + ".arw");
        }
        lockImage = app.loadImage("/images/lock.arw");

        scanResultsMenu = new RadioMenu(new Object[] {
            WifiSettings.getText("text.scanning")
        }, -1, app.getContext().getDisplay());
        scanResultsMenu.setAllowSelectionChange(false);
        // FALSE makes connectToThisNetworkListener ignore the scanning placeholder row.
        scanResultsMenu.setMetadata(Boolean.FALSE);
        scanResultsMenu.setIconAlignment(Alignment.TRAILING);
        // One listener connects on a pick; the other starts a scan when the menu is entered.
        scanResultsMenu.addMenuListener(connectToThisNetworkListener);
        scanResultsMenu.addMenuListener(scanResultsMenuListener);

        knownNetworksMenu = new RadioMenu(new Object[] {
            WifiSettings.getText("text.loading")
        }, -1, app.getContext().getDisplay());
        knownNetworksMenu.setAllowSelectionChange(false);
        knownNetworksMenu.setMetadata(Boolean.FALSE);
        knownNetworksMenu.setIconAlignment(Alignment.TRAILING);
        // Shares the fill listener with forgetANetworkMenu; only the pick listener differs,
        // connecting here and forgetting there.
        knownNetworksMenu.addMenuListener(listenerThatFillsWithKnownNetworks);
        knownNetworksMenu.addMenuListener(connectToThisNetworkListener);

        forgetANetworkMenu = new RadioMenu(new Object[] {
            WifiSettings.getText("text.loading")
        }, -1, app.getContext().getDisplay());
        forgetANetworkMenu.setAllowSelectionChange(false);
        forgetANetworkMenu.setMetadata(Boolean.FALSE);
        forgetANetworkMenu.setIconAlignment(Alignment.TRAILING);
        forgetANetworkMenu.addMenuListener(listenerThatFillsWithKnownNetworks);
        forgetANetworkMenu.addMenuListener(forgetANetworkListener);

        manageNetworksMenu = new Menu();
        // Both list items run the loading action before their submenu opens, so each submenu holds
        // a loading row until its menuShown listener refills it.
        manageNetworksMenu.add(WifiSettings.getText("menu.manage.listNetworks"), null, null,
                actionThatIsAboutToFillWithKnownNetworks, knownNetworksMenu);
        manageNetworksMenu.add(WifiSettings.getText("menu.manage.forget"), null, null,
                actionThatIsAboutToFillWithKnownNetworks, forgetANetworkMenu);
        manageNetworksMenu.add(WifiSettings.getText("menu.manage.forgetAll"), forgetAllNetworksAction);
        // Makes the forget-all action row selectable; the two list rows keep whatever Menu.add
        // gave them.
        manageNetworksMenu.setSelectable(manageNetworksMenu.getItemCount() - 1, true);

        statusMenu = new Menu();
        statusMenu.add(WifiSettings.getText("text.status.notConnected"));
        statusMenu.setSelectAPM("/audio/SL_NA.wv");
        statusMenu.addMenuListener(statusListener);

        macAddressMenu = new Menu();
        macAddressMenu.addMenuListener(macAddressListener);

        // The initial selection follows the current radio power: index 1 (on) when powered, else
        // 0. Per-item metadata maps each row to the Boolean passed to setWifiPowerState.
        powerMenu = new RadioMenu(new Object[] {
            WifiSettings.getText("text.power.off"), WifiSettings.getText("text.power.on")
        }, app.getWifiPowerState() ? 1 : 0, app.getContext().getDisplay());
        powerMenu.setMetadata(0, Boolean.FALSE);
        powerMenu.setMetadata(1, Boolean.TRUE);
        powerMenu.addMenuListener(powerListener);

        mainMenu = new Menu();
        rebuildMainMenu();

    }
    
    /**
     * Clears and refills the main menu from the current power state. With power off, only the
     * power item remains. With power on, it holds find, manage, power, check connectivity, status,
     * MAC address, disconnect and set time, in that order. Action rows are made selectable right
     * after being added, using the last index.
     */
    private void rebuildMainMenu() {
        
        removeAll(mainMenu);
        boolean powerState = app.getWifiPowerState();
        if (powerState) {
            mainMenu.add(WifiSettings.getText("menu.main.findNetworks"), scanResultsMenu);
            mainMenu.add(WifiSettings.getText("menu.main.manageNetworks"),
                    manageNetworksMenu);
            mainMenu.setSelectable(mainMenu.getItemCount() - 1, true);
        }
        mainMenu.add(WifiSettings.getText("menu.main.powerState"), powerMenu);
        
        if (powerState) {
            mainMenu.add(WifiSettings.getText("menu.main.checkConnectivity"), checkConnectivityAction);
            mainMenu.setSelectable(mainMenu.getItemCount() - 1, true);
            mainMenu.add(WifiSettings.getText("menu.main.status"), statusMenu);
            mainMenu.add(WifiSettings.getText("menu.main.macAddress"), macAddressMenu);
            mainMenu.add(WifiSettings.getText("menu.main.disconnect"), disconnectAction);
            mainMenu.setSelectable(mainMenu.getItemCount() - 1, true);
            mainMenu.add(WifiSettings.getText("menu.main.setTime"), setTimeAction);
            mainMenu.setSelectable(mainMenu.getItemCount() - 1, true);
        }
        
    }

    /**
     * Removes from the last index down, so each removal leaves the indices still to be removed
     * unchanged; an empty menu is left as it is.
     */
    private static void removeAll(Menu m) {
        for (int i = m.getItemCount(); --i >= 0;) {
            m.remove(i);
        }
    }

    /**
     * Matches a scan result to a saved network by SSID, falling back to BSSID on either side when
     * the SSID is empty. The first match in app.getNetworks order wins, and null means there are
     * no saved networks or no match.
     */
    private WpaSupplicant.Network getNetworkForScanResult(WpaSupplicant.ScanResult result) {

        WpaSupplicant.Network[] networks = app.getNetworks();

        Log.debug("WifiSettingsMenu", "getNetworkForScanResult", networks == null ? "networks=null"
                : "networks.length=" + networks.length);
        if ((networks == null) || (networks.length == 0)) {
            return null;
        }

        String ssid = getSSID(result);

        for (int i = 0; i < networks.length; i++) {
            WpaSupplicant.Network network = networks[i];
            if (getSSID(network).equals(ssid)) {
                Log.info("WifiSettingsMenu", "getNetworkForScanResult", "Found known network for scan result=" + result + " network=" + network);
                return network;
            }
        }

        Log.debug("WifiSettingsMenu", "getNetworkForScanResult", "No network found for scan result=" + result);

        return null;
    }

    /**
     * Rebuilds a known-networks list from app.getNetworks. With none, it shows one empty row and
     * marks the menu FALSE. Otherwise it adds one row per distinct SSID, keeps on each row the
     * saved network with the strongest level, and selects and focuses the connected one.
     */
    private void fillWithKnownNetworks(RadioMenu m) {
        WpaSupplicant.Network[] networks = app.getNetworks();

        Log.debug("WifiSettingsMenu", "fillWithKnownNetworks", networks == null ? "networks=null"
                : "networks.length=" + networks.length);
        // Copies into a Vector only so the log line prints every element.
        if (networks != null) {
            Vector vNetworks = new Vector(networks.length);
            for (int i = 0; i < networks.length; i++) {
                vNetworks.addElement(networks[i]);
            }
            Log.debug("WifiSettingsMenu", "fillWithKnownNetworks", "networks=" + vNetworks);
        }

        removeAll(m);
        if ((networks == null) || (networks.length == 0)) {
            m.add(WifiSettings.getText("text.empty"));
            m.setMetadata(Boolean.FALSE);
            m.setSelectAPM("/audio/SL_NA.wv");
            return;
        }

        m.setMetadata(Boolean.TRUE);
        m.setSelectAPM("/audio/SL_Forward.wv");

        String connectedSSID = getConnectedSSID();

        Hashtable mapSSIDtoIndex = new Hashtable();
        for (int i = 0; i < networks.length; i++) {
            WpaSupplicant.Network network = networks[i];
            String ssid = getSSID(network);

            // A repeated SSID adds no row; the row's metadata is swapped for the new network when
            // its level is higher. Levels -70 then -60 for one SSID keep the -60 entry.
            Integer index = (Integer) mapSSIDtoIndex.get(ssid);
            if (index != null) {
                int knownIndex = index.intValue();
                WpaSupplicant.Network knownNetwork = (WpaSupplicant.Network) m.getMetadata(knownIndex);
                if (getSignalLevel(network) > getSignalLevel(knownNetwork)) {
                    m.setMetadata(knownIndex, network);
                }
                continue;
            }

            // Records the index the row is about to get, which is the current item count.
            mapSSIDtoIndex.put(ssid, new Integer(m.getItemCount()));

            m.add(ssid, getImageFor(network), null, null, null);

            int idx = m.getItemCount() - 1; // new index

            // The connected row is selected and focused but not made selectable, so the connect
            // listener skips it; outside the forget menu it also gets the not-available sound.
            if (ssid != null && ssid.equals(connectedSSID)) {
                m.setSelected(idx, true);
                if (m != forgetANetworkMenu) { // Forget item can still be selected on connected network
                    m.setSelectAPM(idx, "/audio/SL_NA.wv");
                }
                m.setFocusIndex(idx);
            } else {
                m.setSelectable(idx, true);
            }
            m.setMetadata(idx, network);
        }
    }

    /**
     * Called with each new set of scan results; it redraws only when the scan menu is the visible
     * menu and no non-empty list is already shown. Rows are built in three steps: dedupe by SSID
     * keeping the strongest level, put the connected network first, then sort the rest
     * case-insensitively by SSID.
     */
    void setScanResults(WpaSupplicant.ScanResult[] results) {
        Log.debug("WifiSettingsMenu", "setScanResults", results == null ? "results=null" : "results.length="
                + results.length);
        if (results != null) {
            Vector vResults = new Vector(results.length);
            for (int i = 0; i < results.length; i++) {
                vResults.addElement(results[i] );
            }
            Log.debug("WifiSettingsMenu", "setScanResults", "results=" + vResults);
        }

        // Results are dropped while another menu is showing, or once a non-empty list was shown;
        // startScan clears gotScanResult for the next round.
        if (!app.isMenuShowing() || app.getCurrentMenu() != scanResultsMenu || gotScanResult ) {
            // Ignore subsequent scan results
            
            return;
            
        }

        // An empty set does not latch the flag, so a later non-empty set can still replace the
        // empty row.
        if ((results != null) && (results.length > 0)) {
            gotScanResult = true;
        }
        
        removeAll(scanResultsMenu);

        if ((results == null) || (results.length == 0)) {
            scanResultsMenu.add(WifiSettings.getText("text.empty"));
            scanResultsMenu.setMetadata(Boolean.FALSE);
            scanResultsMenu.setSelectAPM("/audio/SL_NA.wv");

        } else {

            scanResultsMenu.setMetadata(Boolean.TRUE);
            scanResultsMenu.setSelectAPM("/audio/SL_Forward.wv");

            String connectedSSID = getConnectedSSID();

            Hashtable mapSSIDtoIndex = new Hashtable();
            Vector vResults = new Vector(results.length);

            boolean foundConnected = false;

            for (int i = 0; i < results.length; i++) {
                WpaSupplicant.ScanResult result = results[i];
                String ssid = getSSID(result);

                Integer index = (Integer) mapSSIDtoIndex.get(ssid);
                if (index != null) {
                    int scanIndex = index.intValue();
                    WpaSupplicant.ScanResult scanResult = (WpaSupplicant.ScanResult) vResults.elementAt(scanIndex);
                    String scanSSID = getSSID(scanResult);

                    // For a duplicate SSID the stronger result replaces the stored one, except
                    // when the stored one is the connected network, which keeps its entry. Results
                    // at levels 180 and 200 for an unconnected SSID keep the 200 one.
                    if ((result.level > scanResult.level) && !scanSSID.equals(connectedSSID)) {
                        vResults.setElementAt(result, scanIndex);
                    }

                } else {

                    int idx;
                    // Inserting the connected network at 0 shifts every row already recorded, so
                    // each stored index is bumped by one before this one is stored as 0.
                    if (ssid != null && ssid.equals(connectedSSID)) {
                        idx = 0; // put connected network first
                        foundConnected = true;
                        vResults.insertElementAt(result, idx);
                        for (Enumeration e = mapSSIDtoIndex.keys(); e.hasMoreElements();) {
                            Object key = e.nextElement();
                            mapSSIDtoIndex.put(key, new Integer(((Integer) mapSSIDtoIndex.get(key)).intValue() + 1));
                        }
                    } else {
                        idx = vResults.size();
                        vResults.addElement(result);
                    }
                    mapSSIDtoIndex.put(ssid, new Integer(idx));
                }
            }

            // Sort alphabetically by SSID
            {
                // Exchange sort over the rows after the pinned connected entry. Each swap moves a
                // smaller later SSID into position i, and later rows are then compared against it,
                // so position i ends with the smallest of the rest. Zeta, alpha, Beta becomes
                // alpha, Beta, Zeta.
                int start = foundConnected ? 1 : 0;
                for (int i = start; i < vResults.size(); i++) {
                    String str = getSSID((WpaSupplicant.ScanResult) vResults.elementAt(i)).toLowerCase();
                    for (int j = i + 1; j < vResults.size(); j++) {
                        String str2 = getSSID((WpaSupplicant.ScanResult) vResults.elementAt(j)).toLowerCase();
                        if (str.compareTo(str2) > 0) {
                            Object temp = vResults.elementAt(i);
                            vResults.setElementAt(vResults.elementAt(j), i);
                            vResults.setElementAt(temp, j);
                            str = str2;
                        }
                    }
                }
            }

            // Put the list result into the scan results menu
            for (int i = 0, size = vResults.size(); i < size; i++) {
                WpaSupplicant.ScanResult result = (WpaSupplicant.ScanResult) vResults.elementAt(i);
                String ssid = getSSID(result);

                scanResultsMenu.add(ssid, getImageFor(result), null, null, null);
                scanResultsMenu.setMetadata(i, result);

                // First connected network is selected 
                if (foundConnected && i == 0) {
                    scanResultsMenu.setSelected(0, true);
                    scanResultsMenu.setSelectAPM(0, "/audio/SL_NA.wv");
                } else {
                    scanResultsMenu.setSelectable(i, true);
                }
            }
        }

        dontRestartScan = true;
        app.show(scanResultsMenu, Transition.DEFAULT);
        dontRestartScan = false;

    }

    /**
     * Clears the scan list, marks it FALSE so picks are ignored, and asks the app to scan. On
     * success it re-arms gotScanResult and shows an animated scanning row; otherwise it shows a
     * cannot-scan row with an error icon. The list stays unpickable until setScanResults fills it.
     */
    private void startScan() {
        removeAll(scanResultsMenu);
        scanResultsMenu.setMetadata(Boolean.FALSE);
        scanResultsMenu.setSelectAPM("/audio/SL_NA.wv");
        synchronized (this) {
            if (app.startScan()) {
                gotScanResult = false;
                scanResultsMenu.add(WifiSettings.getText("text.scanning"));
                scanResultsMenu.setIcon(0, app.loadImage("/images/animation.arw"));
                scanResultsMenu.setIconAlignment(0, Alignment.TRAILING);
            } else {
                scanResultsMenu.add(WifiSettings.getText("text.error.cantScan"));
                scanResultsMenu.setIcon(0, app.loadImage("/images/ex.arw"));
                scanResultsMenu.setIconAlignment(0, Alignment.LEADING);
            }
        }
    }

    /**
     * Rebuilds the status menu from the supplicant status table keyed by wpa_state. Null or idle
     * states show not connected, COMPLETED shows SSID, IP, MAC and default-route rows, and any
     * other state shows a connecting row.
     */
    private void changeStatusMenu() {
        
        Hashtable status = app.getStatus();
        
        Log.debug("WifiSettingsMenu", "changeStatusMenu", "status=" + status);
        String state = status == null ? null : (String) status.get("wpa_state");
        Log.debug("WifiSettingsMenu", "changeStatusMenu", "state=" + state);

        removeAll(statusMenu);

        if ((state == null) || "DISCONNECTED".equals(state) || "UNKNOWN".equals(state)
                || "INACTIVE".equals(state) || "SCANNING".equals(state)) {
            // Not connected, set it to not connected
            statusMenu.add(WifiSettings.getText("text.status.notConnected"));
            statusMenu.setIcon(0, app.loadImage("/images/not-connected.arw"));
            statusMenu.setIconAlignment(0, Alignment.LEADING);
            
        } else if ("COMPLETED".equals(state)) {
            // Completed connection -- get info on the connection and set it in the status menu
            String ssid = getSSID(status);
            // With neither SSID nor BSSID in the status, the generic connected text is used
            // instead.
            if (ssid == null) {
                ssid = WifiSettings.getText("text.status.connected").toString();
            }

            WpaSupplicant.Network network = app.getConnectedNetwork();
            Log.debug("WifiSettingsMenu", "changeStatusMenu", "network=" + network);

            Image icon;
            Alignment align;
            // The signal icon comes from the connected network when it can be built; any exception
            // falls back to the plain connected icon on the leading side.
            if (network != null) {
                try {
                    icon = getImageFor(network);
                    align = Alignment.TRAILING;
                } catch (Exception ex) {
                    icon = app.loadImage("/images/connected.arw");
                    align = Alignment.LEADING;
                }
            } else {
                icon = app.loadImage("/images/connected.arw");
                align = Alignment.LEADING;
            }
            statusMenu.add(ssid, icon, null, null, null);
            statusMenu.setIconAlignment(0, align);

            String ipAddr = (String) status.get("ip_address");
            if (ipAddr != null) {
                AttributedText at = AttributedText.parseEnriched(new StringBuffer().append("IP = ").append("<b>")
                        .append(ipAddr).append("</b>").toString(), null);
                statusMenu.add(at);
                // The tag lets statusListener notice when focus reaches this row.
                statusMenu.setMetadata(statusMenu.getItemCount() - 1, IP_MENU_TAG);
            }

            byte[] mac = LSNetwork.getHardwareAddress("AR6K");
            if (mac != null) {
                String macStr = "";
                for (int i = 0; i < mac.length; i++) {
                    // Each byte is moved into 0x100..0x1FF before hex conversion and the leading 1
                    // is cut off, which zero-pads it to two digits: 0x0A gives 266, hex 10a, kept
                    // as 0a; -1 gives 511, hex 1ff, kept as ff. Bytes are joined with colons, with
                    // none after the last.
                    macStr += Integer.toString((mac[i] & 0xFF) + 0x100, 16).substring(1)
                            + (i < mac.length - 1 ? ":" : "");
                }

                if (macStr != null) {
                    AttributedText at = AttributedText.parseEnriched(new StringBuffer().append("MAC Address  = ")
                            .append("<b>").append(macStr).append("</b>").toString(), null);
                    statusMenu.add(at);
                    // Tagged like the IP row, so focus on it also triggers setDataOnDisplay.
                    statusMenu.setMetadata(statusMenu.getItemCount() - 1, IP_MENU_TAG);
                }
            }
            
            String route = LSNetwork.getDefaultRoute();
            if (route != null) {
                AttributedText at = AttributedText.parseEnriched(new StringBuffer().append("Route = ").append("<b>").append(route).append("</b>").toString(), null);
                statusMenu.add(at);
            }

        } else {
            
            // Not completed connection yet -- show status message with the appropriate connection icon
            statusMenu.add(WifiSettings.getText("text.status.connecting"));
            statusMenu.setIcon(0, app.loadImage("/images/animation.arw"));
            statusMenu.setIconAlignment(0, Alignment.TRAILING);
        }
    }

    /**
     * Rebuilds the MAC address menu as a single bold row, or leaves it empty when no hardware
     * address is returned.
     */
    private void changeMacAddressMenu() {
        removeAll(macAddressMenu);

        byte[] mac = LSNetwork.getHardwareAddress("AR6K");
        if (mac != null) {
            String macStr = "";
            for (int i = 0; i < mac.length; i++) {
                // Same two-digit zero padding and colon joining as in changeStatusMenu.
                macStr += Integer.toString((mac[i] & 0xFF) + 0x100, 16).substring(1)
                        + (i < mac.length - 1 ? ":" : "");
            }

            if (macStr != null) {
                AttributedText at = AttributedText.parseEnriched( new StringBuffer().append("<b>").append(macStr).append("</b>").toString(), null);
                macAddressMenu.add(at);
            }
        }
    }

    /**
     * Receives connection state changes and redraws whichever of three screens is current: the
     * connecting screen, the scan list or the status screen. Any other screen is left alone. Only
     * state 2 changes userConnectState, resetting it to 0.
     */
    void setConnectionState(int state) {
        
        int oldState = userConnectState;
        
        switch (state) {
        case 2:
            userConnectState = 0;
            break;
        }

        if (app.isMenuShowing()) {
            if (app.getCurrentMenu() == connectStatusMenu) {
                // A state-0 report is shown only when no user connection was in progress. For
                // example, connectToNetwork sets 1, so a 0 arriving next is skipped; a later 2
                // resets the value and shows connected with the SSID and the enter sound.
                if (state != 0 || oldState == 0) {

                    String text;
                    String iconName;
                    Alignment align;
                    // 0 shows disconnected, 1 shows the acquiring-IP-address text, and 2 or any
                    // other value shows connected.
                    switch (state) {
                    case 0:
                        text = "text.status.disconnected";
                        iconName = "/images/not-connected.arw";
                        align = Alignment.LEADING;
                        break;

                    case 1:
                        text = "text.status.acquiringIPAddr";
                        iconName = "/images/animation.arw";
                        align = Alignment.TRAILING;
                        break;

                    default:
                        String status = getConnectedSSID();
                        StringBuffer sb = new StringBuffer();                
                        sb.append(WifiSettings.getText("text.status.connected"));
                        sb.append(status);
                        text = sb.toString();
                        iconName = "/images/connected.arw";
                        align = Alignment.LEADING;
                        app.play("/audio/SL_Enter.wv");
                        break;
                    }

                    app.show(text, connectStatusMenu, iconName, align, Transition.DEFAULT);
                }

            } else if (app.getCurrentMenu() == scanResultsMenu) {
                // Any nonzero state clears the list and starts a new scan; a 0 leaves the list
                // untouched.
                if (state != 0) {
                    startScan();
                    app.show(scanResultsMenu, Transition.DEFAULT);
                }

            } else if (app.getCurrentMenu() == statusMenu) {
                // The status screen is rebuilt on every change while it is showing.
                changeStatusMenu();
                app.show(statusMenu, Transition.DEFAULT);
            }
        }
    }

    /**
     * Handles a rejected password. On the connecting screen it forgets the network kept in that
     * screen's menu-level metadata, shows a warning for three seconds, and then returns to a fresh
     * scan. On the status screen it only rebuilds the status.
     */
    void setBadPassword() {
        if (app.isMenuShowing()) {
            if (app.getCurrentMenu() == connectStatusMenu) {
                WpaSupplicant.Network network = (WpaSupplicant.Network) connectStatusMenu.getMetadata();
                if (network != null) {
                    app.forgetNetwork(network);
                }
                app.show("text.error.badPassword", connectStatusMenu, "/images/warning.arw",
                        Alignment.LEADING, Transition.DEFAULT);
                
                // Show the error dialog for three seconds before it goes scanning again
                try {
                    // Blocks the calling thread so the warning is readable before startScan
                    // replaces the list.
                    Thread.sleep( 3000 );
                } catch ( Exception e ) {
                    Log.error("WifiSettingsMenu", " Timer Exception ", e.toString());
                }
                
                startScan();
                app.show(scanResultsMenu, Transition.DEFAULT);
                
            } else if (app.getCurrentMenu() == statusMenu) {
                changeStatusMenu();
                app.show(statusMenu, Transition.DEFAULT);
            }
        }
    }

    private Menu.MenuListener statusListener = new Menu.MenuListener() {

        public void menuShown(Menu menu) {
        }

        public void itemSelected(Menu menu, int itemIndex) {
        }

        // Focus reaching an IP_MENU_TAG row calls setDataOnDisplay(true); the first change on
        // entry rebuilds the status rows.
        public void itemChanged(Menu menu, int newIndex, int oldIndex, boolean firstTime) {
            if (menu.getMetadata(newIndex) == IP_MENU_TAG) {
                app.setDataOnDisplay(true);
            }
            if (firstTime) {
                changeStatusMenu();
            }
        }
    };

    private Menu.MenuListener macAddressListener = new Menu.MenuListener() {

        public void menuShown(Menu menu) {
        }

        public void itemSelected(Menu menu, int itemIndex) {
        }

        // The MAC row is rebuilt on the first change after each entry into the menu.
        public void itemChanged(Menu menu, int newIndex, int oldIndex, boolean firstTime) {
            if (firstTime) {
                changeMacAddressMenu();
            }
        }

    };

    private Menu.MenuListener powerListener = new Menu.MenuListener() {

        public void menuShown(Menu menu) {
        }

        // A pick passes that row's Boolean metadata to setWifiPowerState and rebuilds the main
        // menu, which adds or removes every item except power.
        public void itemSelected(Menu menu, int itemIndex) {
            boolean powerState = ((Boolean) menu.getMetadata(itemIndex)).booleanValue();
            app.setWifiPowerState(powerState);
            rebuildMainMenu();
        }

        // On entry, the radio selection and focus are reset from the actual power state,
        // overriding newIndex, so the menu matches the power state even if it changed elsewhere.
        public void itemChanged(Menu menu, int newIndex, int oldIndex, boolean firstTime) {
            if (firstTime) {
                boolean powerState = app.getWifiPowerState();
                newIndex = powerState ? 1 : 0;
                ((RadioMenu) menu).setSelected(newIndex, true);
                menu.setFocusIndex(newIndex);
            }

        }

    };

    /**
     * Lower-case hex digits used by logDebugString.
     */
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Starts the two-phase check, with the menu holding the item as parent.
     */
    private Menu.MenuAction checkConnectivityAction = new Menu.MenuAction() {

        public void execute(Menu menu, int itemIndex) {
            checkConnectivity(menu, Transition.RIGHT_TO_LEFT, null);
        }

    };

    /**
     * Identity sentinel compared with == in statusListener; it carries no content of its own.
     */
    private static final Object IP_MENU_TAG = new Object();

    /**
     * Logs a string together with a space-separated hex dump of its chars: chars below 0x100 use
     * two digits and others four, so "A€" gives 41 20ac. A null string is logged as name=null.
     */
    private static void logDebugString(String method, String debugName, String s) {
        String hex = null;
        if (s != null) {
            StringBuffer buf = new StringBuffer();
            int length = s.length();
            for (int i = 0; i < length; i++) {
                if (i > 0) {
                    buf.append(' ');
                }
                char c = s.charAt(i);
                if (c >= 0x100) {
                    buf.append(HEX_DIGITS[(c >> 12) & 0xF]);
                    buf.append(HEX_DIGITS[(c >> 8) & 0xF]);
                }
                buf.append(HEX_DIGITS[(c >> 4) & 0xF]);
                buf.append(HEX_DIGITS[c & 0xF]);
            }
            hex = buf.toString();
        }
        Log.debug("WifiSettingsMenu", method, s == null ? (debugName + "=null")
                : (debugName + "[" + s.length() + "]=" + s + " (" + hex + ")"));
    }

    /*
     *  Returns SSID of the connected network.
     */
    private String getConnectedSSID() {
        Hashtable status = app.getStatus();
        String ssid = null;
        if (status != null) {
            String state = (String) status.get("wpa_state");
            if ("COMPLETED".equals(state)) {
                ssid = (String) status.get("ssid");
                // The SSID is read only when the state is COMPLETED, with an empty SSID falling
                // back to the BSSID; any other state, or a null status, gives null.
                if (ssid == null || ssid.length() == 0) {
                    ssid = (String) status.get("bssid");
                }
            }
        }

        logDebugString("getConnectedSSID", "connectedSSID", ssid);
        return ssid;
    }

    /**
     * Reads the SSID from a Network, a ScanResult or a status Hashtable, using the BSSID when the
     * SSID is null or empty; any other type, including null, throws IllegalArgumentException.
     */
    private static String getSSID(Object network) {

        String ssid;

        if (network instanceof WpaSupplicant.Network) {
            WpaSupplicant.Network nw = (WpaSupplicant.Network) network;
            ssid = nw.ssid;
            if (ssid == null || ssid.length() == 0) {
                ssid = nw.bssid;
            }
        } else if (network instanceof WpaSupplicant.ScanResult) {
            WpaSupplicant.ScanResult sr = (WpaSupplicant.ScanResult) network;
            ssid = sr.ssid;
            if (ssid == null || ssid.length() == 0) {
                ssid = sr.bssid;
            }
        } else if (network instanceof Hashtable) {
            Hashtable tbl = (Hashtable) network;
            ssid = (String) tbl.get("ssid");
            if (ssid == null || ssid.length() == 0) {
                ssid = (String) tbl.get("bssid");
            }
        } else {
            throw new IllegalArgumentException();
        }

        logDebugString("getSSID", "ssid", ssid);
        return ssid;
    }

    /**
     * Parses the level entry of the network details; any failure, such as missing details or a
     * non-numeric value, returns -95.
     */
    private int getSignalLevel(WpaSupplicant.Network network) {
        try {
            Hashtable details = network.getDetails();
            return Integer.parseInt((String) details.get("level"));
        } catch (Exception ex) {
            return -95;
        }
    }

    /**
     * Maps a level to one of three bar images after subtracting 256: 170 gives -86 and one bar,
     * 175 gives -81 and two bars, and 200 gives -56 and three bars. The -95 default from
     * getSignalLevel gives -351 and one bar.
     */
    private Image getBarImage(int level) {
        int dBm = level - 256;
        if (dBm <= -85) {
            return barImages[0];
        } else if (dBm <= -79) {
            return barImages[1];
        } else {
            return barImages[2];
        }
    }

    /**
     * Picks the bar image for a Network or ScanResult. When the network is locked and a lock image
     * exists, it draws a new image with the lock and bars side by side, ordered by the layout
     * direction. Any other type throws IllegalArgumentException.
     */
    private Image getImageFor(Object network) {

        boolean locked;
        int level;

        if (network instanceof WpaSupplicant.Network) {
            WpaSupplicant.Network nw = (WpaSupplicant.Network) network;
            locked = nw.getAuthType() != 0 || nw.isWEPEnabled();
            level = getSignalLevel(nw);
            Log.debug("WifiSettingsMenu", "getImageFor", "locked=" + locked + " level=" + level);
        } else if (network instanceof WpaSupplicant.ScanResult) {
            WpaSupplicant.ScanResult sr = (WpaSupplicant.ScanResult) network;
            locked = sr.getAuthType() != 0 || sr.isWEPEnabled();
            level = sr.level;
            Log.debug("WifiSettingsMenu", "getImageFor", "locked=" + locked + " level=" + level
                    + " qual=" + sr.qual);
        } else {
            throw new IllegalArgumentException();
        }

        Image barImage = getBarImage(level);

        if (locked && (lockImage != null)) {

            Image leftImage, rightImage;
            if (SystemConfig.getInstance().isLayoutLeftJustified()) {
                leftImage = lockImage;
                rightImage = barImage;
            } else {
                leftImage = barImage;
                rightImage = lockImage;
            }

            // combine lock and bars side by side
            Image combined = Image.createImage(
                    leftImage.getWidth() + 2 + rightImage.getWidth(),
                    Math.max(leftImage.getHeight(), rightImage.getHeight()) + 1);

            // The canvas is the two widths plus a 2-pixel gap, and one row taller than the taller
            // image. Both images are drawn from the top edge, so 10x12 and 16x14 give 28x15 with
            // the right image at x=12.
            Graphics g = Graphics.getGraphics(combined);
            g.drawImage(leftImage, 0, 0);
            g.drawImage(rightImage, leftImage.getWidth() + 2, 0);

            return combined;

        } else {

            // just bars
            return barImage;
        }

    }

    /**
     * Returns to parentMenu with a left-to-right slide when the password prompt is cancelled.
     */
    void passwordCancelled( Menu parentMenu ) {
        app.show( parentMenu, Transition.LEFT_TO_RIGHT );
    }
    
}
