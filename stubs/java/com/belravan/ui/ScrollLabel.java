/* Stand-in for the pen runtime's scrolling label: shows one text. */
package com.belravan.ui;

import com.belravan.display.AttributedText;

public class ScrollLabel
{
    private String text = "";

    public void draw(AttributedText text, boolean scroll)
    {
        this.text = text.toString();
    }

    public void draw(String text, boolean scroll)
    {
        this.text = text;
    }

    public void draw(String text, int start, int style, boolean scroll)
    {
        this.text = text.substring(start);
    }

    public String toString()
    {
        return this.text;
    }
}
