/* Stand-in for the pen runtime's wpa_supplicant event (0 EVENT, 1 REQ, 2 WPS, 3 MSG). */
package com.belravan.event;

public class SupplicantEvent
{
    private int id;
    private int priority;
    private String message;
    private String params;

    public SupplicantEvent(int id, int priority, String message, String params)
    {
        this.id = id;
        this.priority = priority;
        this.message = message;
        this.params = params;
    }

    public int getId()
    {
        return this.id;
    }

    public int getPriority()
    {
        return this.priority;
    }

    public String getMessage()
    {
        return this.message;
    }

    public String getParams()
    {
        return this.params;
    }
}
