package word.search.puzzle.game;

/**
 * Removes the row at the listener's saved position.
 */
class RemoveItemTask implements Runnable {
    final ExpiryCheckTask task;

    RemoveItemTask(ExpiryCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        DeleteClickListener listener = task.worker.listener;
        listener.adapter.items.remove(listener.position);
        DeleteClickListener listener2 = task.worker.listener;
        listener2.adapter.notifyItemRemoved(listener2.position);
        DeleteClickListener listener3 = task.worker.listener;
        FriendThemeAdapter adapter = listener3.adapter;
        // Later rows move up one index, so they are rebound to refresh the positions their tags
        // and listeners hold.
        adapter.notifyItemRangeChanged(listener3.position, adapter.getItemCount());
    }
}
