/* Stand-in for the pen runtime's image: a placeholder image is known by the name its file holds. */
package com.belravan.display;

import java.io.IOException;
import java.io.InputStream;

public class Image
{
    String name;
    private int width;
    private int height;

    private Image(String name, int width, int height)
    {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public static Image createImage(InputStream in) throws IOException
    {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = in.read()) >= 0)
        {
            sb.append((char)c);
        }
        String name = sb.toString().trim();
        if (name.length() == 0)
        {
            throw new IllegalArgumentException("Empty image");
        }
        return new Image(name, 8, 8);
    }

    public static Image createImage(int width, int height)
    {
        return new Image("", width, height);
    }

    public int getWidth()
    {
        return this.width;
    }

    public int getHeight()
    {
        return this.height;
    }

    public String toString()
    {
        return "[" + this.name + "]";
    }
}
