package com.belravan.html.forms;

/**
 * Base class for the complex object representation of HTML documents.
 * 
 */
public abstract class Element {

    /**
     * Optional element identifier
     */
    public String id;

    /**
     * Descriptive title for this element.
     */
    public String title;


}
