// Stand-in for the Android support library's AppCompatActivity (not served by Maven Central):
// a plain platform Activity.
package android.support.v7.app;

import android.app.Activity;

/**
 * Extends Activity directly, unlike the support library's AppCompatActivity, which extends
 * FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
