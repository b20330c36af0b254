/*
 * Resolves display text by ID, first from the resource bundle, then from an optional defaults
 * table, and otherwise logs an error and returns the ID itself.
 */
package com.belravan.wifisettings;

import com.belravan.ext.util.Log;
import com.belravan.i18n.ResourceBundle;
import com.belravan.i18n.TextResource;

import java.util.Hashtable;

class I18NHelper
{
    private ResourceBundle bundle;
    private Hashtable defaults;

    public I18NHelper(ResourceBundle bundle, Hashtable defaults)
    {
        // The bundle is required, but defaults may be null and is then skipped.
        if (bundle == null)
        {
            throw new NullPointerException();
        }

        this.bundle = bundle;
        this.defaults = defaults;
    }

    public String getText(String id)
    {
        // try resource
        TextResource tr = bundle.getTextResource(id);

        if (tr != null)
        {
            return tr.getText();
        }
        else if (defaults != null)
        {
            // try defaults table
            Object obj = defaults.get(id);

            // Only String values in the defaults table are used; any other type falls through to
            // the error path.
            if ((obj != null) && (obj instanceof String))
            {
                return (String) obj;
            }
        }

        Log.error("I18NHelper", "getText", "ID \"" + id + "\" does not exist in locale \"" + bundle.getLocale() + "\"");

        return id;
    }

}
