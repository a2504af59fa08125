package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Each row is the item's own view, built anew, since the views of different items differ.
 */
public class TriggerListAdapter extends BaseAdapter {

	private final Context context;
	private final TriggerListSource source;

	public TriggerListAdapter(Context context, TriggerListSource source) {
		this.context = context;
		this.source = source;
	}

	@Override
	public int getCount() {
		return source.getCount();
	}

	@Override
	public Object getItem(int position) {
		return source.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return source.getItem(position).getRowId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = source.getItem(position).createView(context);
		// A row holding a switch or a slider would otherwise take the list's clicks and long
		// presses; a row that handles its own taps passes long presses on to the list.
		if(view instanceof ViewGroup) {
			((ViewGroup)view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}
		if(view.isClickable()) {
			view.setLongClickable(true);
		}
		return view;
	}
}
