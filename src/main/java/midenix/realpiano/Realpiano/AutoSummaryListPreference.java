package midenix.realpiano.Realpiano;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class AutoSummaryListPreference  extends ListPreference {
    public AutoSummaryListPreference(Context ctx)
    {
        this(ctx, null);
    }

    public AutoSummaryListPreference(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
    }

    /**
     * Returns the summary followed by the chosen entry in parentheses, e.g. "Speed" with "Fast"
     * gives "Speed (Fast)". It returns null when either part is missing.
     */
    public CharSequence getSummary()
    {
        final CharSequence entry = getEntry();
        CharSequence summary = super.getSummary();

        if (summary == null || entry == null)
            return null;
        else
            return String.format(summary.toString()+" (%s)", entry);
    }

    public void setValue(String value)
    {
        super.setValue(value);
        notifyChanged(); // Here we get a chance to tell the system that something changed, and summary line will be automatically updated.
    }
}
