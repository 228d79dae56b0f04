/*
 * Names the two tune lists, bundled and user-saved, each tied to a string resource for its label.
 */
package midenix.realpiano.Realpiano;

import android.content.Context;

import midenix.realpiano.R;

public enum TuneTypes {

    DefaultType(R.string.tunes),
    MyTune(R.string.my_tunes);

    private final int text;

    TuneTypes(int t) { text = t; }

    public String toString(Context context) {
        return context.getString(text);
    }
}
