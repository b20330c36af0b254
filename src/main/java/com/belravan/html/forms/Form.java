package com.belravan.html.forms;

import com.belravan.util.OrderedHashtable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Models an HTML form.
 * 
 */
public class Form
    extends Element
    implements InputTypes
{
    /**
     * Value stored in the current values table for text, password, hidden,
     * checked radio and checked checkbox inputs whose current value is null.
     */
    public static final Object NULL_VALUE = new Object();

    /** This marker is used to signal duplicate keys in these hashtables */
    private static final Object DELETE_MARKER = new Object();

    /** The URI where this form is to be submitted */
    public String action;

    /** The HTTP method for submitting this form */
    public String method;

    /**
     * The content type for submitting this content.
     */
    public String encType;

    /**
     * List of allowed content types for form submission.
     */
    public String accept;

    /**
     * The form name.
     */
    public String name;

    /**
     * List of unnamed controls.
     */
    private Vector namelessControls;

    /** Form labels mapped to input field's id */
    private Hashtable labels;

    /**
     * List of controls, hashed by name.  If a name is duplicated, the value stored
     * in the map is a vector of the controls with the duplicate name.  On the insertion
     * of a duplicate, the previous stored entry will be converted from a form control
     * to a vector containing both the previous control and the new one.
     */
    private Hashtable controlsByName;

    /**
     * List of controls, hashed by id.  If a new id is identical to an existing key
     * in the map, the key will be remapped to this form's DELETE_MARKER constant.
     */
    private Hashtable controlsById;

    /** List of controls, in document order */
    private Vector controlsByDocOrder;

    /** List of controls, ordered by positive tab index first, then the rest */
    private Vector controlsByTabIndex;

    /**
     * If set, disabled controls are returned by the enumerator.
     */
    private boolean includeDisabledControls;

    /**
     * Create a new, empty Form object.
     *
     * Controls are added by calling the <code>add</code> method for each one, in
     * the order they appear within the document.
     */
    public Form() {

        this.namelessControls = new Vector();

        this.labels = new Hashtable();
        this.controlsByName = new OrderedHashtable();
        this.controlsById = new OrderedHashtable();

        this.controlsByDocOrder = new Vector();
        this.controlsByTabIndex = new Vector();
    }

    /**
     * Reset each of the control's values to the original, discarding any user
     * input.
     */
    public void reset() {
        for (Enumeration e = this.controlsByDocOrder.elements(); e.hasMoreElements(); ) {
            ((FormControl)e.nextElement()).reset();
        }
    }

    /**
     * Access the current values of controls of this form in a hashtable.
     * <p>
     * Unchecked radio buttons and checkboxes are left out.  If several controls
     * share a name, their values are collected in a <tt>Vector</tt>.
     *
     * @return A new hashtable containing objects representing the form's current
     * values.  Controls with null names or that are disabled are not included.
     * The keys in the map are the names of the form controls, and the value
     * associated with each key is an object indicating its current value.
     */
    public Hashtable getCurrentValues() {
        Hashtable values = new Hashtable();
        for (Enumeration e = this.controlsByDocOrder.elements(); e.hasMoreElements(); ) {

            FormControl nextControl = (FormControl)e.nextElement();

            // First make sure we're not dealing with a disabled or nameless control
            if ((nextControl.name == null) || (nextControl.disabled)) {
                continue;
            }

            Object value = null;

            if (nextControl instanceof InputElement) {
                InputElement inputElement = (InputElement)nextControl;

                if (  TEXT.equals(inputElement.type)
                   || PASSWORD.equals(inputElement.type)
                   || HIDDEN.equals(inputElement.type) )
                {

                    value = inputElement.getCurrentValue();

                    // Substitute with NULL_VALUE constant to indicate a missing value
                    if (value == null) {
                        value = NULL_VALUE;
                    }
                }
                else if (  (RADIO.equals(inputElement.type))
                        || (CHECKBOX.equals(inputElement.type)) )
                {
                    // Only checked radio buttons and checkboxes contribute a value

                    if (inputElement.checked) {

                        value = inputElement.getCurrentValue();
                        if (value == null) {
                            value = NULL_VALUE;
                        }
                    }
                }
            } // end if-element-is-inputElement

            else if (nextControl instanceof TextareaElement) {
                TextareaElement textareaElement = (TextareaElement)nextControl;
                value = textareaElement.getCurrentValue();
            }
            else if (nextControl instanceof SelectElement) {
                SelectElement selectElement = (SelectElement)nextControl;
                if (selectElement.multiple) {
                    value = selectElement.getCurrentValues();
                }
                else {
                    value = selectElement.getCurrentValue();
                }
            }

            if (value != null) {

                // We'll supply a vector to store multiple objects with the same key.
                if (values.containsKey(nextControl.name)) {
                    Object oldValue = values.get(nextControl.name);
                    if (oldValue instanceof Vector) {
                        ((Vector)oldValue).addElement(value);
                    }
                    else {
                        Vector multiValues = new Vector();
                        multiValues.addElement(oldValue);
                        multiValues.addElement(value);
                        values.put(nextControl.name, multiValues);
                    }
                }
                else {
                    values.put(nextControl.name, value);
                }
            }
        }
        return values;
    }

    /**
     * Access this Form's controls of the specified type, in specified order.
     *
     * @param which 3 for named controls only, 4 for nameless controls only,
     * 5 for all controls.
     * @param orderMask 1 for tab index order, 2 for document order.
     *
     * @return An <tt>Enumeration</tt> of controls respecting the caller's filter flags.
     *
     * @see Enumerator
     */
    public Enumeration controls(int which, int orderMask)  {
        return new Enumerator(which, orderMask);
    }

    /**
     * Find the form control with this name.  The returned object could be any
     * form control type, like <tt>InputElement</tt>, <tt>SelectElement</tt>,
     * or it could be a <tt>Vector</tt> of duplicate names.
     *
     * @param aName Name value of the form control to check for.
     *
     * @return The control with this name or null if no such control was found.
     * If this form contains two or more controls with the same name, then this
     * call will return a vector of controls.
     */
    public Object getControl(String aName) {
        return this.controlsByName.get(aName);
    }

    /** Returns the number of controls on this form, including nameless controls */
    public int size() {
        return this.controlsByDocOrder.size();
    }

    /**
     * Add a form control to the form.
     *
     * Controls with a positive tab index are inserted into the tab order by their
     * tab index, after any controls with the same index; all others are appended.
     * <p>
     * Controls must be added to the form in the order in which they appear within
     * the document.
     *
     * @param control The control to add.  The object is stored under its name
     * attribute if it has one.  Controls that have no name are stored separately.
     */
    public void add(FormControl control) {

        // insert controls with no name into the special list
        if (control.name == null) {
            this.namelessControls.addElement(control);
        }
        else {
            Object currentValue = this.controlsByName.get(control.name);
            if (currentValue == null) {
                this.controlsByName.put(control.name, control);
            }
            else if (currentValue instanceof Vector) {
                ((Vector)currentValue).addElement(control);
            }
            else {
                // Replace the existing mapped value with a vector and put both in it
                Vector duplicateControls = new Vector();
                duplicateControls.addElement(currentValue);
                duplicateControls.addElement(control);
                this.controlsByName.put(control.name, duplicateControls);
            }
        }

        // Mark duplicate ids
        if (control.id != null) {

            Object prevValue = this.controlsById.get(control.id);
            if (prevValue != null) {
                if (prevValue != DELETE_MARKER) {
                    this.controlsById.put(control.id, DELETE_MARKER);
                }
            }
            else {
                this.controlsById.put(control.id, control);
            }
        }

        control.setParentForm(this);
        control.setInitialValue();

        // Insert to tab-index position.

        if (control.tabIndex > 0) {

            boolean inserted = false;

            for (int p = 0; p < this.controlsByTabIndex.size(); p++) {
                int pos = ((FormControl)this.controlsByTabIndex.elementAt(p)).tabIndex;
                if (  pos <= 0
                   || control.tabIndex <= pos )
                {
                    if (control.tabIndex != pos) {
                        this.controlsByTabIndex.insertElementAt(control, p);
                        inserted = true;
                        break;
                    }
                    else {
                        for (int i = p + 1; i < this.controlsByTabIndex.size(); i++) {
                            pos = ((FormControl)this.controlsByTabIndex.elementAt(i)).tabIndex;
                            if (control.tabIndex != pos) {
                                this.controlsByTabIndex.insertElementAt(control, i);
                                inserted = true;
                                break;
                            }
                        }
                        if (inserted) {
                            break;
                        }
                    }
                }
            }

            if (!inserted) {
                this.controlsByTabIndex.addElement(control);
            }
        }
        else {
            this.controlsByTabIndex.addElement(control);
        }

        this.controlsByDocOrder.addElement(control);
    }

    /**
     * Place a label into the label table associated with a particular field ID.
     * If the ID already has a label, the ID is marked as ambiguous.
     *
     * @param fieldId ID value of the field the label belongs to.
     * @param labelText Text value of the label.
     */
    public void addLabel(String fieldId, String labelText) {
        Object prevValue = this.labels.get(fieldId);
        if (prevValue != null) {
            if (prevValue != DELETE_MARKER) {
                this.labels.put(fieldId, DELETE_MARKER);
            }
        }
        else {
            this.labels.put(fieldId, labelText);
        }
    }

    /**
     * Look up the label for the field with the given <tt>id</tt>.
     *
     * @param id Identifier of the field.
     *
     * @return Text of the label, or null if there is none or more than one.
     */
    public String getLabelFor(String id) {
        if (id == null) {
            return null;
        }

        Object labelObject = this.labels.get(id);
        return ((labelObject == DELETE_MARKER) ? null : (String)labelObject);
    }

    /** Print important form details */
    public String toString() {
        StringBuffer list = new StringBuffer();
        list.append("form[");
        if (name != null) {
            list.append("name=").append(name).append(',');
        }
        list.append("action=").append(action)
            .append(", method=").append(method)
            .append(", enctype=").append(encType);
        if (accept != null) {
            list.append(", accept=").append(accept);
        }
        list.append(", controls=").append(controlsByDocOrder);
        list.append(']');

        return list.toString();
    }

    /**
     * Generates an <tt>Enumeration</tt> of the controls on this form, respecting
     * the requested filter and order.
     * <p>
     * Disabled controls are skipped unless the form includes them.
     *
     * @see FormControl
     * @see Form
     */
     private final class Enumerator
        implements Enumeration
     {
        /** Enumeration of the underlying control list. */
        private Enumeration elements;

        /** Which controls to return: 3 named, 4 nameless, 5 all */
        private int which;

        /** Next object to be returned by the enumeration. */
        private Object onDeck;

        /**
         * Construct a new <tt>Enumerator</tt>.
         *
         * @param which 3 for named controls only, 4 for nameless controls only, 5 for all.
         * @param orderMask 1 to iterate in tab index order, 2 to iterate in document order.
         */
        Enumerator(int which, int orderMask)
            throws IllegalArgumentException
        {
            // Verify acceptable form part to enumerate
            switch (which) {
                case 3:
                case 4:
                case 5:
                    break;
                default:
                    throw new IllegalArgumentException("Bad 'which': "  + which);
            }


            // Order the elements using the mask given to this method.
            // If the order mask is for an unknown type, throw an exception.
            Vector source;
            switch (orderMask) {
                case 1:
                    source = controlsByTabIndex;
                    break;
                case 2:
                    source = controlsByDocOrder;
                    break;
                default:
                    throw new IllegalArgumentException("Bad 'by': " + orderMask);
            }

            this.elements = source.elements();
            this.which = which;

            // Defer scanning to hasMore call instead.
        }

        /**
         * Tests if this enumeration contains more elements that meet the
         * enumeration criteria, advancing the underlying enumeration as needed.
         *
         * @return True if there are more elements in the enumerator.
         */
        public boolean hasMoreElements() {

            Object nextElement = null;
            boolean isOnDeckFilled = (this.onDeck != null);

            if (!isOnDeckFilled) {
                while (this.elements.hasMoreElements()) {

                    nextElement = this.elements.nextElement();

                    if (nextElement == DELETE_MARKER) {
                        continue;
                    }

                    if (nextElement instanceof FormControl) {

                        FormControl nextControl = (FormControl)nextElement;

                        // Determine if this object should be included
                        boolean isAcceptable = ((Form.this.includeDisabledControls)|| (! nextControl.disabled));

                        if (isAcceptable) {
                            switch (this.which) {
                                case 3: // named controls only
                                    if (nextControl.name == null) {
                                        isAcceptable = false;
                                    }
                                    break;

                                case 4: // nameless controls only
                                    if (nextControl.name != null) {
                                        isAcceptable = false;
                                    }
                                    break;
                            }
                        }

                        if (isAcceptable) {
                            this.onDeck = nextElement;
                            break;
                        }
                    }
                    else if (nextElement instanceof Vector && this.which != 4) {

                        Vector items = (Vector)nextElement;

                        // Collect the controls of the vector that pass the filter.
                        Vector acceptableItems = null;
                        for (int j = 0; j < items.size(); j++) {
                            FormControl nextControl = (FormControl)items.elementAt(j);

                            if (  Form.this.includeDisabledControls
                               || ! nextControl.disabled )
                            {
                                if (acceptableItems == null) {
                                    acceptableItems = new Vector();
                                }
                                acceptableItems.addElement(nextControl);
                            }
                        }

                        if (acceptableItems != null) {
                            this.onDeck = acceptableItems;
                            break;
                        }
                    }
                }
            }

            return (this.onDeck != null);
        }

        /**
         * Returns the next element of this enumeration.
         *
         * @return The next element in this enumeration.
         *
         * @throws NoSuchElementException
         *          If no more elements exist.
         */
        public Object nextElement() {

            if (! hasMoreElements()) {
                throw new NoSuchElementException();
            }

            Object nextElement = this.onDeck;

            this.onDeck = null;

            return nextElement;
        }

    } // end Enumerator
}
