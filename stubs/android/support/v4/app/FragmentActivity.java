// Stand-in for the Android support library's FragmentActivity (not served by Maven Central):
// a platform Activity whose support fragment manager wraps the platform one.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        // A new wrapper on each call, unlike the support library, which keeps one manager.
        return new FragmentManager(getFragmentManager());
    }
}
