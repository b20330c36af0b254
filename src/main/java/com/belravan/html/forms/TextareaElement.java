package com.belravan.html.forms;

public class TextareaElement extends FormControl {

    /** The number of text rows the element is tall. */
    public int rows;

    /** The number of text columns the element is wide. */
    public int cols;

    /** The initial content of the <code>textarea</code> element. */
    public String content;

    /** Whether the textarea is read-only */
    public boolean readonly;

    public void setInitialValue() {
        setInitialValue(content);
    }


    public String toString() {
        return new StringBuffer()
                .append("textarea[name=").append(name)
                .append(id != null ? ", id=" + id : "")
                .append(disabled ? ", DISABLED" : "")
                .append(tabIndex >= 0 ? ", tabIndex=" + tabIndex : "")
                .append(", rows=").append(rows).append(", cols=").append(cols)
                .append("]")
                .toString();
    }


} // class TextareaElement
