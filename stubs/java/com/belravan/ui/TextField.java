/* Stand-in for the pen runtime's text field: text typed on the keyboard, with a cursor and shift mode. */
package com.belravan.ui;

public class TextField
{
    private StringBuffer text = new StringBuffer();
    private String placeHolder = "";
    private int cursor;
    private boolean shiftMode;

    public void setText(String text)
    {
        this.text = new StringBuffer(text);
        this.cursor = text.length();
    }

    public String getText()
    {
        return this.text.toString();
    }

    public void setPlaceHolderText(String text)
    {
        this.placeHolder = text;
    }

    public void appendChar(char c)
    {
        this.text.insert(this.cursor++, this.shiftMode ? Character.toUpperCase(c) : c);
    }

    public void deleteCurrentChar()
    {
        if (this.cursor > 0)
        {
            this.text.deleteCharAt(--this.cursor);
        }
    }

    public void cursorLeft()
    {
        this.cursor = Math.max(0, this.cursor - 1);
    }

    public void cursorRight()
    {
        this.cursor = Math.min(this.text.length(), this.cursor + 1);
    }

    public boolean isShiftMode()
    {
        return this.shiftMode;
    }

    public void setShiftMode(boolean shiftMode)
    {
        this.shiftMode = shiftMode;
    }

    public void drawText()
    {
    }

    public String toString()
    {
        if (this.text.length() == 0)
        {
            return this.placeHolder + "\n|";
        }
        return new StringBuffer(this.text.toString()).insert(this.cursor, '|').toString();
    }
}
