/*
 * Lists the tunes of one TuneTypes value and hands the chosen list position onward. It either
 * starts MainActivity or returns the position as the activity result, depending on Glob.click. The
 * type travels in the arguments bundle under "tuneType": the one-argument constructor writes it,
 * and init reads it once the view exists.
 */
package midenix.realpiano.Realpiano;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import midenix.realpiano.R;
import midenix.realpiano.Splashexit10.TokanData.Glob;

@SuppressLint("ValidFragment")
public class TunesFragment extends Fragment {
	private ListView mListView;
	private View mViewGroup;
    private TuneTypes tuneType;
	private AdapterTunes mAdapter;

	public TunesFragment() {
		// Keeps this fragment instance across configuration changes instead of recreating it.
		setRetainInstance(true);
	}

	public TunesFragment(TuneTypes type) {
		this();
		setArguments(new Bundle());
		getArguments().putSerializable("tuneType", type);
        }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViewGroup = inflater.inflate(R.layout.fragment_tunes, container, false);
		return mViewGroup;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		init();
	}

	private void init() {
		tuneType = (TuneTypes) getArguments().getSerializable("tuneType");
		mListView = (ListView) mViewGroup.findViewById(R.id.listView);
		// The last argument is true for every type except the bundled list. The list comes from
		// the TunesManager cache, sorted by name.
		mAdapter = new AdapterTunes(getActivity(), TunesManager.getTunes(getActivity(), tuneType), tuneType != TuneTypes.DefaultType);
		mListView.setAdapter(mAdapter);
		mListView.setFastScrollEnabled(true);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {

				// Glob.click chooses the mode. With 0, MainActivity is started with the type and
				// position and this screen closes. With 1, both values go back to the caller with
				// RESULT_OK. Any other value ignores the click.
				if(Glob.click == 0) {
					Intent i = new Intent(getContext(), MainActivity.class);
					i.putExtra("tuneType", tuneType);
					// Position indexes the sorted list from TunesManager, so the receiver must
					// read the same list to find the tune.
					i.putExtra("currentPlaying", position);
					startActivity(i);
					getActivity().finish();
				}
				else if(Glob.click == 1){
					Intent returnIntent = new Intent();
					returnIntent.putExtra("tuneType", tuneType);
					returnIntent.putExtra("currentPlaying", position);
					getActivity().setResult(FragmentActivity.RESULT_OK,returnIntent);
					getActivity().finish();
				}
			}
		});
	}

}
