package app.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads in the background and keeps the last result, which is delivered again when loading
 * starts. A change reported to the observer loads again.
 */
public abstract class DataLoader extends AsyncTaskLoader {

	private Object data;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Database calls observers straight from the writing thread, before the writer's next step (a
	 * new trigger is linked to its profile only after its save), so the reload is posted to the
	 * main thread rather than started at once.
	 */
	protected final ContentObserver observer = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onContentChanged();
				}
			});
		}
	};

	public DataLoader(Context context) {
		super(context);
	}

	@Override
	public void deliverResult(Object data) {
		// A result that comes after a reset is dropped.
		if(isReset()) {
			return;
		}
		// Kept even while stopped, so the next start delivers it without loading.
		this.data = data;
		if(isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if(data != null) {
			deliverResult(data);
		}
		// Loads when something changed while stopped, or when nothing is cached; a null result is
		// loaded again on every start.
		if(takeContentChanged() || data == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		// Forgetting the data makes the next start load afresh.
		data = null;
	}
}
