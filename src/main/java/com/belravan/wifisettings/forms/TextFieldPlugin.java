package com.belravan.wifisettings.forms;

import com.belravan.display.Display;
import com.belravan.display.Transition;
import com.belravan.event.KeyEvent;
import com.belravan.event.MenuEvent;
import com.belravan.event.RegionEvent;
import com.belravan.ext.ui.Menu;
import com.belravan.html.forms.InputElement;
import com.belravan.penlet.AbstractPenletPlugin;
import com.belravan.penlet.PenletStateChangeException;
import com.belravan.ui.TextField;
import com.belravan.wifisettings.WifiSettings;

/**
 * Edits the current value of a form's text or password input with the keyboard.
 */
public class TextFieldPlugin extends AbstractPenletPlugin
{
    private TextField textField;
    private InputElement element;
    private Menu menu;
    private WifiSettings app;

    public TextFieldPlugin(WifiSettings app)
    {
        super(app, true);
        this.app = app;
        textField = new TextField();
    }

    public void activate(InputElement element) throws PenletStateChangeException
    {
        if (super.active)
        {
            return;
        }

        this.element = element;
        this.menu = app.getCurrentMenu();
        String value = element.getCurrentValue();
        textField.setText(value == null ? "" : value);
        textField.setPlaceHolderText(WifiSettings.getText("text.enterTextWithKeyboard").toString());

        activate();

        Display d = getPenlet().getContext().getDisplay();
        d.setTransition(Transition.DEFAULT);
        d.setCurrent(textField);
    }

    private void finish(boolean save)
    {
        if (!super.active)
        {
            return;
        }

        deactivate();

        if (save)
        {
            element.setCurrentValue(textField.getText());
        }
        else
        {
            app.play("/audio/SL_Back.wv");
        }
        app.show(this.menu, Transition.DEFAULT);
    }

    public boolean onRegionEvent(RegionEvent e)
    {
        if (e.getId() == 300)
        {
            finish(false);
        }
        return true;
    }

    public boolean onMenuEvent(MenuEvent e)
    {
        switch (e.getId())
        {
            case 67:
            case 82:
                finish(true);
                break;
            case 68:
            case 85:
                app.play("/audio/SL_EndList.wv");
                break;
            default:
                finish(false);
        }

        return true;
    }

    public boolean onKeyEvent(KeyEvent event)
    {
        switch (event.getKeyCode())
        {
            case 13:
                finish(true);
                break;
            case 127:
                textField.deleteCurrentChar();
                break;
            case 302:
                textField.cursorLeft();
                break;
            case 303:
                textField.cursorRight();
                break;
            case 300:
                textField.setShiftMode(!textField.isShiftMode());
                break;
            case 301:
            case 400:
                break;
            default:
                textField.appendChar((char) event.getKeyCode());
        }

        return true;
    }
}
