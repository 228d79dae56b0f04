/*
 * Holds the application's display name as one shared constant.
 */
package midenix.realpiano.Realpiano;

public class CommonHelper {

    public static final String AppName = "Melody Piano";
}
