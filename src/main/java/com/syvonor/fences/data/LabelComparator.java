/*
 * Orders data items alphabetically by their title strings, resolved with the context's own
 * resources rather than DataItem's English copy.
 */
package com.syvonor.fences.data;

import android.content.Context;
import android.content.res.Resources;

import java.util.Comparator;

/**
 * Compares data items by their labels
 */
public class LabelComparator implements Comparator {
	
	private Resources resources;
	
	public LabelComparator(Context context) {
		this.resources = context.getResources();
	}
	
	public int compareLabels(DataItem lhs, DataItem rhs) {
		final String label1 = lhs == null ? null : resources.getString(lhs.getTitleRes());
		final String label2 = rhs == null ? null : resources.getString(rhs.getTitleRes());
		// A null left item gives 0 against a null right item and -1 against a non-null one, so
		// null left items sort first.
		return label1 == null ? (label2 == null ? 0 : -1) :  label1.compareTo(label2);
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareLabels((DataItem)lhs, (DataItem)rhs);
	}
	
}
