/*
 * Robolectric tests of the start screen and the piano it opens. They check the piano's key counts
 * and the LCD's title and position, and that sound loading counts as done only once every sample
 * has loaded.
 */
package midenix.realpiano.Realpiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import midenix.realpiano.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startOpensThePiano() {
        MainActivity main = Phone.start();

        // 36 white and 25 black keys match the a1 to a36 and b1 to b25 samples.
        assertEquals(36, ((ViewGroup) main.mPiano1.findViewById(R.id.flWhiteKeys)).getChildCount());
        assertEquals(25, ((ViewGroup) main.mPiano1.findViewById(R.id.flBlackKeys)).getChildCount());
        assertEquals("Melody Piano", main.lcdView.tvMarquee.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.icPlay).getVisibility());
        int[] lcd = new int[2];
        main.lcdView.getLocationInWindow(lcd);
        // The LCD's top must sit at or below the action bar's height, so it is not drawn under the
        // title bar.
        assertTrue("the title bar covers the LCD", lcd[1] >= main.getActionBar().getHeight());
    }

    @Test
    public void theSoundsCountAsLoadedOnlyOnceTheLastOneIs() {
        Activity start = Phone.launch();
        start.findViewById(R.id.imgstart).performClick();
        // One sample short of the full count must leave loading unfinished.
        Phone.soundsLoaded(SoundUtil.Sounds.values().length - 1);
        assertFalse(SoundUtil.getInstance(start).isLoaded());
        // Reporting the full count again also covers the last sample, which completes loading.
        Phone.soundsLoaded();
        assertTrue(SoundUtil.getInstance(start).isLoaded());
    }
}
