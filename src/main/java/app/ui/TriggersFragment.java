/*
 * Lists the triggers of one profile, whose id comes from the fragment arguments; they are loaded
 * through TriggerLoaderCallbacks and shown through TriggerListAdapter. A tap opens the trigger's
 * editor, a long press asks before deleting it, and the menu's add entry opens a dialog of trigger
 * types sorted by label. The package-visible fields are shared with the helper classes, which read
 * context and profileId and write triggers, adapter updates and dialogOpen.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvonor.fences.R;
import com.syvonor.fences.data.DataItem;
import com.syvonor.fences.data.LabelComparator;
import com.syvonor.fences.db.Database;
import com.syvonor.fences.triggers.Trigger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TriggersFragment extends Fragment implements TriggerListSource, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	/**
	 * Set in onAttach, which runs before onCreateView, so the adapter below is built with a
	 * non-null context.
	 */
	Context context;
	TriggerListAdapter adapter;
	long profileId;
	/**
	 * Starts empty so getCount returns 0 before the first load; the loader callbacks later swap in
	 * the delivered list.
	 */
	List triggers = new ArrayList();
	
	private ListView listView;
	
	/**
	 * True while the add-trigger dialog is up; the menu item is ignored until the cancel or choice
	 * listener clears it.
	 */
	boolean dialogOpen;
	
	final LoaderManager.LoaderCallbacks loaderCallbacks = new TriggerLoaderCallbacks(this);

	private void showAddTriggerDialog() {
		dialogOpen = true;
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		List triggerTypes = Database.getInstance(getActivity()).getTriggerTypes();
		Collections.sort(triggerTypes, new LabelComparator(getActivity()));
		alertDialog.setTitle(R.string.add_trigger_title);
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton(R.string.cancel, new CancelDialogListener(this));
		alertDialog.setSingleChoiceItems(new TriggerChoiceAdapter(this, triggerTypes), -1, new TriggerChoiceListener(this, triggerTypes));
		alertDialog.create().show();
	}
	
	@Override
	public int getCount() {
		return triggers.size();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Without arguments, profileId stays 0.
		if(args != null) {
			profileId = args.getLong("id");
		}

		setHasOptionsMenu(true);
		
		View view = inflater.inflate(R.layout.list_fragment, container, false);
		listView = (ListView)view.findViewById(R.id.list);
		TextView emptyView = (TextView)view.findViewById(R.id.empty);
		emptyView.setText(R.string.empty_trigger_list);
		listView.setEmptyView(emptyView);
		adapter = new TriggerListAdapter(context, this);
		listView.setAdapter(adapter);
		
		listView.setOnItemLongClickListener(this);
		listView.setOnItemClickListener(this);

		// initLoader reuses an existing loader with id 1 instead of starting a new one.
		getLoaderManager().initLoader(1, null, loaderCallbacks);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.triggers_tab, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.add_trigger) {
			if(!dialogOpen) {
				showAddTriggerDialog();
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	//-- TriggerListSource
	
	@Override
	public DataItem getItem(int position) {
		return (DataItem)triggers.get(position);
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		((Trigger)getItem(position)).edit(context, profileId);
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		// Returning true consumes the long press, so onItemClick does not also fire.
		DialogUtils.showConfirmation(context, R.string.delete_action_title, R.string.delete_action_message, new TriggerDeleteTask(this, position), true);
		return true;
	}
}
