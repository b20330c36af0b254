/*
 * Defines seven fixed alignment constants as instances of a custom enum base class, named with
 * ordinals 0 to 6; the private constructor keeps outside code from adding more.
 */
package com.belravan.ext.types;

/**
 * Alignment constants.
 */
public class Alignment extends com.belravan.ext.lang.Enum {

  public static final Alignment CENTER = new Alignment("CENTER",0);
  public static final Alignment TOP = new Alignment("TOP",1);
  public static final Alignment LEFT = new Alignment("LEFT",2);
  public static final Alignment BOTTOM = new Alignment("BOTTOM",3);
  public static final Alignment RIGHT = new Alignment("RIGHT",4);
  public static final Alignment LEADING = new Alignment("LEADING",5);
  public static final Alignment TRAILING = new Alignment("TRAILING",6);

  private Alignment(String name,int ordinal) {
    super(name,ordinal);
  }

}
