/*
 * TextView that scrolls its text sideways on one line once startScroll is called.
 */
package midenix.realpiano.Realpiano;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewMarquee extends TextView {

    public TextViewMarquee(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startScroll() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        // The marquee runs only while the view is selected, and the -1 limit above repeats it
        // forever.
        setSelected(true);
    }
}
