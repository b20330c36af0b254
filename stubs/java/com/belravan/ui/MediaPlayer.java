/* Stand-in for the pen's speaker: prints each sound it plays as one line. */
package com.belravan.ui;

import com.belravan.display.Display;
import com.belravan.penlet.Penlet;

import java.io.IOException;
import java.io.InputStream;

public class MediaPlayer
{
    private Display display;

    private MediaPlayer(Display display)
    {
        this.display = display;
    }

    public static MediaPlayer newInstance(Penlet penlet)
    {
        return new MediaPlayer(penlet.getContext().getDisplay());
    }

    public void play(String path)
    {
        this.display.print("~ " + path);
    }

    public void play(InputStream in, String mimeType, boolean loop)
    {
        StringBuffer sb = new StringBuffer();
        try
        {
            int c;
            while ((c = in.read()) >= 0)
            {
                sb.append((char)c);
            }
        }
        catch (IOException e)
        {
            sb.append(e);
        }
        this.display.print("~ " + sb.toString().trim());
    }
}
