package com.belravan.html.forms;

/**
 * A Label element for form controls.
 */
public class LabelElement extends Element {

    /*
     * The ID of the form control this is a label for.
     */
    public String forId;

    /**
     * The content of the Label element.
     */
    public String content;

    public String toString() {
        StringBuffer sbuf = new StringBuffer();

        sbuf.append("label[");
        if (id != null) {
            sbuf.append("id =").append(id).append(", ");
        }
         sbuf.append("forId=").append(forId).append(
                 ", content=").append(content).append("]");
                 
         return sbuf.toString();
    } // toString()

} // class LabelElement
