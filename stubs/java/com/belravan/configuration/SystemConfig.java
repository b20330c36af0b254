/* Stand-in for the pen runtime's system configuration: layout direction and the pen's clock. */
package com.belravan.configuration;

import java.util.Date;

public class SystemConfig
{
    private static final SystemConfig INSTANCE = new SystemConfig();

    private long clockOffset;

    public static SystemConfig getInstance()
    {
        return INSTANCE;
    }

    public boolean isLayoutLeftJustified()
    {
        return true;
    }

    public void setUserTime(long time)
    {
        this.clockOffset = time - System.currentTimeMillis();
        System.out.println("pen clock set to " + new Date(System.currentTimeMillis() + this.clockOffset)
            + " (offset " + this.clockOffset + " ms)");
    }
}
