package com.belravan.wifisettings.forms;

import com.belravan.captiveportal.CaptivePortal;
import com.belravan.display.AttributedText;
import com.belravan.display.Display;
import com.belravan.display.Image;
import com.belravan.display.Transition;
import com.belravan.ext.types.Alignment;
import com.belravan.ext.ui.Menu;
import com.belravan.ext.ui.RadioMenu;
import com.belravan.ext.ui.SelectionMenu;
import com.belravan.ext.util.AsyncWorker;
import com.belravan.ext.util.ExecutionException;
import com.belravan.ext.util.Log;
import com.belravan.html.forms.Form;
import com.belravan.html.forms.FormControl;
import com.belravan.html.forms.FormPrinter;
import com.belravan.html.forms.InputElement;
import com.belravan.html.forms.InputTypes;
import com.belravan.html.forms.SelectElement;
import com.belravan.html.forms.TextareaElement;
import com.belravan.http.HttpClient;
import com.belravan.json.JSONException;
import java.net.URI;
import java.net.URISyntaxException;
import com.belravan.penlet.PenletStateChangeException;
import com.belravan.util.CaseInsensitiveString;
import com.belravan.util.Strings;
import com.belravan.wifisettings.WifiSettings;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class FormsMenu implements InputTypes {

    private WifiSettings            app;
    private Menu                    rootMenu;
    private Menu                    formsMenu;
    private Display                 display;
    private CaptivePortal           captivePortal;

    private boolean                 submitWasAdded;
    private Vector                  resetHandlers = new Vector ();

    public FormsMenu (WifiSettings app, Vector forms, CaptivePortal captivePortal,
                      Menu rootMenu) {
        this.app          = app;
        this.display      = app.getContext ().getDisplay ();
        this.captivePortal = captivePortal;
        this.rootMenu     = rootMenu;
        this.formsMenu    = createFormsMenu (forms);
    }

    public Menu getMenu () {
        return formsMenu;
    }

    private Menu createFormsMenu (Vector allForms) {
        resetHandlers.setSize (0);

        if (allForms.size () == 1) {
            Form partForm = (Form) allForms.elementAt (0);

            // Save
            try {
                captivePortal.saveData ("form/", partForm, "form.json");
            }
            catch (IOException ex) {
                Log.error ("FormsMenu", "createFormsMenu", "Error saving form: " + ex);
                ex.printStackTrace ();
            }

            Menu formMenu = createControlsMenu (partForm);
            if (!submitWasAdded) {
                formMenu.add (WifiSettings.getText ("text.conn.submitForm"), new InputAction (partForm, null));
                formMenu.setSelectAPM (formMenu.getItemCount ()-1, "/audio/SL_Enter.wv");
                formMenu.setSelectable (formMenu.getItemCount ()-1, true);
            }
            return formMenu;
        }

        Menu multiMenu = new Menu ();

        for (int f = 0; f < allForms.size (); ++f) {
            Form partForm = (Form) allForms.elementAt (f);
            Log.log (500, "FormsMenu", "createFormsMenu", "Form " + (f+1) + ":");
            try {
                new FormPrinter (partForm).printInDocumentOrder (System.out);
            }
            catch (JSONException ex) {}

            // Save
            try {
                captivePortal.saveData ("form/", partForm, "form" + (f+1) + ".json");
            }
            catch (IOException ex) {
                Log.error ("FormsMenu", "createFormsMenu", "Error saving form: " + ex);
                ex.printStackTrace ();
            }

            String formTitle = partForm.title;
            if (formTitle == null) {
                formTitle = partForm.name;
            }
            if (formTitle == null) {
                formTitle = partForm.id;
            }
            if (formTitle == null) {
                formTitle = "<i>Part " + (f+1) + "</i>";
            }

            Log.debug ("FormsMenu", "createFormsMenu", "Adding form \"" + formTitle + "\"...");

            Menu formMenu = createControlsMenu (partForm);
            if (!submitWasAdded) {
                formMenu.add (WifiSettings.getText ("text.conn.submitForm"), new InputAction (partForm, null));
                formMenu.setSelectAPM (formMenu.getItemCount ()-1, "/audio/SL_Enter.wv");
                formMenu.setSelectable (formMenu.getItemCount ()-1, true);
            }
            multiMenu.add (AttributedText.parseEnriched (formTitle, null), formMenu);
        }

        if (multiMenu.getItemCount () == 0) {
            multiMenu.add (AttributedText.parseEnriched ("<i><<empty></i>", null));
        }

        return multiMenu;
    }

    private Menu createControlsMenu (Form form) {
        submitWasAdded = false;

        Menu formMenu = new Menu ();

        Hashtable seenGroups = new Hashtable ();

        // Iterate through fields
        for (Enumeration e = form.controls (5, 1); e.hasMoreElements (); ) {
            FormControl control = (FormControl) e.nextElement ();

            Log.debug ("FormsMenu", "createControlsMenu", "control=" + control);

            // Build menu
            Vector list = null;

            // Check for multi up
            if (control.name != null) {
                if (seenGroups.containsKey (control.name)) {
                    // Skip duplicates
                    continue;
                }
                // Don't do this again!
                seenGroups.put (control.name, "");

                // Find Vector for choice
                Object value = form.getControl (control.name);
                if (value instanceof Vector) {
                    list = (Vector) value;
                }
            }

            // Regular element?
            if (list == null) {
                // Add regular element
                add (formMenu, control);
            }
            else {
                // Build multi-item
                Log.debug ("FormsMenu", "createControlsMenu", "Adding list: " + list);
                Vector types  = new Vector ();
                Vector groups = new Vector ();

                // Process list into groups
                for (int i = 0; i < list.size (); ++i) {
                    control = (FormControl) list.elementAt (i);
                    Object type = null;
                    if (control instanceof InputElement) {
                        type = new CaseInsensitiveString (((InputElement) control).type);
                    }
                    // Handle separately if checkbox or radio
                    if (RADIO.equals (type) || CHECKBOX.equals (type)) {
                        int idx = types.indexOf (type);
                        Vector group;
                        if (idx < 0) {
                            types.addElement (type);
                            group = new Vector ();
                            groups.addElement (group);
                        }
                        else {
                            group = (Vector) groups.elementAt (idx);
                        }
                        group.addElement (control);
                    }
                    else {
                        // Add regular element
                        add (formMenu, control);
                    }
                }

                // Add groups
                for (int i = 0; i < groups.size (); ++i) {
                    String title;
                    Menu subMenu;
                    Image indicator;
                    if (RADIO.equals (types.elementAt (i))) {
                        title = "Choose one [" + control.name + "]";
                        subMenu = createRadioMenu ((Vector) groups.elementAt (i));
                        indicator = app.loadImage ("/images/forms/radio-indicator.arw");
                    }
                    else {
                        String check = "Checkboxes";
                        if (((Vector) groups.elementAt (i)).size () == 1) {
                            check = "Checkbox";
                        }
                        title = check + " [" + control.name + "]";
                        subMenu = createSelectionMenu ((Vector) groups.elementAt (i));
                        indicator = app.loadImage ("/images/forms/check-indicator.arw");
                    }
                    formMenu.add (AttributedText.parseEnriched (title, null),
                                  indicator, null, null,
                                  subMenu);
                }
            }
        }

        if (formMenu.getItemCount () == 0) {
            formMenu.add (AttributedText.parseEnriched ("<i><<empty></i>", null));
        }

        return formMenu;
    }

    private void add (Menu menu, FormControl control) {

        Object text = getMenuText (control, false);

        Log.debug ("FormsMenu", "add", "Adding control \"" + text + "\": " + control);

        String indicatorPath = null;

        if (control instanceof InputElement) {
            InputElement input = (InputElement) control;
            String type = input.type;
            if (TEXT.equals (type) || PASSWORD.equals (type)) {
                // Add regular element
                addTextMenu (menu, text, input);
                indicatorPath = "/images/forms/text-indicator.arw";
            }
            else if (SUBMIT.equals (type) || IMAGE.equals (type)) {
                menu.add (text, createInputAction (input));
                menu.setSelectAPM (menu.getItemCount ()-1, "/audio/SL_Enter.wv");
                menu.setSelectable (menu.getItemCount ()-1, true);
                indicatorPath = "/images/forms/button-indicator.arw";
                submitWasAdded = true;
            }
            else if (RESET.equals (type)) {
                menu.add (text, createInputAction (input));
                menu.setSelectAPM (menu.getItemCount ()-1, "/audio/SL_Enter.wv");
                menu.setSelectable (menu.getItemCount ()-1, true);
                indicatorPath = "/images/forms/button-indicator.arw";
            }
            else if (CHECKBOX.equals (type)) {
                menu.add (text, createCheckboxMenu (input, text));
                indicatorPath = "/images/forms/check-indicator.arw";
            }
            else if (RADIO.equals (type)) {
                menu.add (text, createRadioMenu (input, text));
                indicatorPath = "/images/forms/radio-indicator.arw";
            }
        }
        else if (control instanceof SelectElement) {
            SelectElement select = (SelectElement) control;
            menu.add (text, createOptionsMenu (select));
            indicatorPath = "/images/forms/select-indicator.arw";
        }
        else if (control instanceof TextareaElement) {
            TextareaElement textarea = (TextareaElement) control;
            menu.add (text, createTextMenu (textarea));
            indicatorPath = "/images/forms/text-indicator.arw";
        }

        // Set indicator
        if (indicatorPath != null) {
            menu.setIcon (menu.getItemCount ()-1, app.loadImage (indicatorPath));
        }
    }

    private static Object getMenuText (FormControl control, boolean forRadio) {
        String text = control.getLabel ();

        boolean markedUp = false;

        if (control instanceof InputElement) {
            InputElement input = (InputElement) control;

            if (text == null) {
                text = input.content;
            }

            if (text == null) {
                text = input.alt;
            }

            if (text == null) {
                if (CHECKBOX.equals (input.type) || RADIO.equals (input.type)) {
                    if (forRadio) {
                        text = input.value;
                    }
                }
                else {
                    text = input.value;
                }
                if (text == null || text.length () == 0) {
                    text = control.name;
                }
            }

            if (!forRadio) {
                if (SUBMIT.equals (input.type) || RESET.equals (input.type) ||
                    IMAGE.equals (input.type)) {
                    if (text == null) {
                        text = input.type;
                    }
                    if (text.indexOf ('<') < 0) {
                        text = "<b>" + text + "</b>";
                        markedUp = true;
                    }
                    text = "Press [" + text + "]";
                }
                else if (CHECKBOX.equals (input.type)) {
                    text = "Checkbox [" + text + "]";
                }
                else if (RADIO.equals (input.type)) {
                    text = "Choose one [" + text + "]";
                }
                else if (TEXT.equals (input.type)) {
                    text = "Text [" + text + "]";
                }
                else if (PASSWORD.equals (input.type)) {
                    text = "Password [" + text + "]";
                }
            }
        }
        else {
            text = control.name;
            if (!forRadio) {
                if ((control instanceof SelectElement)) {
                    text = "Select [" + text + "]";
                }
                else if (control instanceof TextareaElement) {
                    text = "Text [" + text + "]";
                }
            }
        }

        return markedUp ? AttributedText.parseEnriched (text, null) : 
            text;
    }

    private Menu createRadioMenu (Vector radios) {
        Object[] labels = new Object[radios.size ()];
        int selectedIndex = -1;

        for (int i = 0; i < radios.size (); ++i) {
            InputElement input = (InputElement) radios.elementAt (i);
            Object text = getMenuText (input, true);
            Log.debug ("FormsMenu", "createRadioMenu", "Adding input \"" + text + "\": " + input);
            labels[i] = text;
            if (input.checked && selectedIndex < 0) {
                selectedIndex = i;
            }
        }

        final int initialSelectedIndex = selectedIndex;

        final RadioMenu menu = createRadioMenu (labels, selectedIndex);

        menu.addSelectionMenuListener (selectionListener);

        // Set metadata
        for (int i = radios.size (); --i >= 0; ) {
            menu.setMetadata (i, radios.elementAt (i));
        }

        // Add handler
        addResetHandler (new ResetHandler () {
            public void onReset () {
                if (initialSelectedIndex >= 0) {
                    menu.setSelected (initialSelectedIndex, true);
                    menu.setFocusIndex (initialSelectedIndex);
                }
                else {
                    menu.setAllSelected (false);
                    if (menu.getItemCount () > 0) {
                        menu.setFocusIndex (0);
                    }
                }
            }
        });

        return menu;
    }

    private Menu createSelectionMenu (Vector checks) {
        Object[] labels = new Object[checks.size ()];
        final boolean[] initialState = new boolean[checks.size ()];

        for (int i = 0; i < checks.size (); ++i) {
            InputElement input = (InputElement) checks.elementAt (i);
            Object text = getMenuText (input, true);
            Log.debug ("FormsMenu", "createSelectionMenu", "Adding input \"" + text + "\": " + input);
            labels[i] = text;
            if (input.checked) {
                initialState[i] = true;
            }
        }

        final SelectionMenu menu = createSelectionMenu (labels);

        for (int i = initialState.length; --i >= 0; ) {
            menu.setSelected (i, initialState[i]);
        }

        menu.addSelectionMenuListener (selectionListener);

        // Set metadata
        for (int i = checks.size (); --i >= 0; ) {
            menu.setMetadata (i, checks.elementAt (i));
        }

        // Add handler
        addResetHandler (new ResetHandler () {
            public void onReset () {
                for (int i = initialState.length; --i >= 0; ) {
                    menu.setSelected (i, initialState[i]);
                }
                if (menu.getItemCount () >= 0) {
                    menu.setFocusIndex (0);
                }
            }
        });

        return menu;
    }

    private Menu createCheckboxMenu (InputElement check, Object text) {
        final SelectionMenu menu = createSelectionMenu (new Object [] { text });

        menu.setSelected (0, check.checked);

        menu.addSelectionMenuListener (selectionListener);

        // Set metadata
        menu.setMetadata (0, check);

        // Add handler
        final boolean initialState = check.checked;
        addResetHandler (new ResetHandler () {
            public void onReset () {
                menu.setSelected (0, initialState);
            }
        });

        return menu;
    }

    private Menu createRadioMenu (InputElement radio, Object text) {
        final RadioMenu menu = createRadioMenu (new Object [] { text }, -1);

        menu.setSelected (0, radio.checked);

        menu.addSelectionMenuListener (selectionListener);

        // Set metadata
        menu.setMetadata (0, radio);

        // Add handler
        final boolean initialState = radio.checked;
        addResetHandler (new ResetHandler () {
            public void onReset () {
                menu.setSelected (0, initialState);
            }
        });

        return menu;
    }

    private static interface ResetHandler {
        public void onReset ();
    }

    private void addResetHandler (ResetHandler resetHandler) {
        resetHandlers.addElement (resetHandler);
    }

    private void addTextMenu (Menu parent, Object text, final InputElement input) {
        if (input.readonly) {
            Menu menu = new Menu ();
            menu.add (input.getCurrentValue ());
            parent.add (text, menu);
        }
        else {
            parent.add (text, new Menu.MenuAction () {
                public void execute (Menu menu, int index) {
                    try {
                        app.activateTextFieldPlugin (input);
                    }
                    catch (PenletStateChangeException ex) {
                        Log.error ("FormsMenu", "addTextMenu.action.execute", "Activate error: " +
                                   ex.toString ());
                        ex.printStackTrace ();
                    }
                }
            });
        }
    }

    private Menu createTextMenu (TextareaElement textarea) {
        Menu menu = new Menu ();
        menu.add (textarea.getCurrentValue ());
        return menu;
    }

    private Menu.MenuAction createInputAction (final InputElement input) {
        Menu.MenuAction action = null;

        String type = input.type;
        if (TEXT.equals (type) || PASSWORD.equals (type)) {
            // Nothing to do
        }
        else if (RESET.equals (type)) {
            action = new Menu.MenuAction () {
                public void execute (Menu menu, int index) {
                    for (int k = 0; k < resetHandlers.size (); ++k) {
                        ((ResetHandler) resetHandlers.elementAt (k)).onReset ();
                    }
                    input.getParentForm ().reset ();
                }
            };
        }
        else if (SUBMIT.equals (type) || IMAGE.equals (type)) {
            action = new InputAction (input.getParentForm (), input);
        }

        return action;
    }

    private Menu createOptionsMenu (SelectElement select) {
        Vector labels             = new Vector ();
        final Vector initialState = new Vector ();
        Vector options            = new Vector ();
        int selectedIndex = -1;

        // Collect enabled options, skipping option groups
        for (int i = 0; i < select.options.size (); ++i) {
            Object item = select.options.elementAt (i);
            if (item instanceof SelectElement.OptionGroup) {
                continue;
            }
            SelectElement.Option option = (SelectElement.Option) item;
            if (option.disabled) {
                continue;
            }
            String label = option.label;
            if (label == null) {
                label = option.content;
            }
            Log.debug ("FormsMenu", "createOptionsMenu", "Adding option \"" + label + "\": " + option);
            labels.addElement (label);
            options.addElement (option);
            if (select.multiple) {
                initialState.addElement (option.selected ? Boolean.TRUE : Boolean.FALSE);
            }
            else if (option.selected && selectedIndex < 0) {
                selectedIndex = options.size () - 1;
            }
        }

        String[] labelArray = new String[labels.size ()];
        labels.copyInto (labelArray);

        final SelectionMenu menu;
        if (select.multiple) {
            menu = createSelectionMenu (labelArray);

            for (int i = initialState.size (); --i >= 0; ) {
                if (((Boolean) initialState.elementAt (i)).booleanValue ()) {
                    menu.setSelected (i, true);
                }
            }

            menu.addSelectionMenuListener (selectionListener);

            // Set metadata
            for (int i = options.size (); --i >= 0; ) {
                menu.setMetadata (i, options.elementAt (i));
            }

            // Add handler
            addResetHandler (new ResetHandler () {
                public void onReset () {
                    for (int i = initialState.size (); --i >= 0; ) {
                        menu.setSelected (i, ((Boolean) initialState.elementAt (i)).booleanValue ());
                    }
                    if (menu.getItemCount () >= 0) {
                        menu.setFocusIndex (0);
                    }
                }
            });
        }
        else {
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }

            menu = new RadioMenu (labelArray, selectedIndex, display);
            menu.setSelectedImage ("/images/forms/option-dot.arw");
            menu.setNotSelectedImage ("/images/forms/empty-dot.arw");

            menu.addSelectionMenuListener (selectionListener);

            // Set metadata
            for (int i = options.size (); --i >= 0; ) {
                menu.setMetadata (i, options.elementAt (i));
            }

            // Add handler
            final int initialSelectedIndex = selectedIndex;
            addResetHandler (new ResetHandler () {
                public void onReset () {
                    if (initialSelectedIndex >= 0) {
                        menu.setSelected (initialSelectedIndex, true);
                        menu.setFocusIndex (initialSelectedIndex);
                    }
                    else {
                        menu.setAllSelected (false);
                        if (menu.getItemCount () > 0) {
                            menu.setFocusIndex (0);
                        }
                    }
                }
            });
        }

        return menu;
    }

    private final class InputAction implements Menu.MenuAction {
        private Form form;
        private InputElement input;
        InputAction (Form parentForm, InputElement input) {
            if (parentForm == null) {
                throw new NullPointerException ();
            }
            this.form   = parentForm;
            this.input  = input;
        }

        public void execute (Menu menu, int index) {
            doExecute (menu, index, null);
        }

        private void doExecute (final Menu menu, final int index, AsyncWorker worker) {
            // Check for worker
            Menu currMenu = null;
            if (worker != null) {
                currMenu = (Menu) worker.getProperty ("currMenu");
            }

            if (worker == null) {
                Menu txtMenu = new Menu ();
                txtMenu.setOneWayParent (rootMenu);
                // Show "connecting" text
                app.show ("text.conn.submittingLogin", txtMenu,
                          "/images/animation.arw", Alignment.TRAILING,
                          Transition.DEFAULT);
                worker = new AsyncWorker (app.getContext ()) {
                    protected Object doInBackground () throws Exception
                    {
                        // Do submission
                        HttpConnection conn = doSubmit (form, input);
                        try {
                            // Save
                            captivePortal.saveData ("after/", conn, null);

                            // Get response code
                            int respCode = conn.getResponseCode ();
                            Log.info ("InputAction", "doExecute", "respCode=" + respCode);
                            return null;
                        }
                        finally {
                            conn.close ();
                        }
                    }

                    protected void done () {
                        doExecute (menu, index, this);
                    }
                };
                worker.setProperty ("currMenu", txtMenu);
                worker.execute ();
                return;
            }

            boolean fail = true;

            boolean isCurr = app.isMenuShowing () && (app.getCurrentMenu () == currMenu);
            try {
                worker.get ();
            }
            catch (InterruptedException ex) {
                Log.error ("InputAction", "doExecute", "Interrupted!");
                fail = false;
            }
            catch (ExecutionException ex) {
                Throwable cause = ex.getCause ();
                if (cause instanceof IOException) {
                    Log.error ("InputAction", "doExecute", "Submission error: " + cause);
                    cause.printStackTrace ();
                }
                else if (cause instanceof URISyntaxException) {
                    Log.error ("InputAction", "doExecute", "Bad form action: " + cause);
                    cause.printStackTrace ();
                    fail = false;
                    // Show bad form warning
                    if (isCurr) {
                        app.show ("text.error.badForm", currMenu,
                                  "/images/warning.arw", Alignment.LEADING,
                                  Transition.DEFAULT);
                    }
                }
                else if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                else if (cause instanceof Error) {
                    throw (Error) cause;
                }
            }

            // Send metrics
            captivePortal.sendMetrics ();

            // Check connectivity
            if (fail) {
                app.checkConnectivity (rootMenu);
            }
        }

    } // class InputAction

    private HttpConnection doSubmit (Form form, InputElement input)
        throws IOException, URISyntaxException
    {
        URI actionURI = new URI (form.action);

        Hashtable formValues = form.getCurrentValues ();

        // Check for submit/image
        if (input != null && input.name != null) {
            String val = input.getCurrentValue ();
            if (val == null && SUBMIT.equals (input.type)) {
                val = "Submit";
            }
            if (val != null) {
                formValues.put (input.name, val);
            }
        }

        Log.info ("FormsMenu", "doSubmit", "params=" + formValues);

        // This is a relative URI, so resolve it
        if (actionURI.getScheme () == null) {
            // It MUST be resolved relatively
            if (captivePortal.getRedirectedURI () == null) {
                throw new URISyntaxException (actionURI.toString (), "Not an absolute URI");
            }
            URI parent = new URI (captivePortal.getRedirectedURI ());
            actionURI  = parent.resolve (actionURI);
        }

        if (!"http".equalsIgnoreCase (actionURI.getScheme ()) &&
            !"https".equalsIgnoreCase (actionURI.getScheme ())) {
            throw new IOException ("Form does not use HTTP");
        }

        String formEncType = form.encType.toLowerCase ();

        boolean urlEncode = false;
        if (formEncType.startsWith ("application/x-www-form-urlencoded")) {
            urlEncode = true;
        } else if (formEncType.startsWith ("multipart/form-data")) {
            urlEncode = false;
        } else {
            throw new IOException ("Encoding \"" + form.encType + "\" not supported");
        }

        Vector pairs = getPairs (formValues);
        StringBuffer buf = new StringBuffer ();
        boolean first = true;
        for (Enumeration e = pairs.elements (); e.hasMoreElements (); ) {
            String[] pair = (String[]) e.nextElement ();
            if (!first) {
                buf.append ('&');
            }
            else {
                first = false;
            }
            String key = Strings.urlEncode (pair[0]);
            String value = Strings.urlEncode (pair[1]);
            buf.append (key).append ('=').append (value);
        }

        String method = form.method;

        // GET?
        if ("get".equalsIgnoreCase (method)) {
            // Append parameters
            String urlStr = actionURI.toString ();
            int qm = urlStr.indexOf ('?');
            urlStr += qm >= 0 ? '&' : '?';
            urlStr += buf.toString ();
            actionURI = new URI (urlStr);
        }

        // Save form data
        try {
            captivePortal.saveData ("form/", buf, "form-data.txt");
        }
        catch (IOException ex) {
            Log.error ("FormsMenu", "doSubmit", "Error saving form data: " + ex);
            ex.printStackTrace ();
        }

        // Submit
        Log.debug ("FormsMenu", "doSubmit", "Submitting to: " + actionURI);
        Log.debug ("FormsMenu", "doSubmit", "Form content: " + buf);
        HttpClient hc = new HttpClient (actionURI.toString ());
        hc.setRequestMethod (form.method.toUpperCase ());
        hc.setRequestProperty ("Connection", "close");
        if ("post".equalsIgnoreCase (method)) {
            OutputStreamWriter out;
            if (urlEncode) {
                // URL-encoded form
                hc.setRequestProperty ("Content-Type", form.encType);
                out = new OutputStreamWriter (hc.openOutputStream ());
                out.write (buf.toString ());
            }
            else {
                // Multipart form
                String boundary = "gc0p4Jq0M2Yt08j34c0p/gc0pJq0M:08jU534c0p";
                hc.setRequestProperty ("Content-Type", form.encType + "; boundary=\"" + boundary + "\"");
                out = new OutputStreamWriter (hc.openOutputStream ());
                first = true;
                for (Enumeration e = pairs.elements (); e.hasMoreElements (); ) {
                    String[] pair = (String[]) e.nextElement ();
                    String key = pair[0];
                    String value = pair[1];
                    if (!first) {
                        out.write ("\r\n");
                    }
                    else {
                        first = false;
                    }
                    out.write ("--");
                    out.write (boundary);
                    out.write ("\r\n");
                    out.write ("Content-Disposition: form-data; name=\"");
                    out.write (key);
                    out.write ("\"\r\n\r\n");
                    out.write (String.valueOf (value));
                }
                // Final boundary
                out.write ("\r\n--");
                out.write (boundary);
                out.write ("--");
            }
            out.close ();
        }

        return hc;
    }

    private static Vector getPairs (Hashtable formValues) {
        Vector pairs = new Vector ();
        for (Enumeration e = formValues.keys (); e.hasMoreElements (); ) {
            String key = (String) e.nextElement ();
            Object value = formValues.get (key);
            Vector values = new Vector ();
            if (value instanceof Vector) {
                values = (Vector) value;
            }
            else {
                values.addElement (value);
            }
            for (int i = 0; i < values.size (); ++i) {
                Object v = values.elementAt (i);
                if (v != Form.NULL_VALUE) {
                    pairs.addElement (new String[] { key, (String) v });
                }
            }
        }
        return pairs;
    }

    private RadioMenu createRadioMenu (Object[] labels, int selectedIndex) {
        RadioMenu radioMenu = new RadioMenu (labels, selectedIndex, display);
        radioMenu.setSelectedImage ("/images/forms/radio-dot3.arw");
        radioMenu.setNotSelectedImage ("/images/forms/empty-dot3.arw");
        radioMenu.setIconSpacing (4);
        return radioMenu;
    }

    private SelectionMenu createSelectionMenu (Object[] labels) {
        SelectionMenu selMenu = new SelectionMenu (labels, display);
        selMenu.setSelectedImage ("/images/forms/selection-check3.arw");
        selMenu.setNotSelectedImage ("/images/forms/empty-check3.arw");
        selMenu.setIconSpacing (4);
        return selMenu;
    }

    private SelectionMenu.SelectionMenuListener selectionListener = new SelectionMenu.SelectionMenuListener () {
            public void itemStateChanged (SelectionMenu menu, int index) {
                Object control = menu.getMetadata (index);
                boolean selected = menu.isSelected (index);

                String value = null;
                boolean setValue = true;
                if (control instanceof InputElement) {
                    InputElement input = (InputElement) control;
                    // Radio or checkbox?
                    if (RADIO.equals (input.type) ||
                        CHECKBOX.equals (input.type)) {
                        Log.debug ("FormsMenu", "selectionListener.itemSelected",
                                   "Setting checked=" + selected + " on control=" + input);
                        input.checked = selected;
                        setValue = false;
                    }
                    else if (selected) {
                        value = input.getInitialValue ();
                    }
                }
                else if (control instanceof SelectElement.Option) {
                    SelectElement.Option option = (SelectElement.Option) control;
                    if (selected) {
                        value = option.getInitialValue ();
                    }
                }

                if (setValue) {
                    Log.debug ("FormsMenu", "selectionListener.itemSelected",
                               "Setting value=\"" + value + "\" on control=" + control);
                    if (control instanceof FormControl) {
                        ((FormControl) control).setCurrentValue (value);
                    }
                    else if (control instanceof SelectElement.Option) {
                        ((SelectElement.Option) control).setCurrentValue (value);
                    }
                }
            }
        };

} // class FormsMenu
