package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvonor.fences.R;
import com.syvonor.fences.data.DataItem;
import com.syvonor.fences.data.LabelComparator;
import com.syvonor.fences.db.Database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One profile: its actions above, each changed in place through its own view, and its triggers
 * (TriggersFragment) below.
 */
public class ProfileDetailFragment extends Fragment implements TriggerListSource, AdapterView.OnItemLongClickListener {

	Context context;
	long profileId;
	private List actions = new ArrayList();
	private TriggerListAdapter adapter;

	/**
	 * Kept in the arguments, so the profile is known again when the fragment is restored.
	 */
	public void setProfileId(long profileId) {
		Bundle args = new Bundle();
		args.putLong("id", profileId);
		setArguments(args);
	}

	void reload() {
		actions = Database.getInstance(context).getActionsForProfile(profileId);
		adapter.notifyDataSetChanged();
	}

	private void showAddActionDialog() {
		List types = Database.getInstance(context).getUnusedActionTypes(profileId);
		Collections.sort(types, new LabelComparator(context));
		CharSequence[] titles = new CharSequence[types.size()];
		for(int i = 0; i < titles.length; i++) {
			titles[i] = context.getString(((DataItem)types.get(i)).getTitleRes());
		}
		new AlertDialog.Builder(context)
			.setTitle(R.string.add_action_title)
			.setItems(titles, new ActionChoiceListener(this, types))
			.setNegativeButton(R.string.cancel, null)
			.show();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		profileId = getArguments().getLong("id");
		setHasOptionsMenu(true);

		View view = inflater.inflate(R.layout.profile_detail, container, false);
		ListView listView = (ListView)view.findViewById(R.id.actions);
		adapter = new TriggerListAdapter(context, this);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(this);

		FragmentManager fragmentManager = getChildFragmentManager();
		// A restored or returning detail screen still has its trigger list.
		if(fragmentManager.findFragmentById(R.id.triggers) == null) {
			TriggersFragment triggers = new TriggersFragment();
			Bundle args = new Bundle();
			args.putLong("id", profileId);
			triggers.setArguments(args);
			fragmentManager.beginTransaction().add(R.id.triggers, triggers).commit();
		}
		return view;
	}

	/**
	 * A picker's result has changed and saved its action by now, so the rows show it again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		reload();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.profile_detail, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.add_action) {
			showAddActionDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public int getCount() {
		return actions.size();
	}

	@Override
	public DataItem getItem(int position) {
		return (DataItem)actions.get(position);
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		DialogUtils.showConfirmation(context, R.string.delete_action_title, R.string.delete_action_message, new ActionDeleteTask(this, getItem(position)), true);
		return true;
	}
}
