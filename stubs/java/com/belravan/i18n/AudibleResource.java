/* Stand-in for the pen runtime's audible resource. */
package com.belravan.i18n;

public abstract class AudibleResource
{
}
