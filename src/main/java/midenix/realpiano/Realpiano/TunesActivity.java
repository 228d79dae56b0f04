/*
 * Shows two tabs, bundled tunes and the user's saved tunes, each filled with a TunesFragment for
 * the matching TuneTypes value. onCreate builds both tabs and loads the first tab's fragment.
 * onTabChanged loads the chosen tab's fragment, if it is not present yet, and records its index.
 */
package midenix.realpiano.Realpiano;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.TabHost;

import midenix.realpiano.R;

public class TunesActivity extends FragmentActivity implements TabHost.OnTabChangeListener {

	private TabHost mTabHost;
	/**
	 * Tab index, 0 for bundled tunes and 1 for saved tunes. It starts at 0, so onCreate opens the
	 * bundled tab.
	 */
	private int mCurrentTab;
	public static final String Default_Tunes = "tunes";
	public static final String My_Tunes = "my_tunes";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tunes);

		this.mTabHost = (TabHost) findViewById(R.id.tabhost);
		setupTabs();
		this.mTabHost.setOnTabChangedListener(this);

		this.mTabHost.setCurrentTab(this.mCurrentTab);
		// The first tab is already current after setup, so setCurrentTab(0) causes no tab change
		// callback; this loads its fragment directly.
		updateTab(Default_Tunes, R.id.tab_1);
	}

	private void setupTabs() {
		this.mTabHost.setup();
		this.mTabHost.addTab(newTab(Default_Tunes, getString(R.string.tunes), R.id.tab_1));
		this.mTabHost.addTab(newTab(My_Tunes, getString(R.string.my_tunes), R.id.tab_2));
	}

	private TabHost.TabSpec newTab(String tag, String tabTitle, int tabContentId) {
		TabHost.TabSpec tabSpec = this.mTabHost.newTabSpec(tag);
		tabSpec.setIndicator(tabTitle);
		tabSpec.setContent(tabContentId);
		return tabSpec;
	}

	@Override
	public void onTabChanged(String tag) {
		if (Default_Tunes.equals(tag)) {
			updateTab(tag, R.id.tab_1);
			this.mCurrentTab = 0;
			return;
		}

		if (My_Tunes.equals(tag)) {
			updateTab(tag, R.id.tab_2);
			this.mCurrentTab = 1;
		}
	}

	private void updateTab(String tabId, int placeholder) {
		FragmentManager fm = getSupportFragmentManager();
		// Fragments are tagged with the tab tag, so a fragment already in the manager is left in
		// place rather than replaced on each tab switch.
		if (fm.findFragmentByTag(tabId) == null) {
			if(tabId.equals(Default_Tunes)) {
				fm.beginTransaction().replace(placeholder, new TunesFragment(TuneTypes.DefaultType), tabId).commit();
			} else {
				fm.beginTransaction().replace(placeholder, new TunesFragment(TuneTypes.MyTune), tabId).commit();
			}
		}
	}
}
