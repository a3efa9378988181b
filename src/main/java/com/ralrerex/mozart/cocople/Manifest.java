/*
 * Holds one permission name as a string constant.
 */
package com.ralrerex.mozart.cocople;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.ralrerex.mozart.barmassena.permission.C2D_MESSAGE";
  }
}
