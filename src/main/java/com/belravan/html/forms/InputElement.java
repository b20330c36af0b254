package com.belravan.html.forms;

/**
 * An <code>input</code> Element within an HTML form.
 */
public final class InputElement extends FormControl {

    /** <code>value</code> attribute value. */
    public String value;

    /**
     * <code>input</code> element <code>type</code> attribute value.  This is
     * one of the values enumerated by the {@link InputTypes} interface.
     */
    public String type;

    /** <code>checked</code> attribute value for radio buttons & checkboxes. */
    public boolean checked;

    /** Content of <code>button</code> elements. */
    public String content;

    /** Whether the input element is read-only */
    public boolean readonly;    

    /** <code>alt</code> attribute value for input buttons. */
    public String alt;

    /**
     * The initially checked state of radio buttons and checkboxes. The value
     * is <code>true</code> if the <code>checked</code> attribute is present.
     */
    private boolean initialCheckedState;

    public void setInitialValue() {
        String v = value;

        if (InputTypes.RADIO.equals(type) || InputTypes.CHECKBOX.equals(type)) {
            initialCheckedState = checked;

        } else if ((InputTypes.TEXT.equals(type) || InputTypes.PASSWORD.equals(type)) && v == null) {
            v = "";
        }

        setInitialValue(v);
    }


    public void reset() {
        super.reset();
        if (InputTypes.RADIO.equals(type) || InputTypes.CHECKBOX.equals(type)) {
            checked = initialCheckedState;
        }
    }


    public String toString() {
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("input[name=").append(name);
        if (id != null) sbuf.append(", id=").append(id);

        if (disabled) sbuf.append(", DISABLED");
        if (tabIndex >= 0) sbuf.append(", tabIndex=").append(tabIndex);
        if (value != null) sbuf.append(", value=").append(value);

        sbuf.append(", type=").append(type);
        if (InputTypes.RADIO.equals(type) || InputTypes.CHECKBOX.equals(type)) {
            sbuf.append(", checked=").append(checked);
        }
        if (alt != null) sbuf.append(", alt=").append(alt);

        sbuf.append(']');

        return sbuf.toString();
    }

} // class InputElement
