/*
 * Supplies the trigger types shown as single-choice rows in the add-trigger dialog, one list_item
 * view per type, with each item id taken from the trigger's row id.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonor.fences.R;
import com.syvonor.fences.triggers.Trigger;

import java.util.List;

class TriggerChoiceAdapter extends BaseAdapter {
	
	final TriggersFragment owner;
	private List triggers;
	
	TriggerChoiceAdapter(TriggersFragment owner, List triggers) {
		this.owner = owner;
		this.triggers = triggers;
	}
	
	public Trigger getTrigger(int position) {
		// The untyped list is cast on read, so any element that is not a Trigger throws
		// ClassCastException here.
		return (Trigger)triggers.get(position);
	}
	
	@Override
	public int getCount() {
		return triggers.size();
	}
	
	@Override
	public Object getItem(int position) {
		return getTrigger(position);
	}

	@Override
	public long getItemId(int position) {
		return getTrigger(position).getRowId();
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and reused through convertView; text and icon are set again each
		// time, so a reused row shows the current trigger.
		if (convertView == null) {
			convertView = View.inflate(owner.context, R.layout.list_item, null);
		}
		TextView text = (TextView)convertView.findViewById(R.id.text);
		ImageView image = (ImageView)convertView.findViewById(R.id.icon);
		Trigger trigger = getTrigger(position);
		text.setText(trigger.getTitleRes());
		image.setBackgroundResource(trigger.getSubtitleRes());
		return convertView;
	}

}
