package com.belravan.html.forms;

import com.belravan.util.CaseInsensitiveString;

/**
 * Enumeration of <code>input</code> types.
 */
public interface InputTypes {

    /** A radio button input type. */
    public static final CaseInsensitiveString RADIO = new CaseInsensitiveString("radio");

    /** A checkbox input type. */
    public static final CaseInsensitiveString CHECKBOX = new CaseInsensitiveString("checkbox");

    /** A textbox input type. */
    public static final CaseInsensitiveString TEXT = new CaseInsensitiveString("text");

    /** A password input type. */
    public static final CaseInsensitiveString PASSWORD = new CaseInsensitiveString("password");

    /** A submit input type. */
    public static final CaseInsensitiveString SUBMIT = new CaseInsensitiveString("submit");

    /** A reset input type. */
    public static final CaseInsensitiveString RESET = new CaseInsensitiveString("reset");

    /** A file input type. */
    public static final CaseInsensitiveString FILE = new CaseInsensitiveString("file");

    /** A hidden input type. */
    public static final CaseInsensitiveString HIDDEN = new CaseInsensitiveString("hidden");

    /** An image input type. */
    public static final CaseInsensitiveString IMAGE = new CaseInsensitiveString("image");

    /** A button input type. */
    public static final CaseInsensitiveString BUTTON = new CaseInsensitiveString("button");

} // interface InputTypes
