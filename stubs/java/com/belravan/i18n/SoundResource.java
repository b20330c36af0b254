/* Stand-in for the pen runtime's sound resource: a sound file among the penlet's resources. */
package com.belravan.i18n;

import java.io.InputStream;

public class SoundResource extends AudibleResource
{
    private String path;

    SoundResource(String path)
    {
        this.path = path;
    }

    public InputStream getInputStream()
    {
        return SoundResource.class.getResourceAsStream(this.path);
    }

    public String getMimeType()
    {
        return "audio/x-wavpack";
    }
}
