/*
 * Adapts a list of TuneInfo objects into list rows that show each tune's name, optionally with a
 * remove button, and supplies alphabetical sections for a fast scroller. The constructor maps the
 * first character of each name to the earliest position that uses it, then sorts those characters
 * into the sections array that getSections and getPositionForSection read. getView reuses rows
 * through a ViewHolder kept in the row's tag, and tags the remove button with the row's current
 * tune. Confirming the delete dialog reads that tag and removes the tune through TunesManager and
 * from this adapter.
 */
package midenix.realpiano.Realpiano;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import midenix.realpiano.R;

public class AdapterTunes extends ArrayAdapter<TuneInfo> implements SectionIndexer {
    private ViewHolder mHolder;
    private Context mContext;
    HashMap<String, Integer> azIndexer = new HashMap<String, Integer>();
    String[] sections;
    boolean isRemoveEnabled;

    public AdapterTunes(Context context, List<TuneInfo> objects, boolean isRemoveEnable) {
        super(context.getApplicationContext(), R.layout.adapter_tune_item, objects);
        // The context as given, not the application context handed to the superclass, inflates
        // rows and builds the delete dialog, since an AlertDialog needs a context that can show a
        // window.
        mContext = context;
        isRemoveEnabled = isRemoveEnable;

        // For Fast_scroller_code
        for (int i = getCount() - 1; i >= 0; --i) {
            azIndexer.put(getItem(i).getName().substring(0, 1), i);
        }
        Set<String> keys = azIndexer.keySet();

        //create a list and sort it
        Iterator<String> it = keys.iterator();
        ArrayList<String> keyList = new ArrayList<String>();
        while (it.hasNext()) {
            String key = it.next();
            keyList.add(key);
        }
        // Natural String order is case-sensitive, so uppercase keys sort before lowercase ones, as
        // in A, B, a.
        Collections.sort(keyList);

        sections = new String[keyList.size()]; // creating string array for fast_scroller

        //sorting done
        it = keyList.iterator();
        int i = 0;
        while (it.hasNext()) {
            String key = it.next();
            sections[i++] = key;
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the first position whose name starts with the section's key; section must index
        // into sections.
        return azIndexer.get(sections[section]);
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.adapter_tune_item, null);
            mHolder = new ViewHolder();

            mHolder.title = (TextView) convertView.findViewById(R.id.title);
            mHolder.remove = (ViewGroup) convertView.findViewById(R.id.remove);
            // The click listener is attached only when a row is first inflated, so it carries over
            // to every row recycled from it.
            if (isRemoveEnabled) {
                mHolder.remove.setVisibility(View.VISIBLE);
                mHolder.remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog dialog = getConfirmDialog(v);
                        dialog.show();
                    }
                });
            }
            convertView.setTag(mHolder);

        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        TuneInfo tune = getItem(position);

        mHolder.title.setText(tune.getName());
        // Re-tagged on every bind, so a recycled row's remove button points at the tune it shows
        // now rather than the one it held before.
        mHolder.remove.setTag(tune);
        return convertView;
    }

    private AlertDialog getConfirmDialog(final View view) {
        return new AlertDialog.Builder(mContext)
                .setTitle("Delete")
                .setMessage("Do you want to Delete")
                .setIcon(R.drawable.ic_remove)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tune comes from the clicked button's tag at the moment of
                        // confirmation.
                        TuneInfo tuneInfo = (TuneInfo) view.getTag();
                        TunesManager.removeFromMyTune(getContext(),  tuneInfo);
                        remove(tuneInfo);
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
    }

    class ViewHolder {
        TextView title;
        ViewGroup remove;
    }
}
