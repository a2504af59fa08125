/*
 * Deletes the trigger at a list position; the item is looked up from the owner when the task runs,
 * not when it is created.
 */
package app.ui;

class TriggerDeleteTask implements Runnable {

	final TriggersFragment owner;
	private final int position;
	
	TriggerDeleteTask(TriggersFragment owner, int position) {
		this.owner = owner;
		this.position = position;
	}
	
	@Override
	public void run() {
		owner.getItem(position).delete(owner.context);
	}
}
