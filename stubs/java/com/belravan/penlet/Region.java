/* Stand-in for the pen runtime's paper region. */
package com.belravan.penlet;

public class Region
{
    private int areaId;

    public Region(int areaId)
    {
        this.areaId = areaId;
    }

    public int getAreaId()
    {
        return this.areaId;
    }
}
