/* Stand-in for the pen runtime's printed page instance. */
package com.belravan.afp;

public class PageInstance
{
}
