/*
 * Feeds TriggersFragment from a TriggerLoader built for the owner's profileId: a finished load
 * replaces the owner's list and refreshes its adapter, and a reset clears the list.
 */
package app.ui;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import app.db.loader.TriggerLoader;
import app.loader.DataLoader;

import java.util.List;

class TriggerLoaderCallbacks implements LoaderManager.LoaderCallbacks {
	
	final TriggersFragment owner;

	TriggerLoaderCallbacks(TriggersFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public DataLoader onCreateLoader(int id, Bundle args) {
		return new TriggerLoader(owner.context, owner.profileId);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		owner.triggers.clear();
	}
	
	public void onLoadFinished(DataLoader loader, List triggers) {
		owner.triggers = triggers;
		owner.adapter.notifyDataSetChanged();
	}
	
	@Override @SuppressWarnings("unchecked")
	public void onLoadFinished(Loader loader, Object data) {
		// The loader framework calls this untyped overload; it casts and forwards to the typed
		// one.
		onLoadFinished((DataLoader)loader, (List)data);
	}
}
