/*
 * Collects a Wi-Fi password typed on a keyboard into a TextField for a chosen scan result, then
 * hands it back to WifiSettingsMenu. activate(scanResult, menu) stores the target network and the
 * calling menu, clears the field and shows it. Key events then edit the text, while menu and
 * region events end the session. deactivate(connect) either passes the typed text to
 * connectToNetwork or plays a back sound and reports the cancellation. The stored scanResult and
 * menu are only set by activate, so it must run before deactivate has anything to send.
 */
package com.belravan.wifisettings;

import com.belravan.display.Display;
import com.belravan.display.Transition;
import com.belravan.event.KeyEvent;
import com.belravan.event.MenuEvent;
import com.belravan.event.RegionEvent;
import com.belravan.ext.ui.Menu;
import com.belravan.ext.util.Log;
import com.belravan.net.WpaSupplicant;
import com.belravan.penlet.AbstractPenletPlugin;
import com.belravan.penlet.PenletStateChangeException;
import com.belravan.ui.TextField;

/**
 * Collects a network password typed on the keyboard.
 */
public class PasswordPlugin extends AbstractPenletPlugin
{
    public static String CLASS_NAME = "PasswordPlugin";
    private TextField textField;
    private WpaSupplicant.ScanResult scanResult;
    private Menu menu;
    private WifiSettings app;
    private WifiSettingsMenu wifiSettingsMenu;

    public PasswordPlugin(WifiSettings app, WifiSettingsMenu menu)
    {
        super(app, true);
        this.app = app;
        this.wifiSettingsMenu = menu;
        textField = new TextField();
    }

    /**
     * Does nothing while already active, so a second call can neither replace the stored network
     * nor wipe text mid-entry.
     */
    public void activate(WpaSupplicant.ScanResult scanResult, Menu menu) throws PenletStateChangeException
    {
        if (super.active)
        {
            return;
        }

        this.scanResult = scanResult;
        this.menu = menu;
        // Clearing here keeps a previous attempt's text out of the new password.
        textField.setText("");
        textField.setPlaceHolderText(WifiSettings.getText("text.enterPasswordWithKeyboard").toString());

        activate();

        Display d = getPenlet().getContext().getDisplay();
        d.setTransition(Transition.DEFAULT);
        d.setCurrent(textField);
    }

    /**
     * Returns early when inactive, so events arriving after the session ends cannot connect or
     * cancel a second time.
     */
    public void deactivate(boolean connect)
    {
        if (!super.active)
        {
            return;
        }

        deactivate();

        if (connect)
        {
            wifiSettingsMenu.connectToNetwork(this.scanResult, this.menu, textField.getText());
        }
        else
        {
            app.play("/audio/SL_Back.wv");
            wifiSettingsMenu.passwordCancelled(this.menu);
        }
    }


    public boolean onRegionEvent(RegionEvent e)
    {
        // Only event 300 on area 101 cancels entry; event 301 and other areas are just logged.
        switch (e.getId())
        {
            case 300:
                Log.info(CLASS_NAME, "regionEnter", "areaId = " + e.getRegion().getAreaId());

                if (e.getRegion().getAreaId() == 101)
                {
                    deactivate(false);
                }
                break;
            case 301:
                Log.info(CLASS_NAME, "regionExit", "areaId = " + e.getRegion().getAreaId());
                break;
        }

        // True is returned for every event, including ids no case handles.
        return true;
    }

    public boolean onMenuEvent(MenuEvent e)
    {
        // Ids 67 and 82 confirm, 68 and 85 only play an end-of-list sound and keep the field open,
        // and any other id cancels.
        switch (e.getId())
        {
            case 67:
            case 82:
                deactivate(true);
                break;
            case 68:
            case 85:
                app.play("/audio/SL_EndList.wv");
                break;
            default:
                // any other button cancels
                deactivate(false);
        }

        return true;
    }

    public boolean onKeyEvent(KeyEvent event)
    {
        switch (event.getKeyCode())
        {
            case 13: // carriage return
                deactivate(true);
                break;

            case 127: // delete
                textField.deleteCurrentChar();
                break;

            case 302:
                textField.cursorLeft();
                break;

            case 303:
                textField.cursorRight();
                break;

            case 300:
                // The field is redrawn only when shift is switched on, not when it is switched
                // off.
                boolean shiftMode = textField.isShiftMode();
                textField.setShiftMode(!shiftMode);

                // redraw after switching into shift mode
                if (textField.isShiftMode())
                {
                    textField.drawText();
                }
                break;

            case 400:
                // do nothing
                break;

            case 301:
            {
                // Appends a domain ending without doubling the dot, so "mail." and "mail" both
                // become "mail.com", and empty text becomes ".com".
                String currText = textField.getText();
                String tabText = "";

                if (currText.endsWith("."))
                {
                    tabText += "com";
                }
                else
                {
                    tabText += ".com";
                }

                textField.setText(currText.concat(tabText));
                break;
            }

            default:
                // Character being returned as an int so need to cast.
                char c = (char) event.getKeyCode();
                textField.appendChar(c);
        }

        return true;
    }

}
