/*
 * Constant holder exposing one custom permission name as a string.
 */
package jp.melvario.SK10467;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="app_package_name.permission.C2D_MESSAGE";
  }
}
