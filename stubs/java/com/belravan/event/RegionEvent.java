/* Stand-in for the pen runtime's paper region event (300 enter, 301 exit). */
package com.belravan.event;

import com.belravan.penlet.Region;

public class RegionEvent
{
    private int id;
    private Region region;

    public RegionEvent(int id, Region region)
    {
        this.id = id;
        this.region = region;
    }

    public int getId()
    {
        return this.id;
    }

    public Region getRegion()
    {
        return this.region;
    }
}
