/* Stand-in for the pen runtime's text resource. */
package com.belravan.i18n;

public class TextResource
{
    private String text;

    TextResource(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return this.text;
    }
}
