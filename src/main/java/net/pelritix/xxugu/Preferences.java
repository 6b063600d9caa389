/*
 * Shows the settings screen from R.xml.prefs and fills the "startup" list with choices that depend
 * on whether the external storage path exists. The entries are built once in onCreate and again on
 * each click of the list. So a change in the mounted storage shows up the next time the list is
 * opened.
 */
package net.pelritix.xxugu;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Preferences extends PreferenceActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the theme is in place before the preference views are
		// built.
		setTheme(android.R.style.Theme_Holo_Light);
		super.onCreate(savedInstanceState);
		this.addPreferencesFromResource(R.xml.prefs);
		
		final ListPreference listPreference = (ListPreference) findPreference("startup");
		setListPreferenceData(listPreference);
		listPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				setListPreferenceData(listPreference);
				// Returning false leaves the click unhandled, so the list dialog still opens, now
				// with the refreshed entries.
				return false;
			}
		});
		
	}
	
	protected static void setListPreferenceData(ListPreference lp) {
		List<String> listItems = new ArrayList<String>();
		List<String> listItemsValues = new ArrayList<String>();
		String external = "";
		
		List<String> externalStorage;
		externalStorage = GetExternalStorage.getExternalMounts();
		// Only the last path in the returned list is kept. If it exists the list offers four
		// choices with values "1" to "4"; otherwise only root and internal storage, with values
		// "1" and "2".
		for(int i=0; i<externalStorage.size(); i++) {
			external = externalStorage.get(i);
		}
		
		File f = new File(external);
		
		if(f.exists()) {
			listItems.add("/ (root)");
			listItems.add("内部储存");
			listItems.add("外部储存");
			listItems.add("内部+外部");
			listItemsValues.add("1");
			listItemsValues.add("2");
			listItemsValues.add("3");
			listItemsValues.add("4");
		} else {
			listItems.add("/ (root)");
			listItems.add("内部储存");
			listItemsValues.add("1");
			listItemsValues.add("2");
		}
		
		CharSequence[] cs = listItems.toArray(new CharSequence[listItems.size()]);		
		CharSequence[] csValues = listItemsValues.toArray(new CharSequence[listItemsValues.size()]);

	    lp.setEntries(cs);
	    lp.setEntryValues(csValues);
	    lp.setDefaultValue("2");
	}
}
