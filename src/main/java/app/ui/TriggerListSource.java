package app.ui;

import com.syvonor.fences.data.DataItem;

/**
 * The items that a TriggerListAdapter shows, read again on every change of the list.
 */
public interface TriggerListSource {

	int getCount();

	DataItem getItem(int position);
}
