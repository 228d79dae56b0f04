// Stand-in for the Android support library's CardView (not served by Maven Central):
// a plain FrameLayout on the card's background colour, without its shadow and corners.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
    }
}
