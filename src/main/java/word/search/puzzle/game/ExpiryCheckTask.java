/*
 * Runs on DeleteWorker's thread; only when the theme is unlocked and its item store reports it
 * expired does it post RemoveItemTask to the UI thread.
 */
package word.search.puzzle.game;

class ExpiryCheckTask implements Runnable {
    final DeleteWorker worker;

    ExpiryCheckTask(DeleteWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        if (worker.listener.adapter.activity.isThemeUnlocked(worker.id)) {
            if (worker.listener.adapter.activity.storage.getItemStore().isExpired(worker.id)) {
                worker.listener.adapter.activity.runOnUiThread(new RemoveItemTask(this));
            }
        }
    }
}
