/*
 * Runs on the UI thread: removes the entry at the listener's captured position from the adapter's
 * list, then notifies the removal and the shift of the rows after it.
 */
package word.search.puzzle.game;

class RemoveItemTask implements Runnable {
    final ExpiryCheckTask task;

    RemoveItemTask(ExpiryCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        DeleteClickListener listener = task.worker.listener;
        FriendThemeAdapter adapter = listener.adapter;
        adapter.items.remove(listener.position);
        adapter.notifyItemRemoved(listener.position);
        adapter.notifyItemRangeChanged(listener.position, adapter.getItemCount());
    }
}
