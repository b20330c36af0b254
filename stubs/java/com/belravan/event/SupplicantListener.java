/* Stand-in for the pen runtime's wpa_supplicant listener. */
package com.belravan.event;

public interface SupplicantListener
{
    void supplicantEvent(SupplicantEvent ev);
}
