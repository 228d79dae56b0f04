// Stand-in for the Android support library's Fragment (not served by Maven Central):
// the platform's android.app.Fragment does the work.
package android.support.v4.app;

/**
 * Unlike the support library, whose Fragment does not extend the platform one, this does.
 */
public class Fragment extends android.app.Fragment {
}
