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
	
	public int compareLabels(DataItem g1, DataItem g2) {
		final String label1 = g1 == null ? null : resources.getString(g1.getTitleRes());
		final String label2 = g2 == null ? null : resources.getString(g2.getTitleRes());
		// A null first label sorts before any non-null one; a null second label with a non-null
		// first reaches compareTo with null.
		return label1 == null ? (label2 == null ? 0 : -1) :  label1.compareTo(label2);
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareLabels((DataItem)lhs, (DataItem)rhs);
	}
	
}
