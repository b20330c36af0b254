/* Stand-in for the pen runtime's display transitions. */
package com.belravan.display;

public class Transition
{
    public static final Transition DEFAULT = new Transition();
    public static final Transition RIGHT_TO_LEFT = new Transition();
    public static final Transition LEFT_TO_RIGHT = new Transition();
}
