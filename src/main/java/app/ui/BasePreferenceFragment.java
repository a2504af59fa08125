package app.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Method;

/**
 * A support Fragment that shows a preference screen in a list, as the framework's
 * PreferenceFragment does. The preference manager's setPreferences and getPreferenceScreen are
 * not public, so they are reached by reflection.
 */
public class BasePreferenceFragment extends Fragment {

	private PreferenceManager preferenceManager;
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request code is the one the manager would use for a preference's own intent.
		preferenceManager = new PreferenceManager(getActivity(), 100);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		listView.setId(android.R.id.list);
		// Stays null until a resource is added; the list is then empty.
		PreferenceScreen screen = getPreferenceScreen();
		if(screen != null) {
			screen.bind(listView);
		}
		return listView;
	}

	@Override
	public void onDestroyView() {
		// The list is dropped with the view, so it isn't held after the view is gone.
		listView = null;
		super.onDestroyView();
	}

	public void addPreferencesFromResource(int resId) {
		// Inflating into the current screen adds to it, so each call merges one more resource.
		PreferenceScreen screen = preferenceManager.inflateFromResource(getActivity(), resId, getPreferenceScreen());
		invoke("setPreferences", new Class[]{ PreferenceScreen.class }, screen);
	}

	public Preference findPreference(CharSequence key) {
		return preferenceManager.findPreference(key);
	}

	public PreferenceScreen getPreferenceScreen() {
		return (PreferenceScreen)invoke("getPreferenceScreen", new Class[0]);
	}

	/**
	 * The method is looked up on every call; any failure becomes an IllegalStateException named
	 * for the method.
	 */
	private Object invoke(String name, Class[] types, Object... args) {
		try {
			Method method = PreferenceManager.class.getDeclaredMethod(name, types);
			method.setAccessible(true);
			return method.invoke(preferenceManager, args);
		} catch(Exception e) {
			throw new IllegalStateException(name, e);
		}
	}
}
