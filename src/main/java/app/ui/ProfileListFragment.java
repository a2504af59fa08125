package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvonor.fences.MainActivity;
import com.syvonor.fences.R;
import com.syvonor.fences.data.DataItem;
import com.syvonor.fences.data.Profile;
import com.syvonor.fences.db.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * The start screen: the profiles, refreshed whenever the profile table changes. A tap opens the
 * profile; a long press offers trigger now, edit name and delete.
 */
public class ProfileListFragment extends Fragment implements TriggerListSource, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	MainActivity activity;

	/**
	 * Set while a profile name dialog is open, so the menu cannot open a second one.
	 */
	boolean dialogShowing;

	private List profiles = new ArrayList();
	private TriggerListAdapter adapter;
	private final ProfileObserver observer = new ProfileObserver(this);

	void reload() {
		profiles = Database.getInstance(activity).getProfiles();
		adapter.notifyDataSetChanged();
	}

	/**
	 * A new profile (never saved) is added and then opened; an existing one is renamed.
	 */
	void showProfileDialog(Profile profile, int titleRes, int messageRes) {
		dialogShowing = true;
		EditText input = new EditText(activity);
		input.setSingleLine();
		input.setText(profile.getName());
		ProfileNameClickListener okListener = new ProfileNameClickListener(this, input, profile, profile.getRowId() == -1);
		AlertDialog dialog = new AlertDialog.Builder(activity)
			.setTitle(titleRes)
			.setMessage(messageRes)
			.setView(input)
			.setCancelable(false)
			.setPositiveButton(R.string.ok, okListener)
			.setNegativeButton(R.string.cancel, new ClearPendingClickListener(this))
			.show();
		// OK closes the dialog only when the name was taken, so after an empty name's message
		// the user can correct it.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ProfileNameButtonListener(this, dialog, okListener));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		activity.getActionBar().setTitle(R.string.app_name);

		View view = inflater.inflate(R.layout.list_fragment, container, false);
		ListView listView = (ListView)view.findViewById(R.id.list);
		TextView emptyView = (TextView)view.findViewById(R.id.empty);
		emptyView.setText(R.string.empty_profile_list);
		listView.setEmptyView(emptyView);
		adapter = new TriggerListAdapter(activity, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		Database.getInstance(activity).registerObserver("profile", observer);
		reload();
		return view;
	}

	@Override
	public void onDestroyView() {
		Database.getInstance(activity).unregisterObserver("profile", observer);
		super.onDestroyView();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.profile_list, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.add_profile) {
			if(!dialogShowing) {
				showProfileDialog(new Profile(null), R.string.add_profile_title, R.string.add_profile_message);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public int getCount() {
		return profiles.size();
	}

	@Override
	public DataItem getItem(int position) {
		return (DataItem)profiles.get(position);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Profile profile = (Profile)getItem(position);
		ProfileDetailFragment fragment = new ProfileDetailFragment();
		fragment.setProfileId(profile.getRowId());
		activity.getActionBar().setTitle(profile.getName());
		activity.showFragment(fragment);
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		Profile profile = (Profile)getItem(position);
		new AlertDialog.Builder(activity)
			.setTitle(profile.getName())
			.setItems(R.array.profile_actions, new ProfileActionListener(this, profile))
			.setNegativeButton(R.string.cancel, new DismissClickListener(this))
			.show();
		return true;
	}
}
