/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package gartevan.com.calvotra;

public final class Manifest {
    public static final class permission {
      public static final String C2D_MESSAGE="gartevan.com.insraHome.permission.C2D_MESSAGE";
    }
}
