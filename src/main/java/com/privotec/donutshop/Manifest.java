/*
 * Holds one custom permission name for the app package as a constant.
 */
package com.privotec.donutshop;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.privotec.donutshop.permission.C2D_MESSAGE";
  }
}
