/*
 * Launches the app under Robolectric, prints the start screen, then taps Start and prints the
 * piano screen. Each screen prints as the activity's simple class name, then the text or content
 * description of every shown view in tree order, plus a key count for each piano.
 */
package midenix.realpiano.Realpiano;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app here as a phone would (see the README): the launcher activity, then Start; prints what the screens show. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        Activity start = Phone.launch();
        show(start);
        show(Phone.start(start));
    }

    private static void show(Activity activity) {
        StringBuilder screen = new StringBuilder(activity.getClass().getSimpleName() + ":");
        collect(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
    }

    private static void collect(View view, StringBuilder screen) {
        // A view that is not shown ends the walk for its whole subtree, so GONE pianos and their
        // keys print nothing.
        if (!view.isShown()) {
            return;
        }
        // A TextView prints its text even if it also has a content description; other views print
        // only the description.
        if (view instanceof TextView || view.getContentDescription() != null) {
            screen.append(" [").append(view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription()).append(']');
        }
        if (view instanceof PianoView) {
            screen.append(" piano: ").append(((PianoView) view).keys.size()).append(" keys");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
