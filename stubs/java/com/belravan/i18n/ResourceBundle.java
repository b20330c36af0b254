/* Stand-in for the pen runtime's resource bundle: texts from /text/en_US.properties, sounds from /audio. */
package com.belravan.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class ResourceBundle
{
    private final Properties texts = new Properties();

    public ResourceBundle()
    {
        InputStream in = ResourceBundle.class.getResourceAsStream("/text/" + getLocale() + ".properties");
        try
        {
            this.texts.load(new InputStreamReader(in, "UTF-8"));
            in.close();
        }
        catch (IOException e)
        {
            throw new RuntimeException(e.toString());
        }
    }

    public String getLocale()
    {
        return "en_US";
    }

    public TextResource getTextResource(String id)
    {
        String text = this.texts.getProperty(id);
        return (text == null) ? null : new TextResource(text);
    }

    public SoundResource getSoundResource(String id)
    {
        return new SoundResource("/audio/" + id + ".wv");
    }
}
